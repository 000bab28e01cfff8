/*
 * Lays out a sequence of pre-rendered page images in centred rows that wrap to the host's visible
 * width, then paints them with a scroll offset. Callers supply images and per-page sizes, and
 * optionally anchor, origin, cell and pinned values. layoutItems turns these into page positions,
 * a content size and an offset Point, then pushes matching preview settings to the ruler through
 * applyPreview. paintItems reruns the layout on every paint before drawing, so positions and
 * offset follow the current zoom and viewport. Element lookups by state handle are not supported
 * and return null.
 */
package app.text.layout3;

import emo.file.print.DocumentHandle;
import app.geom.render.LayoutNode;
import app.text.run.CharStyle;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import g.a9.view.DocumentPanel;
import app.editor.input.PageAttributeSource;
import g.a9.a.menu.ScrollBarView;
import app.ruler.RulerModel;
import emo.commonkit.font.FontConfig;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Vector;

public class RowLayout extends PageLayoutView {
	
	/**
	 * Rendered page bitmaps in display order; a null entry is painted as an empty framed cell
	 * instead.
	 */
	private BufferedImage[] images;
	
	/**
	 * Indexed as [page][0]=width and [page][1]=height in unzoomed units; needs one entry per
	 * image, because positions is sized from images but filled up to sizes.length.
	 */
	private float[][] sizes;//每个页面大小
	/**
	 * Top-left [x, y] of each page in unzoomed units, rebuilt on every layoutItems call.
	 */
	private float[][] positions;
	private float contentWidth;
	private float contentHeight;
	private float scale = 1;
	
	/**
	 * Used only when not pinned, to pick the vertical scroll through computeOffset.
	 */
	private float anchorX;
	private float anchorY;
	/**
	 * When pinned, origin and cell values are added to the last page's position to pick the region
	 * to scroll into view.
	 */
	private float originX;
	private float originY;
	private float cellWidth;
	private float cellHeight;
	/**
	 * Added to the page gap when computing the starting horizontal scroll for rows wider than the
	 * viewport.
	 */
	private float gap;
	
	/**
	 * Chooses scrolling to the last page instead of the anchor, and makes applyPreview move the
	 * scroll thumb near the bottom.
	 */
	private boolean pinned;
	/**
	 * Applied in paintItems as a translate of (-x, +y), so a negative y moves content up.
	 */
	private Point offset;
	
	public RowLayout(LayoutNode root){
		initLayout(root, true, (short) 7);
	}
	
	@Override
	protected void initLayout(LayoutNode root, boolean rtl, short state){
		viewFlags = state;
		setRoot(root);
		layoutType = 2;
		
        // Disposed and cleared by disposeAll.
        cacheState = new OffsetTable();
        
        setRoot(root);
        renderState = new CharStyle();
	}
	
	@Override
	public int indexOf(LayoutNode item) {
		// Items must be Anchor instances; any other node type fails the cast with
		// ClassCastException.
		return ((Anchor)item).getIndex();
	}
	
	@Override
	public short getType() {
		return 10;
	}

	@Override
	public LayoutNode getElementAt(long stateHandle) {
		// Pages are not addressable by state handle here, so this lookup and the two below return
		// null.
		return null;
	}

	@Override
	public LayoutNode findElement(long stateHandle, boolean atEnd) {
		return null;
	}

	@Override
	public LayoutNode findElementAt(int index, long stateHandle) {
		return null;
	}

