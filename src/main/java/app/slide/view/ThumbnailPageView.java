/*
 * Draws and lays out a page of slide rows in one of two modes fixed at construction. In thumbnail
 * mode the view builds its own span list and store, lays the page out through the layout engine,
 * and resizes itself to its host component's parent. In the other mode, layout, hit-testing and
 * painting go to PageViewBase, and resizing ends in a ResizeTask queued on the Swing event thread.
 * paintThumbnail runs for each row. For rows of kind 0 it draws a number, a framed box, a strike
 * line for movable pages and underlines for flagged rows. For other rows it draws a badge holding
 * the element's alternate reference.
 */
package app.slide.view;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.PaintGraphics;
import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;

import app.attrs.RowSpanElement;
import app.text.run.DrawingDefaults;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.dalsavia.AppState;
import app.doors.model.AppOptions;
import app.shape.draw.ShapeUtil;
import app.sheet.edit5.AttrApplier;
import app.slide.layout.PresentationSlide;
import app.text.edit.link.LinkRemover;
import app.editor.input.RulerView;
import app.text.layout3.LayoutBase;
import app.text.layout3.LayoutEngine;
import app.text.layout3.LayoutStore;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageViewBase;
import app.text.layout3.SpanList;
import app.style2.CellLookup;
import app.style2.TextEditUtil;
import app.ui.metrics.SpacingConstants;
import app.view.layout.DrawObject;
import app.view.layout.SheetContext;

import app.geom.render.Bounds;
import app.geom.render.Bounds2;
import app.doc.model.CellRef;
import app.core.api.layout.LayoutItem;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;

import emo.doors.Document2;
import emo.system.AppContext2;
import emo.system.ErrorLog;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.SwingUtilities;

public class ThumbnailPageView extends PageViewBase implements LayoutItem {
	/**
	 * Set once in the constructor; almost every override branches on it to choose the local path
	 * or the base-class path.
	 */
	private boolean thumbnailMode;
	/**
	 * Captured only outside thumbnail mode, and only when the document's active state is enabled;
	 * onDetach reads it to decide whether to ignore detach events.
	 */
	private AppState ownerSheet;
	private AppContext2 renderConfig;
	/**
	 * Set only by setPageSize; refreshLayout hands this int to setLastWidth, not the width it
	 * computes.
	 */
	int pageWidth;
	private int pageHeight;

	public ThumbnailPageView(DocumentModel evtTarget, LayoutNode layoutNode, int dirtyRange, boolean mode,
			AppContext2 p) {
		// layoutContent is called last because it reads thumbnailMode, which must already be
		// assigned.
		super(evtTarget, layoutNode, dirtyRange);
		this.thumbnailMode = mode;
		this.renderConfig = p;

		if (!mode) {
			Document2 dm = evtTarget.getAppContext().getDoc();
			if (dm != null) {
				AppState os = dm.getActiveState();
				if (os != null && os.enabled) {
					ownerSheet = os;
				}
			}
		}

		layoutContent();
	}

	@Override
	public void layoutContent() {
		// A thumbnail view starts from a fresh empty span list and store, then lays out the range
		// from 0 to the document's position 0, using the host component's width as the size.
		if (thumbnailMode) {
			spanList = new SpanList(0);
			layoutStore = new LayoutStore(spanList, null, null, document);
			TextEditor layoutComp = (TextEditor) getParent().getComponent();
			layoutEngine.layoutPage(0, 0, layoutComp.getSize().width, layoutComp.getSize().width, 0,
					document.getPosition(0), this);
		} else
			super.layoutContent();
	}

	@Override
	public Bounds getHitTarget(long docPos, boolean mousePressed, Bounds preHit) {
		// Thumbnail mode does no hit-testing of its own and returns the caller's previous hit
		// unchanged.
		if (thumbnailMode) {
			return preHit;
		}
		return super.getHitTarget(docPos, mousePressed, preHit);
	}