	@Override
	public void layoutItems() {
		TextEditor host = (TextEditor) getHost();
		// Zoom is cached and the width is converted to unzoomed units so it compares directly with
		// page sizes; the height stays in pixels.
		float scale = this.scale = host.getZoom();
		int maxWidth = (int)(host.getParent().getWidth() / scale);
		int maxHeight = host.getParent().getHeight();
		float maxX = 0;
		float pv;
		float space = pv = host.getPageGap();
		int h;
		// Usable row width is the viewport width less half the page gap, h.
		int lw = maxWidth - (h = (int) (space/2));
		float smx;
		float mx = smx = 0;
		int len = images.length;
		Vector pos = new Vector();
		positions = new float[len][2];
		float my = pv;
		int i = 0;
		while (i < len) {
			// Width a page needs on its own: its width plus one gap on each side.
			smx = 2 * pv + sizes[i][0];
			float p = lw - smx;
			if (p<=0) {//比可视区域宽，单独占一行
				positions[i][0] = pv;
				positions[i][1] = my;
				my += sizes[i][1] + pv;
				maxX = Math.max(smx, lw + h);//行宽度
				i++;
				continue;
			}
			float points = smx;
			float mh = sizes[i][1];//行高度
			smx = points - pv;//列宽度
			// With lw=1000, pv=20 and pages 200 wide: smx starts at 240, p=760, column width 220,
			// nw=3, full=900, so the row takes 1+nw=4 pages and points ends equal to full.
			int nw = (int)(p/smx);//除不尽的，向下取整
			float full = points + nw * smx;
			// Start x centres the predicted row width full within lw.
			mx = (lw - full)/2 + pv + h/2;
			boolean fail = false;
			int count = 0;
			
			//调整每行的页面个数
			while (p >= 0) {
				if (i<sizes.length) {
					pos.add(Integer.valueOf(i));
					positions[i][0] = mx;
					positions[i][1] = my;
					mx += smx;
					float hh = sizes[i][1];
					// In a row of mixed heights the tallest page sets the row height and the row
					// is flagged for re-centring.
					if (mh!=hh) {
						if (mh<hh)
							mh = hh;
						fail = true;
					}
					i++;//便于下次循环
					count ++;
					if (i<sizes.length) {
						float temp = sizes[i][0];//页面宽度
						smx = temp + (temp>0?pv:0);
					}
				} else {
					count++;//多放了一个空
				}
				p -= smx;//加之后左边空间
				if (i<sizes.length)
					points += p>=0?smx:0;
			}
			// Re-centres the row using the width actually used when heights differ, the prediction
			// missed, or more slots were counted than there are pages; each page is then centred
			// vertically in the row height mh.
			if (fail || points!=full || sizes.length<count) {
				int size;
				if ((size = pos.size())>0) {
					mx = pv + (lw-points)/2;
					for (int j = 0; j < size; j++) {
						int k = (Integer) pos.get(j);
						float hh = sizes[k][1];
						positions[k][0] = mx;
						positions[k][1] = my + (mh - hh)/2;//居中显示
						smx = sizes[k][0];
						mx += points>0?(smx + pv):0;
					}
				}
			}
			mx = positions[0][0];
			pos.clear();
			// Next row starts below this row's tallest page plus one gap.
			my += mh + pv;
			maxX = Math.max(maxX, lw + h);
		}
		this.contentWidth = maxX;
		// Content is at least one viewport tall, converted to unzoomed units.
		this.contentHeight = Math.max(maxHeight/scale, my);
		host.setContentSize(contentWidth, contentHeight);
		
		float ox=0, oy=0;
		// Targets the last page shifted by the origin, keeping 100 and 150 pixels of margin before
		// it and padding the cell extent by 200 and 400 after it.
		if (pinned && images[images.length-1]!=null) {//有锁定值,定位到锁定行
			float mox = (originX+positions[images.length-1][0]) * scale -100;
			float moy = (originY+positions[images.length-1][1]) * scale -150;
			float ex = (cellWidth<=2?2:cellWidth) * scale + 200;
			float ey = cellHeight * scale + 400;
			oy = -moy;
			if (smx>maxWidth) {//水平滚动使行对齐
				float tox = (int)((pv+gap)*scale-40);
				if (tox+maxWidth>smx) {
					tox = (int) Math.max(0, smx-maxWidth+1);
				}
				if (tox+maxWidth<=mox) {
					mox += 100;
				}
				// Negated because paint translates by -x, while computeOffset returns the shift
				// that brings [mox, mox+ex] into the scaled viewport width.
				ox = -computeOffset((int)(maxWidth*scale), (int)ex, (int)mox);
			}
			
			if (moy>0 && ey<=maxHeight) {
				int toy = 0;
				if ((ey-maxHeight)<0 || (moy-0)>maxHeight) {
					toy = (int) Math.max(0, moy + 50);
				}
				
				oy = computeOffset(maxHeight, (int)ey, (int)toy);
			}
			// Clamps so scrolling never goes past the bottom of the scaled content.
			if (-oy+maxHeight>contentHeight*scale) {
				oy = 0-Math.max(0, contentHeight*scale-maxHeight);
			}
		} else {//显示第一行
			// Rows wider than the viewport start scrolled to just before the left page gap.
			if (smx>maxWidth) {//水平滚动使行对齐
				ox = (int)((pv+gap)*scale-40);
				if (ox+maxWidth>smx) {
					ox = (int) Math.max(0, smx-maxWidth+1);
				}
			}
			if ((anchorX)*scale>0 && anchorY*scale<=maxHeight) {
				int toy = 0;
				if ((anchorY*scale-maxHeight)<0 || (anchorX*scale-0)>maxHeight) {
					toy = (int) Math.max(0, anchorX*scale + 50);
				}
				
				oy = computeOffset(maxHeight, (int)(anchorY*scale), (int)toy);
				if (-oy+maxHeight>contentHeight*scale) {
					oy = 0-Math.max(0, contentHeight*scale-maxHeight);
				}
			}
		}
		offset = new Point((int)(ox), (int)oy);
		// The ruler's horizontal origin is the first page's x less the horizontal scroll.
		applyPreview(host, positions[0][0]-ox);
	}

	/**
	 * Resets the ruler to a plain preview ruler without indents, tabs or markers. Copies zoom,
	 * measure unit, margins and scales from the host's page layout, and offsets the ruler to line
	 * up with the first page, or with the last page when pinned.
	 */
	private void applyPreview(TextEditor host, float oxm) {
		//以第一页页面的位置为标准
		RulerModel ruler = ((PageAttributeSource)host.getRulerHost().getAttributeSource()).getRuler();
        ruler.setIndentVisible(false);
        ruler.setLeftMarker((byte)0);
        ruler.setRightMarker((byte)0);
        ruler.setTabCount(0);
        ruler.setTabVisible(false);
        ruler.setAlignType((byte)0);
        ruler.setUnit(8);
        ruler.setStartOffset(0);
        ruler.setZoom(host.getZoom());
        PageLayout pw = host.getBorderHelper().getPageLayout();
        int me = host.getDocument().getSettings().getMeasureUnit();
        ruler.setMeasure(me);
        ruler.setMargins(new float[]{pw.getStartX(), pw.getCellWidth(), 
        		pw.getStartY(), pw.getCellHeight()});
        ruler.setEndX(pw.getEndX());
        ruler.setEndY(pw.getEndY());
        // The offsets array is edited in place and handed back; [0] and [1] hold the page
        // position, [2] and [3] the layout gaps.
        float[] offset = ruler.getOffsets();
        offset[0] = oxm;
        offset[1] = (pinned ? positions[images.length-1][1]+this.offset.y : (positions[0][1]+this.offset.y));
        offset[2] = pw.getGapX();
        offset[3] = pw.getGapY();
        
        ruler.setOffsets(offset);
        ruler.setOffsetY(pw.getOffsetY());
        ruler.setOffsetX(pw.getOffsetX());
        ruler.setScaleX(pw.getScaleX());
        ruler.setScaleY(pw.getScaleY());
        ruler.setPreview(true);
        host.getRulerHost().refresh();
        DocumentHandle dh = EditorHelper.getParentDocView(host);
        // When pinned, the thumb is placed 64 pixels above the bottom, to match the scroll to the
        // last page.
        if (pinned && dh!=null && dh instanceof DocumentPanel) {
        	DocumentPanel dsp = (DocumentPanel) dh;
        	if (dsp.getScrollPane()!=null) {
        		ScrollBarView sp = dsp.getScrollPane().getScrollBarView();
        	
	        	Rectangle s = sp.getBar().getThumbBounds();
	        	sp.getBar().setThumbBounds(s.x, sp.getHeight()-s.height-64, s.width, s.height);
        	}
        }
	}