	@Override
	public void updateBounds(float x, float y, float width, float height, long start, long end) {
		// In thumbnail mode the old children are detached before relayout so nodes do not pile up,
		// and updateView then refits the page; the other mode does nothing while AppOptions
		// reports a lock.
		if (thumbnailMode) {
			if ((TextEditor) getComponent() == null) {
				return;
			}
			removeAllChildren();
			layoutEngine.layoutPage(x, y, width, height, start, end, this);
			updateView();
		} else {
			if (AppOptions.isLocked()) {
				return;
			}
			super.updateBounds(x, y, width, height, start, end);
		}
	}

	@Override
	public void paint(FontConfig painter, LayoutParams param, float offX, float offY, float zoom) {
		// Nothing is painted while the enclosing ruler view is active; otherwise the clip is
		// shifted by the zoomed offsets, children are centered, and only children whose zoomed
		// bounds meet the shifted clip are painted.
		if (this.thumbnailMode) {
			TextEditor editor = (TextEditor) getComponent();
			if (editor == null) {
				return;
			}
			RulerView rulerView = (RulerView) EditorHelper.getParentLayout(editor);
			if (rulerView != null) {
				if (rulerView.isActive()) {
					return;
				}
			}
			Rectangle clip = painter.getClipBounds();
			Color fc = painter.getColor();
			Rectangle cp = new Rectangle(clip);
			cp.x = (int) (clip.x - offX * zoom);
			cp.y = (int) (clip.y - offY * zoom);
			centerContent(this, (TextEditor) getComponent(), zoom);
			for (LayoutNode item = getFirstChild(); item != null; item = item.getNext()) {
				if (cp.intersects(item.getX() * zoom, item.getY() * zoom, item.getWidth() * zoom, item.getHeight() * zoom))
					item.paint(painter, param, offX + originX, offY + originY, zoom);
			}
			// Children may change the clip and color, so both are restored before returning.
			painter.setClip(clip);
			painter.setColor(fc);
		} else
			super.paint(painter, param, offX, offY, zoom);
	}