	public void paintItems(FontConfig g, float x, float y, float zoom){
		// Layout runs before the null check, so images and sizes must be set before the first
		// paint.
		layoutItems();
		if(images == null || positions == null)
			return;
		
		// Translating before scaling keeps the offset in pixels while the positions below are
		// drawn in unzoomed units.
		g.translate(-offset.x, offset.y);
		g.scale(zoom, zoom);
		for (int i = 0; i < images.length; i++) {
			if (images[i]==null) {
				drawCell(g, positions[i][0]+2, positions[i][1], sizes[i][0]-3, sizes[i][1], 1, false);
			} else {
				g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				g.drawImage(this.images[i], (int)positions[i][0]-1, (int)positions[i][1], null);
				// Below 0.85 zoom, a gray frame is also drawn over each image.
				if (zoom<0.85) {
					drawCell(g, positions[i][0]+1, positions[i][1], sizes[i][0]-2, sizes[i][1], 1, true);
				}
			}
		}
	}

	/**
	 * Restores the caller's colour afterwards; framerOnly skips the window-coloured fill.
	 */
	private void drawCell(FontConfig g, float x, float y, float w, float h, float zoom, boolean framerOnly) {
		Color oc = g.getColor();
		if (!framerOnly) {
			g.setColor(UIConstants.WINDOW_BACKCOLOR);
			g.fillRect((int)x, (int)y, (int)(w * zoom), (int)(h * zoom));
		}
		g.setColor(Color.gray);
		g.drawRect((int)x, (int)y, (int)(w * zoom), (int)(h * zoom));
		g.setColor(oc);
	}
	
	//计算使目标区域进入可见范围所需的偏移
	private int computeOffset(int mw, int ew, int emw) {
		if (emw>=0 && (ew+emw)<=mw) return 0;
		if (emw<=0 && (ew+emw)>=mw) return 0;
		//右方越界
		if (emw>0 && ew <= mw) {
			return -emw+mw-ew;
		}
		if (emw>=0 && ew >= mw) {
			return -emw;
		}
		if (emw<=0 && ew<=mw) {
			return -emw;
		}
		if (emw<0 && ew>=mw) {
			return -emw+mw-ew;
		}
		
		return 0;
	}
	
	public BufferedImage[] getImages() {
		return images;
	}

	public void setImages(BufferedImage[] images) {
		this.images = images;
	}
	
	public void setScale(float scale) {
		// The next layoutItems call replaces this with the host zoom.
		if (this.scale != scale) {
			this.scale = scale;
		}
	}
	
	public float getScale() {
		return scale;
	}
	@Override
	public float getContentWidth() {
		return contentWidth;
	}
	@Override
	public void setContentWidth(float contentWidth) {
		this.contentWidth = contentWidth;
	}
	@Override
	public float getContentHeight() {
		return contentHeight;
	}
	@Override
	public void setContentHeight(float contentHeight) {
		this.contentHeight = contentHeight;
	}
	public float[][] getSizes() {
		return sizes;
	}
	public void setSizes(float[][] sizes) {
		this.sizes = sizes;
	}
	public float[][] getPositions() {
		return positions;
	}
	/**
	 * @param gap 两行间的大小
	 */
	public void setGap(float gap) {
		this.gap = gap;
	}
	public float getAnchorX() {
		return anchorX;
	}
	public void setAnchorX(float anchorX) {
		this.anchorX = anchorX;
	}
	public float getAnchorY() {
		return anchorY;
	}
	public void setAnchorY(float anchorY) {
		this.anchorY = anchorY;
	}
	public float getOriginX() {
		return originX;
	}
	public void setOriginX(float originX) {
		this.originX = originX;
	}
	public float getCellWidth() {
		return cellWidth;
	}
	public void setCellWidth(float cellWidth) {
		this.cellWidth = cellWidth;
	}
	public float getOriginY() {
		return originY;
	}
	public void setOriginY(float originY) {
		this.originY = originY;
	}
	public float getCellHeight() {
		return cellHeight;
	}
	public void setCellHeight(float cellHeight) {
		this.cellHeight = cellHeight;
	}
	public boolean isPinned() {
		return pinned;
	}
	
	public Point getOffset() {
		return offset;
	}
	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}
	@Override
	public void disposeAll() {
		// Clears the layout data and disposes the offset table only once; pinned, anchor, origin,
		// cell values and offset are kept.
		contentWidth = 0;
		contentHeight = 0;
		scale = 1;
		images = null;
		sizes = null;
		positions = null;
		gap = 0;
		if(cacheState != null) {
			cacheState.dispose();
			cacheState = null;
		}
	}
}