	@Override
	public void paintThumbnail(Graphics g, LayoutNode paint, float x, float y, float zoom) {
		LayoutNode firstChild = findParentSheet(paint);
		// Both sizes include the padding on each side of the inner area.
		float thumbWidth = SpacingConstants.THUMB_WIDTH + SpacingConstants.THUMB_PADDING * 2.0F;
		float thumbHeight = SpacingConstants.THUMB_HEIGHT + SpacingConstants.THUMB_PADDING * 2.0F;
		if (firstChild != null) {
			float pageZoom = 1;
			Color fc = g.getColor();
			g.setColor(Color.GRAY);
			TextRun run = paint.getTextRun();
			int type = attrHelper.getNodeKind(run.getRunStyle());
			Bounds2 bounds = firstChild.getBounds();
			long offset = firstChild.getLayoutId(document);
			// pageZoom stays 1 outside thumbnail mode, so the divisions by it below change nothing
			// there.
			if (thumbnailMode)
				pageZoom = ShapeUtil.getDocumentOf(document).getDocument().getZoom();
			if (type == 0) {
				int slideNumber;
				boolean focus = false;
	
				// This index drives the page lookup, the focus flag and the displayed number.
				int cursorPosition = AttrApplier.setCursorPosition(document, offset, paint);
				SheetContext sc = ShapeUtil.getDocumentOf(document);
				DrawObject page = sc.getSlide(cursorPosition);
				if (!thumbnailMode) {
					focus = sc.isIndexFlagged(cursorPosition);
				}
				boolean hide = false;
				if (page != null)
					if (page.isMovable()) {
						hide = true;
					}
	
				// The number is the index plus the selection index, for example 2 + 1 shows "3";
				// -1 means no slides and suppresses the number.
				if (sc.getSlideCount() == 0)
					slideNumber = -1;
				else
					slideNumber = cursorPosition + sc.getSelectionIndex();
				int s = sc.getSlideCount() + sc.getSelectionIndex();
				int fontSize = 8;
				// Totals above 9999 have five or more digits, so the font drops from 8 to 7 points
				// to fit.
				if (s > 9999)
					fontSize = 7;
				Font fnt = FontCache.getPointFont(UIConstants.menuFontName, Font.PLAIN, fontSize);
				if (thumbnailMode)
					fnt = FontCache.scaleFont(fnt, zoom / pageZoom);
				FontMetrics fm = FontCache.getFontMetrics(fnt);
	
				boolean highlighted = attrHelper.isNodeFlagged(paint.getTextRun().getRunStyle());
				float mZoom = zoom / pageZoom;
				float mx;
				// mx is the box's left edge in unzoomed units; right-to-left places it against the
				// right edge less the indent, and in thumbnail mode the parent's content width and
				// indent are divided by pageZoom.
				if (thumbnailMode) {
					if (rightToLeft) {
						LayoutNode p = paint.getParent();
						mx = x + (p.getWidth() - p.getMarginLeft() - p.getMarginRight()) / pageZoom
								- SpacingConstants.THUMB_INDENT / pageZoom - thumbWidth;
					} else {
						mx = x + SpacingConstants.THUMB_INDENT / pageZoom;
					}
				} else {
					if (rightToLeft) {
						mx = x + getWidth() - (SpacingConstants.THUMB_INDENT / zoom) - thumbWidth;
					} else {
						mx = x + SpacingConstants.THUMB_INDENT / zoom;
					}
				}
				// The box sits thumbHeight above the bottom of the bounds, raised by a fifth of
				// the spare height; with top 0, height 100 and thumbHeight 60 at zero offsets, my
				// = 100 - 8 - 60 = 32.
				float my = bounds.getTop() + bounds.getHeight() + y + paint.getY() - ((bounds.getHeight() - thumbHeight) / 5)
						- thumbHeight;
				if (slideNumber >= 0)// 如果显示了幻灯片序号
				{
					g.setColor(RUIConstants.PG_UNSELECTSLIDE_NUMBER_COLOR);
					Font oldFont = g.getFont();
					// Half of the difference between the zoomed box height and the text height
					// centers the number vertically.
					float base = (thumbHeight * zoom - fm.getHeight()) / 2;
					int off = 0;
					String ns = String.valueOf(slideNumber);
					if (thumbnailMode) {
						if (rightToLeft) {
							LayoutNode parent = paint.getParent();
							off = (int) ((x + (((parent.getWidth() - parent.getMarginLeft()
									- parent.getMarginRight()) / pageZoom))) * zoom - SpacingConstants.THUMB_INDENT * mZoom
									+ SpacingConstants.NUMBER_GAP * mZoom);
	
						} else {
							// Left-to-right places the number so that it ends NUMBER_GAP before
							// the box; right-to-left starts it NUMBER_GAP past the box's right
							// edge.
							off = (int) (SpacingConstants.THUMB_INDENT * mZoom - fm.getStringBounds(ns, g).getWidth()
									- SpacingConstants.NUMBER_GAP * mZoom) + (int) (x * zoom);
						}
					} else {
						if (rightToLeft) {
							off = (int) ((x + getWidth()) * zoom - SpacingConstants.THUMB_INDENT + SpacingConstants.NUMBER_GAP);
						} else {
							off = (int) (SpacingConstants.THUMB_INDENT - fm.getStringBounds(ns, g).getWidth()
									- SpacingConstants.NUMBER_GAP) + (int) (x * zoom);
						}
					}
					// Clamped so a wide number is never placed left of the component's origin.
					if (off < 0) {
						off = 0;
					}
					EBeanUtilities.paintText(g, ns, off, (int) ((my * zoom) + base), fnt, 0);
					g.setFont(oldFont);
				}
				// The inner area starts THUMB_PADDING inside the outer frame, which is what makes
				// the focus fill below show as a ring.
				float mx2 = mx + SpacingConstants.THUMB_PADDING;// 边框,背景的最左边
				int starty = (int) (my * zoom) + (int) (SpacingConstants.THUMB_PADDING * zoom);// 边框,背景的最上面
				int startx = (int) (mx * zoom) + UIConstants.DPIAdjust(2);
				int sy = (int) (my * zoom);
				int w = (int) ((thumbWidth) * zoom) - 4;
				int h = (int) ((thumbHeight) * zoom) - 4;
				// In high contrast, three nested rectangles one pixel apart form a three-pixel
				// border whose color depends on focus.
				if (renderConfig.highContrast) {
					g.setColor(Color.white);
					g.fillRect(startx, sy, w, h);
					g.setColor(focus ? RUIConstants.PG_SELECTSLIDE_GAINFOCUS_BORDER_COLOR : PaintGraphics.slideBorderColor);
					g.drawRect(startx, sy, w, h);
					g.drawRect(startx + 1, sy + 1, w - 2, h - 2);
					g.drawRect(startx + 2, sy + 2, w - 4, h - 4);
				} else {
	
					// 当前显示的幻灯片，高亮显示
					if (focus) {
						// 外框填充颜色
						g.setColor(DrawingDefaults.accentColor);
						g.fillRect((int) (mx * zoom), (int) (my * zoom), (int) ((thumbWidth) * zoom), (int) (thumbHeight * zoom));
						// 背景模版填充颜色
						g.setColor(DrawingDefaults.frameColor);
						g.fillRect((int) (mx2 * zoom), starty, (int) (SpacingConstants.THUMB_WIDTH * zoom),
								(int) (SpacingConstants.THUMB_HEIGHT * zoom));
					}
					// 非当前显示幻灯片
					else {
						// 外框绘制颜色
						g.setColor(Color.DARK_GRAY);
						g.drawRect((int) (mx * zoom), (int) (my * zoom), (int) ((thumbWidth) * zoom), (int) (thumbHeight * zoom));
						// 背景模版填充颜色
						g.setColor(DrawingDefaults.frameColor);
						g.fillRect((int) (mx2 * zoom), starty, (int) (SpacingConstants.THUMB_WIDTH * zoom),
								(int) (SpacingConstants.THUMB_HEIGHT * zoom));
						// 背景框绘制颜色
						g.setColor(Color.DARK_GRAY);
						g.drawRect((int) (mx2 * zoom), starty, (int) (SpacingConstants.THUMB_WIDTH * zoom),
								(int) (SpacingConstants.THUMB_HEIGHT * zoom));
					}
				}
	
				// The strike runs from lower-left to upper-right and extends 5 units past the box
				// on each side; the high-contrast form turns on antialiasing and pulls both ends
				// in by 4 pixels.
				if (hide) {
					if (renderConfig.highContrast) {
						g.setColor(RUIConstants.PG_UNSELECTSLIDE_NUMBER_COLOR.darker());
						((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
						((Graphics2D) g).drawLine((int) ((mx - 5) * zoom), (int) (((my + thumbHeight - 5) * zoom))
								- 4, (int) ((mx + thumbWidth + 5) * zoom) - 4, (int) ((my + 5) * zoom));
					} else {
						g.setColor(Color.BLACK);
						g.drawLine((int) ((mx - 5) * zoom), (int) ((my + thumbHeight - 5) * zoom),
								(int) ((mx + thumbWidth + 5) * zoom), (int) ((my + 5) * zoom));
					}
				}
	
				// Draws a 2-pixel underline under each line box, going down through firstChild and
				// its siblings, and restores the old stroke afterwards; g must be a FontConfig for
				// the cast.
				if (highlighted && sc.getSlideCount() > 0) {
					g.setColor(Color.BLACK);
					BasicStroke bs = new BasicStroke(2);
					FontConfig fg2d = (FontConfig) g;
					Stroke old = fg2d.getStroke();
					fg2d.setStroke(bs);
					UIConstants.DPIAdjust(7.0F);
					float sy2 = paint.getY() + y - UIConstants.DPIAdjust(3);
					float sx2 = paint.getX() + x;
	
					LayoutNode item = firstChild;
					while (item != null) {
						// Each underline lies at the running y plus the item's height and spacing
						// before; spacing after is then added so the next item starts below it.
						float mya = sy2 + (item.getHeight() + item.getSpacingBefore());
						float mxa = sx2 + item.getX();
						float width = item.getWidth();
						// Zero-width items get no line, but their height still advances the
						// running y.
						if (width != 0) {
							fg2d.drawLine((int) (mxa * zoom), (int) (mya * zoom), (int) ((mxa + width) * zoom),
									(int) (mya * zoom));
	
						}
						sy2 = mya;
						sy2 += item.getSpacingAfter();
						item = item.getNext();
					}
					fg2d.setStroke(old);
				}
			} else {
				Font fnt = FontCache.getPointFont(UIConstants.menuFontName, Font.PLAIN, 8.0F);
				if (thumbnailMode)
					fnt = FontCache.scaleFont(fnt, zoom / pageZoom);
				FontMetrics fm = FontCache.getFontMetrics(fnt);
				int cursorPosition = AttrApplier.setCursorPosition(document, offset, paint);
				// The object at this index must be a PresentationSlide, or the cast throws.
				PresentationSlide slide = (PresentationSlide) ShapeUtil.getDocumentOf(document).getObjectAt(cursorPosition);
				RowSpanElement ast = (RowSpanElement) document.getElementAt(offset);
				// The badge is drawn only on a slide with more than one JalsaLio, and only at the
				// node where the element starts, so it appears once per element.
				if (slide != null && slide.countJalsaLio() > 1 && ast != null && ast.getStartPosition(document) == offset) {
					// Descends only through first children until a CellRef is found; with none, no
					// badge is drawn.
					LayoutNode startBox = firstChild.getFirstChild();
					while (startBox != null && !(startBox instanceof CellRef)) {
						startBox = startBox.getFirstChild();
					}
					if (startBox != null && startBox instanceof CellRef) {
						CellRef astStartBox = (CellRef) startBox;
						float diff = astStartBox.getLineIndex(document);
						float size = 0;
						int w = (int) ((thumbWidth) * zoom) - 4;
						float mx = x;
						// In left-to-right layouts the badge's right edge lines up with the box's
						// right edge; in right-to-left layouts the badge starts at the box's left
						// edge.
						if (thumbnailMode) {
							if (rightToLeft) {
	
								mx = ((x + getWidth() - (SpacingConstants.THUMB_INDENT / zoom) - thumbWidth)) * zoom * pageZoom;
							} else {
								mx = ((x + (SpacingConstants.THUMB_INDENT * pageZoom) / zoom + thumbWidth) * zoom
										- (SpacingConstants.BADGE_WIDTH * zoom / pageZoom));
							}
						} else {
							if (rightToLeft) {
								mx = ((x + getWidth() - (SpacingConstants.THUMB_INDENT / zoom) - thumbWidth)) * zoom;
							} else {
								mx = ((x + (SpacingConstants.THUMB_INDENT / zoom) + thumbWidth) * zoom
										- (SpacingConstants.BADGE_WIDTH));
							}
						}
						// The badge is placed at the line-index multiple of the line height below
						// the CellRef's top.
						float my = startBox.getY() + diff * astStartBox.getLineHeight(1) + y + paint.getY();
						// The badge is raised by its full height when the row's first child is
						// itself a CellRef, otherwise by half its height, scaled in thumbnail
						// mode.
						my = (my * zoom - (firstChild.getFirstChild() instanceof CellRef ? (SpacingConstants.BADGE_HEIGHT)
								: (SpacingConstants.BADGE_HEIGHT / 2.0F)) * (thumbnailMode ? zoom / pageZoom : 1));
						g.setColor(Color.BLACK);
						if (thumbnailMode)
							g.drawRect((int) mx + w, (int) (my + 0.5),
									(int) (SpacingConstants.BADGE_WIDTH * (thumbnailMode ? zoom / pageZoom : 1)),
									(int) (SpacingConstants.BADGE_HEIGHT * (thumbnailMode ? zoom / pageZoom : 1)));
						else
							g.drawRect((int) mx, (int) my,
									(int) (SpacingConstants.BADGE_WIDTH * (thumbnailMode ? zoom / pageZoom : 1)),
									(int) (SpacingConstants.BADGE_HEIGHT * (thumbnailMode ? zoom / pageZoom : 1)));
						g.setColor(Color.BLACK);
						Font ofont = g.getFont();
						g.setFont(fnt);
						// sw and sh center the reference text in the badge; sh is clamped at 0 so
						// text taller than the badge starts at its top rather than above it.
						float sw = (float) (SpacingConstants.BADGE_WIDTH * (thumbnailMode ? zoom / pageZoom : 1)
								- fm.getStringBounds(String.valueOf(ast.getAltRef()), g).getWidth()) / 2;
						float sh = (SpacingConstants.BADGE_HEIGHT * (thumbnailMode ? zoom / pageZoom : 1) - fm.getHeight()) / 2;
						if (sh < 0)
							sh = 0;
						mx += sw;
						// The ascent is added because drawString positions text by its baseline.
						my = my + sh + fm.getAscent();
						if (thumbnailMode)
							g.drawString(String.valueOf(ast.getAltRef()), (int) mx + w, (int) (my - 0.5));
						else
							g.drawString(String.valueOf(ast.getAltRef()), (int) mx, (int) my);
						g.setFont(ofont);
					}
				}
			}
			// The caller's color is restored on both paths.
			g.setColor(fc);
		}
	}

	@Override
	public void resetBounds() {
		// Thumbnail mode relays the whole range, from 0 to the root's position 0, with a zero
		// rectangle and lets updateView size it.
		if (thumbnailMode) {
			updateBounds(0f, 0f, 0f, 0f, 0L, getRootNode().getPosition(0));
		} else {
			super.resetBounds();
		}
	}

	@Override
	public void updateView() {
		if (thumbnailMode) {
			fitToWindow();
		} else {
			refreshLayout(true);
		}
	}

	/**
	 * Sizes the view around the current page, falling back to the first child and logging when
	 * there is none. If the zoomed page (its width plus 10) fits the parent, the view takes the
	 * parent's width, otherwise the page width plus 10 more. Children are then shifted by half the
	 * spare width: with parent 800, zoom 1 and page 590, pagew is 600, w is 800 and the shift is
	 * 100.
	 */
	private void fitToWindow() {
		TextEditor layoutComp = (TextEditor) getComponent();
		float zoom = layoutComp.getZoom();
		LayoutNode page = getCurrentNode();
		if (page == null) {
			page = getFirstChild();
			if (page == null) {
				ErrorLog.log(" 布局发生了错误 导致page为null");
				return;
			}
		}

		Container parent = layoutComp.getParent();
		if (parent == null)
			return;
		float parentW = parent.getWidth();
		float parentH = parent.getHeight();

		float pagew = page.getWidth() + 10;
		float pageh = page.getHeight();

		// The bottom margin is 18 when the parent height is unknown or smaller than the page,
		// otherwise half the spare height, so a page of 500 in a parent of 700 gets 100.
		if (parentH <= 0 || parentH / zoom - page.getHeight() < 0) {
			pageh = pageh + page.getY() + 18;
		} else {
			pageh = pageh + page.getY() + (parentH / zoom - page.getHeight()) / 2;
		}
		getWidth();

		float w = parentW;
		if (w > (pagew * zoom)) {
			w = parentW / zoom;
		} else {
			w = pagew + 10;
		}
		resizePage(w, pageh);

		LayoutNode ln;
		for (ln = this.getFirstChild(); ln != null; ln = ln.getNext()) {
			ln.shiftX((w - pagew) / 2);
		}
		// The component is sized in zoomed pixels, while resizePage takes unzoomed units.
		getComponent().setSize((int) (w * zoom), (int) (pageh * zoom));
	}

	/**
	 * Falls back to the span at the engine's start offset when the current page has zero height.
	 * The height is the page's top plus its spacing, never less than pageHeight divided by zoom.
	 * When deferred and the parent has children, the measured sizes are handed to a ResizeTask
	 * queued on the Swing event thread.
	 */
	private void refreshLayout(boolean deferred) {
		LayoutNode page = getCurrentNode();
		if (page != null && page.getHeight() == 0) {
			page = spanList.findSpan(((LayoutBase) layoutEngine).startOffset);
		}
		if (page == null) {
			return;
		}
		TextEditor editor = (TextEditor) getComponent();
		float layoutHeight = page.getY() + LayoutUtils.computeSpacing(attrHelper, page);
		// contentTop keeps the measured height before the pageHeight minimum is applied.
		contentTop = layoutHeight;

		if (editor.getParent() == null)
			return;
		if (layoutHeight < pageHeight / editor.getZoom()) {
			layoutHeight = pageHeight / editor.getZoom();
		}
		if (editor != null) {
			// layoutEngine must be a PageLayoutEngine here, and a LayoutBase in the fallback
			// above.
			float layoutWidth = ((PageLayoutEngine) layoutEngine).computeLayoutWidth();
			float pageWidth = layoutWidth;
			((PageLayoutEngine) layoutEngine).setLastWidth(this.pageWidth);
			resizePage(layoutWidth, layoutHeight);
			if (deferred && getParent().getFirstChild() != null) {
				float f2 = layoutHeight;
				float f3 = pageWidth;
				int i1 = pageHeight;
				DocumentModel db = document;
				boolean currentPage = isCurrentPage();
				Runnable bg = new ResizeTask(this, editor, f2, f3, i1, db, currentPage);
				SwingUtilities.invokeLater(bg);
			}
		}
	}

	/**
	 * No overlay is drawn for this view.
	 */
	@Override
	public void paintOverlay(Graphics g, float zoomLevel) {
	}

	@Override
	public boolean containsPoint(Point p) {
		TextEditor pc = (TextEditor) getComponent();
		float zoomLevel = pc.getZoom();
		// A zero zoom is treated as 1 to avoid dividing by zero when mapping the point to unzoomed
		// units.
		if (zoomLevel == 0)
			zoomLevel = 1;
		LayoutNode node = LayoutUtils.findNodeAt(this, attrHelper, p.x / zoomLevel, p.y / zoomLevel);
		if (node == null)
			return false;
		// A hit must also fall vertically within the found node; in right-to-left layouts it must
		// be inside the box's column, and in left-to-right layouts it must lie between
		// THUMB_INDENT and the node's zoomed left edge.
		if (rightToLeft) {
			float thumbWidth = SpacingConstants.THUMB_WIDTH + SpacingConstants.THUMB_PADDING * 2.0F;
			float x = getWidth() - (SpacingConstants.THUMB_INDENT / zoomLevel) - thumbWidth;
			float x2 = x + thumbWidth;
			float ey = node.getY();
			float y2 = node.getY() + node.getHeight();
			if ((p.x >= x * zoomLevel && p.x <= x2 * zoomLevel) && (p.y >= ey * zoomLevel && p.y <= y2 * zoomLevel))
				return true;
		} else {
			float sx = node.getX();
			float sy = SpacingConstants.THUMB_INDENT;
			float y2 = (node.getY());
			float y3 = (node.getY() + (node.getHeight()));
			if ((p.x >= sy && p.x <= sx * zoomLevel) && (p.y >= y2 * zoomLevel && p.y <= y3 * zoomLevel))
				return true;
		}
		return false;
	}

	@Override
	public boolean hasVisibleEarlierPage(LayoutNode layoutNode) {
		TextRun run = layoutNode.getTextRun();
		if (attrHelper.getNodeKind(run) > 0) {
			int position = TextEditUtil.findParagraphIndex(document, run.getOffset(document));
			while (true) {
				position--;
				TextRun tfb = CellLookup.getItemAt(document.getAppContext(), position, 0);
				if (tfb != null) {
					if (attrHelper.getNodeKind(tfb) == 0)// 找到幻灯片分节符
					{
						return attrHelper.isNodeFlagged((tfb));
					}
				}
			}
		}
		return false;
	}

	public boolean isThumbnailMode() {
		return this.thumbnailMode;
	}

	/**
	 * The offset is half the difference between the parent width in unzoomed units and the first
	 * child's width; for parent 400, zoom 1 and width 300 it is 50. Nothing moves when the content
	 * is wider, or when the first child is already within 2 units of the offset.
	 */
	private void centerContent(ThumbnailPageView page, TextEditor textEditor, float zoom) {
		LayoutNode firstChild = page.getFirstChild();
		float width = textEditor.getParent().getWidth();
		float childNodeWidth = firstChild.getWidth();
		float x = firstChild.getX();
		float centerX = (((width / zoom) - childNodeWidth) / 2);
		if (centerX < 0)
			return;
		if (Math.abs(centerX - x) > 2) {
			while (firstChild != null) {
				firstChild.shiftX(centerX);
				firstChild = firstChild.getNext();
			}
		}
	}

	/**
	 * Follows only the first-child chain, not siblings, and returns the first node of type 1 or
	 * 40, or null.
	 */
	private final LayoutNode findParentSheet(LayoutNode row) {
		if (row != null) {
			LayoutNode firstChild = row.getFirstChild();
			while (firstChild != null) {
				if (firstChild.getNodeType() == 1
						|| firstChild.getNodeType() == 40) {
					return firstChild;
				}
				firstChild = firstChild.getFirstChild();
			}
		}
		return null;
	}

	@Override
	public long getLayoutId(DocumentModel targetModel) {
		return 0;
	}

	@Override
	public long getLayoutStart(DocumentModel targetModel) {
		// Requires a current node; the start comes from that node.
		return getCurrentNode().getLayoutStart(targetModel);
	}

	@Override
	public void onDetach(TextEvent e) {
		if (ownerSheet != null) {
			if (ownerSheet.enabled)
				return;
			else
				ownerSheet = null;
		}
		super.onDetach(e);
	}

	public void removeAllChildren() {
		LayoutNode node = getFirstChild();
		LayoutNode prev = null;
		while (node != null) {
			// The next sibling is read before detachNode, so the walk does not rely on the node's
			// links after it is detached.
			prev = node.getNext();
			detachNode(node, true);
			node = prev;
		}
	}

	public int getPageWidth() {
		return this.pageWidth;
	}

	/**
	 * Ignored without a component or with a size that is not positive, and for the current page
	 * when the size has not changed. Otherwise it lays out again from 0 to position 0 and
	 * refreshes without the deferred task. Each call restarts the refresh timer, so repeated calls
	 * push the timer back.
	 */
	public void setPageSize(int width, int height, boolean isCurrent) {
		TextEditor text = (TextEditor) getComponent();
		if (text == null || width <= 0 || height <= 0) {
			return;
		} else if (isCurrent && pageWidth == width && pageHeight == height) {
			return;
		}
		this.pageWidth = width;
		this.pageHeight = height;
		antialiased = document.getAppContext().getDoc().getSettings().getOptions().isEnabled();
		// The engine is attached to the text component only for layout types 14 and 16, and only
		// when the document option is enabled.
		if ((layoutType == 14 || layoutType == 16) && antialiased)
			((LayoutEngine) layoutEngine).attachTo(text);
		layoutEngine.layoutPage(0, 0, 0, 0, 0, document.getPosition(0), this);
		refreshLayout(false);
		if (getNodeType() == 16)
			LinkRemover.removeLink(this);
		// Reset to the largest int after each resize.
		minimumWidth = Integer.MAX_VALUE;
		if (refreshTimer.isRunning()) {
			refreshTimer.restart();
		} else {
			refreshTimer.start();
		}
	}
}
