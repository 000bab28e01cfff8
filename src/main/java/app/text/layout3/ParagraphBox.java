package app.text.layout3;

import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.attrs.AttributeSet2;
import app.attrs.DecodedText;
import app.attrs.util.EditorUtility;
import app.doc.border.Frame;
import app.pool.Segment;
import app.style2.TextEditUtil;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.CellRef;
import app.geom.render.Container2;
import app.geom.render.LayoutParams;
import app.view.layout.TextRenderer;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.PooledGraphics;

import java.awt.Rectangle;
import java.awt.Shape;

public class ParagraphBox extends LayoutNode {
	protected boolean queued = true;
	private Segment style;
	private int level;

	protected ParagraphBox(TextRun host) {
		super(host);
	}

	@Override
	public short getType() {
		return 40;
	}

	@Override
	public void setSource(TextRun host) {
		this.run = host;
	}

	@Override
	public Object copy() {
		ParagraphBox box = new ParagraphBox(this.run);
		copyTo(box);
		return box;
	}

	@Override
	public void release() {
		if (!queued) {
			DrawObjectFactory.pathCache.giveBack(this);
			queued = true;
		}
	}

	@Override
	public void setInUse(boolean b) {
		queued = b;
	}

	@Override
	public Segment getSegment() {
		return style;
	}

	@Override
	public void setSegment(Segment style) {
		this.style = style;
	}

	@Override
	public int getSlot() {
		return level;
	}

	@Override
	public void setSlot(int level) {
		this.level = level;
	}

	@Override
	public long getEndPosition(DocumentModel m) {
		if (getLastChild() != null)
			return getLastChild().getEndPosition(m);
		return 0;
	}

	@Override
	public long getStartPosition(DocumentModel m) {
		if (getFirstChild() != null)
			return getFirstChild().getStartPosition(m);
		return 0;
	}

	@Override
	public float getExtent(byte axis) {
		float extent = 0.0F;
		app.geom.render.LayoutNode child = getFirstChild();

		if (layoutMode != 2 && layoutMode != 3) {
			while (child != null) {
				if (axis == 0)
					extent += child.getExtent(axis);
				else if (axis == 1) {
					extent = Math.max(extent, child.getExtent(axis));
				}
				child = child.getNext();
			}
		} else {

			while (child != null) {
				if (axis == 1)
					extent += child.getExtent(axis);
				else if (axis == 0)
					extent = Math.max(extent, child.getExtent(axis));
				child = child.getNext();
			}
		}

		if (axis == 0)
			extent += padLeft + padRight;
		else if (axis == 1) {
			ensureLayout();
			extent += padTop + padBottom;
		}

		return extent;
	}

	@Override
	public float getWidth() {
		return (float) contentWidth;
	}

	@Override
	public float getHeight() {
		return (float) contentHeight;
	}

	@Override
	public synchronized void paint(FontConfig g, LayoutParams params, float startX, float startY, float drawScale,
			boolean draft) {
		float scale = drawScale;

		Shape oc = g.getClip();
		if (layoutMode != 0 && layoutMode != 1) {
			if (padLeft < 0.0F || padRight < 0.0F || dirty) {
				Container2 c = getContainer();
				DocumentModel m = getDocument();
				if (m != null && c != null && c.getInfo() != null && c.getInfo().containerType == 0) {
					Rectangle cr = oc.getBounds();
					float yz = 0.0F;
					float ys = 0.0F;
					app.geom.render.LayoutNode parent = getParent();
					if (parent != null && parent.getType() == 3) {
						boolean flag = this.position == 0;
						boolean flag1 = getEndPosition(m) == getEndOffset(m);
						if (flag || flag1) {
							Frame border = (Frame) parent.getBorderDecor();
							short orientation = parent.getTextDirection();
							if ((flag && orientation == 0) || (flag1 && orientation == 1)) {
								ys = parent.getMarginLeft()
										+ (border != null ? border.getTopWidth() + border.topInset : 0.0F);
							}
							if ((flag && orientation == 1) || (flag1 && orientation == 0)) {
								yz = parent.getMarginRight()
										+ (border != null ? border.getBottomWidth() + border.bottomInset : 0.0F);
							}
						}
					}

					float bw = getOrigin((byte) 0);
					float start = (startX + bw - ys) * scale;
					int x = (int) (start + 0.5F) - 1;
					if (c.getType() != 18 || !(g instanceof PooledGraphics)) {
						g.clipRect(x, cr.y,
								(int) ((startX + bw + getExtent((byte) 0) + yz) * scale - start + (start - x) + 0.5F)
										+ 2,
								cr.height);
					}
				}
			}
		} else if (padTop < 0.0F || padBottom < 0.0F || dirty) {
			Container2 c = getContainer();
			DocumentModel m = getDocument();
			if (m != null && c != null && c.getInfo() != null && c.getInfo().containerType == 0) {
				float yz = 0.0F;
				float ys = 0.0F;
				app.geom.render.LayoutNode parentLayout = getParent();
				if (parentLayout != null && parentLayout.getType() == 3) {
					boolean flag = this.position == 0;
					boolean flag1 = getEndPosition(m) == getEndOffset(m);
					if (flag || flag1) {
						Frame parentBorder = (Frame) parentLayout.getBorderDecor();
						if (flag) {
							ys = parentLayout.getMarginTop()
									+ (parentBorder != null ? parentBorder.getLeftWidth() + parentBorder.leftInset
											: 0.0F);
						}
						if (flag1) {
							yz = parentLayout.getMarginBottom()
									+ (parentBorder != null ? parentBorder.getRightWidth() + parentBorder.rightInset
											: 0.0F);
						}
					}
				}
				Rectangle cr = oc.getBounds();
				float bw = getOrigin((byte) 1);
				float start = (startY + bw - ys) * scale;
				int y = (int) (start + 0.5F);
				if (c.getType() != 18 || !(g instanceof PooledGraphics)) {
					g.clipRect(cr.x, y - 1, cr.width,
							(int) ((startY + bw + getExtent((byte) 1) + yz) * scale - start + (start - y) + 0.5F)
									+ 2);
				}
			}
		}

		Rectangle clipBounds = g.getClipBounds();
		startX += this.x;
		startY += this.y;

		Rectangle childClip = new Rectangle(clipBounds);

		boolean clipped = false;
		app.geom.render.LayoutNode parent = getParent();
		if (parent != null && parent.getType() == 3) {
			clipped = ((BorderDecoration) parent).wrapped;
		}
		if (clipped) {
			float visibleHeight = getMarginTop();
			if (visibleHeight < 0.0F) {
				g.clipRect(childClip.x, (int) ((startY - visibleHeight) * scale), childClip.width,
						(int) (getExtent((byte) 1) * scale));
			} else {
				g.clipRect(childClip.x, (int) ((startY - this.y) * scale), childClip.width,
						(int) ((getExtent((byte) 1) + this.y) * scale));
			}
		}
		childClip.x = (int) (childClip.x - startX * scale);
		childClip.y = (int) (childClip.y - startY * scale);
		childClip.x = (int) LayoutUtils.clamp(0.0F, contentWidth, childClip.x / scale);
		childClip.y = (int) LayoutUtils.clamp(0.0F, contentHeight, childClip.y / scale);

		childClip.width = (int) (childClip.width / scale + 0.5F);
		childClip.height = (int) (childClip.height / scale + 0.5F);
		app.geom.render.LayoutNode ly = getFirstChild();
		while (ly != null) {
			if (ly.intersects(childClip.x, childClip.y, childClip.width, childClip.height)) {
				ly.draw(g, params, startX, startY, scale);
			}
			ly = ly.getNext();
		}
		g.setClip(oc);
	}

	@Override
	public synchronized long hitTest(float x, float y, boolean[] context, boolean state) {
		if (getFirstChild() == null || getLastChild() == null)
			return 0;

		x -= this.x;
		y -= this.y;
		float width = getWidth();
		float height = getHeight();
		app.geom.render.LayoutNode parentLayout = null;

		if (layoutMode == 0 || layoutMode == 1) {
			if (x <= 0)
				parentLayout = getFirstChild();
			else if (x > width)
				parentLayout = getLastChild();
			else {
				parentLayout = getFirstChild();
				float cx = 0.0F;
				while (parentLayout != null) {
					float cw = parentLayout.getWidth() + parentLayout.getMarginLeft() + parentLayout.getMarginRight();
					if (x < cx + cw)
						break;
					cx += cw;
					parentLayout = parentLayout.getNext();
				}
				if (parentLayout == null) {
					parentLayout = getLastChild();
				}
			}
		} else {
			if (layoutMode == 2) {
				if (y <= 0)
					parentLayout = getFirstChild();
				else if (y > height)
					parentLayout = getLastChild();
				else {
					parentLayout = getFirstChild();
					float cy = 0.0F;
					while (parentLayout != null) {
						float ch = parentLayout.getHeight() + parentLayout.getMarginTop()
								+ parentLayout.getMarginBottom();
						if (y < cy + ch)
							break;
						cy += ch;
						parentLayout = parentLayout.getNext();
					}
					if (parentLayout == null) {
						parentLayout = getLastChild();
					}
				}
			} else if (y <= 0)
				parentLayout = getLastChild();
			else if (y > height)
				parentLayout = getFirstChild();
			else {
				parentLayout = getFirstChild();
				float cy = height;
				while (parentLayout != null) {
					cy -= parentLayout.getHeight() + parentLayout.getMarginTop() + parentLayout.getMarginBottom();
					if (y >= cy)
						break;
					parentLayout = parentLayout.getNext();
				}
				if (parentLayout == null) {
					parentLayout = getFirstChild();
				}
			}
		}

		if (parentLayout == null)
			return 0;
		return parentLayout.hitTest(x, y, context, state);
	}

	@Override
	public Bounds getCaretBounds(long offset, boolean state, Bounds result) {
		DocumentModel doccu = getDocument();
		if (getPrevious() == null && doccu != null) {
			long docStart = getStartPosition(doccu);
			offset = Math.max(offset, docStart);
		}
		app.geom.render.LayoutNode ly;
		for (ly = getFirstChild(); ly != null; ly = ly.getNext()) {
			if (ly.getStartPosition(doccu) == ly.getEndPosition(doccu))
				continue;
			if (ly.containsOffset(offset, state))
				break;
		}

		if (ly == null)
			ly = getFirstChild();
		if (ly == null) {
			if (result == null) {
				result = new Bounds(this.x, this.y, 0, 0);
				return result;
			} else {
				result.setBounds(this.x, this.y, 0, 0);
				return result;
			}
		}
		result = ly.getCaretBounds(offset, state, result);
		if (result != null) {
			result.x += this.x;
			result.y += this.y;
			if (result.height == 0 || result.w == 0) {
				if (layoutMode != 0 && layoutMode != 1)
					result.w = 1;
				else
					result.height = 1;
			}
		}
		return result;
	}

	@Override
	public void layoutLine(CharStyle attr, ParaStyle ps, ShapeStyle layout, TextObject marker, float availableSpace,
			short dir, boolean justify, DocumentModel ctx) {
		ShapeStyle extra_5 = this.adjustStart(layout, attr, ctx);

		if (dir != 0 && dir != 1) {
			if (attr.endOffset != 1 && (attr.endOffset != 2)) {
				this.balanceRows(extra_5, marker);
			} else {
				this.layoutRows(marker, attr, ps, extra_5, false);
			}

			if (justify) {
				this.justifyLine(attr, ps, extra_5, marker, availableSpace, dir, justify);
				this.alignLine(extra_5, marker);
			}

			if (attr.endOffset != 1) {
				this.layoutLines(attr, ps, extra_5, marker, contentHeight, contentHeight, 0.0F);
			}
		} else {
			if (attr.endOffset != 1 && (attr.endOffset != 2)) {
				this.alignFlowBlock(extra_5, marker, dir);
			} else {
				this.layoutColumns(marker, attr, ps, extra_5, true);
			}

			if (justify) {
				this.justifyColumn(attr, ps, extra_5, marker, availableSpace, dir, justify);
				this.alignBlockEnd(extra_5, marker, dir);
			}

			if (attr.endOffset != 1) {
				this.layoutTrailingLine(attr, ps, extra_5, marker, dir, contentWidth, contentWidth, 0.0F);
			}
		}

		contentWidth = getExtent((byte) 0) - padLeft - padRight;
		contentHeight = getExtent((byte) 1) - padTop - padBottom;

		app.geom.render.LayoutNode child = getFirstChild();
		while (child != null) {
			if (child.getType() == 41) {
				child.setWidth(child.getExtent((byte) 0) - child.getMarginLeft() - child.getMarginRight());
				child.setHeight(child.getExtent((byte) 1) - child.getMarginTop() - child.getMarginBottom());
				app.geom.render.LayoutNode ly = child.getFirstChild();
				while (ly != null) {
					super.layoutChild(ly, attr, extra_5, marker);
					ly = ly.getNext();
				}
			} else if (child.getType() == 55) {
				super.layoutChild(child, attr, extra_5, marker);
			} else {
				super.layoutChild(child, attr, extra_5, marker);
			}
			child = child.getNext();
		}
	}

	private ShapeStyle adjustStart(ShapeStyle shState, CharStyle attr, DocumentModel m) {
		if (attr.endOffset != 1 || getFirstChild() == null)
			return shState;

		app.geom.render.LayoutNode last = getLastChild().getLastChild();
		if (!(last instanceof CellRef))
			return shState;

		long last1 = last.getEndPosition(m);
		if (last1 > getEndOffset(m)) {
			if (FontLayoutUtil.testBit(((CellRef) last).getCellFlags(), (byte) 4) && m.getCharAt(last1 - 1) == '\f') {
				last1 = last.getStartPosition(m) + 1;
			}
			return resolveStartAt(last1, attr, shState, m);
		}
		return shState;
	}

	public void layoutRows(TextObject marker, CharStyle attr, ParaStyle style, ShapeStyle extra_5, boolean vanilla) {
		float baseline = 0.0F;
		float descent = 0.0F;
		byte linkMask = 0;

		app.geom.render.LayoutNode child = getFirstChild();
		while (child instanceof LayoutNode) {
			LayoutNode render = (LayoutNode) child;
			if (!FontLayoutUtil.testBit(render.getLayoutFlags(), (byte) 0)) {
				baseline = Math.max(baseline, render.getAscent());
				descent = Math.max(descent, render.getHeight() - render.getAscent());
				fontMask = FontUtils.mergeMask(render.fontMask, fontMask);
			}
			linkMask |= render.getFlags();
			child = child.getNext();
		}

		if (marker != null) {
			marker.setY(marker.getY2() - marker.getMarginTop());
			baseline = marker.layoutLeading(attr, extra_5, baseline, descent, vanilla, false);
			linkMask |= marker.getLayoutRun().runFlags;
		}

		setBaseline(baseline);
		contentHeight = baseline + descent;

		applyFlags(linkMask);

		child = getFirstChild();
		while (child instanceof LayoutNode) {
			LayoutNode r = (LayoutNode) child;
			float dy = baseline - r.getAscent();
			r.setY(dy);
			r.setMarginTop(dy);
			r.setMarginBottom(contentHeight - dy - r.getHeight());
			child = child.getNext();
		}

		layoutLinesX(attr, style, extra_5, marker, fontMask, contentHeight, linkMask, getContext());

		if (marker != null && marker.getLayoutRun().runCount > 0)
			marker.layoutMarkers(attr, style, extra_5, new float[2]);
	}

	public void layoutColumns(TextObject marker, CharStyle attr, ParaStyle style, ShapeStyle state,
			boolean layoutOnly) {
		float ascent = 0.0F;
		float descent = 0.0F;
		byte SA = 0;
		app.geom.render.LayoutNode child = getFirstChild();
		while (child instanceof LayoutNode) {
			LayoutNode line = (LayoutNode) child;
			if (!FontLayoutUtil.testBit(line.getLayoutFlags(), (byte) 0)) {
				if (style.writingMode == 2) {
					ascent = Math.max(ascent, line.getAscent());
					descent = Math.max(descent, line.getWidth() - line.getAscent());
				} else {
					descent = Math.max(descent, line.getAscent());
					ascent = Math.max(ascent, line.getWidth() - line.getAscent());
				}
				fontMask = FontUtils.mergeMask(line.fontMask, fontMask);
			}
			SA |= line.getFlags();
			child = child.getNext();
		}

		if (marker != null) {
			marker.setX(marker.getX2() - marker.getMarginLeft());
			ascent = marker.layoutLeadingCol(attr, style, state, ascent, descent, layoutOnly, false);
			SA |= marker.getLayoutRun().runFlags;
		}

		float baseline = style.writingMode == 2 ? ascent : descent;
		contentWidth = ascent + descent;
		setBaseline(baseline);

		applyFlags(SA);

		child = getFirstChild();
		while (child instanceof LayoutNode) {
			LayoutNode line = (LayoutNode) child;
			float dx = baseline - line.getAscent();
			line.setX(dx);
			line.setMarginLeft(dx);
			line.setMarginRight(contentWidth - dx - line.getWidth());
			child = child.getNext();
		}

		layoutContentBlock(attr, style, state, marker, fontMask, contentWidth, SA, state.baselineAlign, getContext());

		if (marker != null && marker.getLayoutRun().runCount > 0) {
			marker.layoutMarkers(attr, style, state, new float[2]);
		}
	}

	private void balanceRows(ShapeStyle state, TextObject marker) {
		app.geom.render.LayoutNode ly = getFirstChild();

		maxAscent = 0.0F;
		contentHeight = 0.0F;

		while (ly instanceof LayoutNode) {
			float height_1 = ((LayoutNode) ly).getMaxTop() + ly.getMarginTop();
			if (height_1 > maxAscent)
				maxAscent = height_1;

			float ah = ly.getExtent((byte) 1);
			if (ah > contentHeight)
				contentHeight = ah;
			ly = ly.getNext();
		}

		if (marker != null) {
			contentHeight = Math.max(contentHeight, marker.getExtent((byte) 1));
			maxAscent = Math.max(maxAscent, marker.getTextWidth());
		}

		if (maxAscent == 0.0F)
			return;

		ly = getFirstChild();
		float adjust = 0.0F;
		boolean firstTime = true;
		while (ly instanceof LayoutNode) {
			float height_1 = ((LayoutNode) ly).getMaxTop();
			adjust = maxAscent - height_1 - ly.getMarginTop();

			ly.setMarginTop(ly.getMarginTop() + adjust);
			ly.setY(ly.getY2() + adjust);
			if (ly.getExtent((byte) 1) < contentHeight) {
				ly.setMarginBottom(contentHeight - ly.getY2() - ly.getHeight());
			}

			if (firstTime) {
				if (marker != null) {
					float markerAdjust = maxAscent - marker.getTextWidth();
					marker.setMarginTop(marker.getMarginTop() + markerAdjust);
					marker.setY((getFirstChild().getType() == 1 ? 0.0F : marker.getY2()) + markerAdjust);
				}
				firstTime = false;
			}

			ly = ly.getNext();
		}
	}

	protected void alignLine(ShapeStyle shState, TextObject marker) {
		if (marker == null)
			return;
		app.geom.render.LayoutNode ly = getFirstChild();
		if (shState.shapeType == 0) {
			marker.setX(-marker.getExtent((byte) 0) + getX2());
			if (ly != null)
				marker.setX(marker.getX2() + ly.getX2());
		} else {
			marker.setX(marker.getMarginLeft() + getX2());
			if (ly != null)
				marker.setX(marker.getX2() + ly.getX2() + ly.getWidth());
		}
	}

	private void alignFlowBlock(ShapeStyle state, TextObject marker, short dir) {
		getFirstChild();
		maxAscent = 0.0F;
		contentWidth = 0.0F;

		app.geom.render.LayoutNode ly = getFirstChild();
		boolean horizontal = dir == 0;
		while (ly != null) {
			float width_1 = ((LayoutNode) ly).getMaxTop() + (horizontal ? ly.getMarginLeft() : ly.getMarginRight());
			if (width_1 > maxAscent)
				maxAscent = width_1;

			float ah = ly.getExtent((byte) 0) - width_1;
			if (ah > contentWidth)
				contentWidth = ah;

			ly = ly.getNext();
		}

		if (marker != null) {
			contentWidth = Math.max(contentWidth, marker.getExtent((byte) 0));
			maxAscent = Math.max(maxAscent, marker.getTextWidth());
		}

		contentWidth += maxAscent;

		ly = getFirstChild();
		boolean firstTime = true;
		if (!horizontal) {
			while (ly != null) {
				float adjust = maxAscent - ((LayoutNode) ly).getMaxTop() - ly.getMarginRight();
				ly.setMarginRight(ly.getMarginRight() + adjust);
				float lx = contentWidth - ly.getMarginRight() - ly.getWidth();
				ly.setX(lx);
				ly.setMarginLeft(lx);

				if (firstTime) {
					if (marker != null) {
						marker.setMarginRight(marker.getMarginRight() + adjust);
						float markerAdjust = maxAscent - marker.getTextWidth();
						float mx = contentWidth - marker.getMarginRight() - marker.getWidth() - adjust / 2.0F
								- markerAdjust;
						marker.setX(mx);
						marker.setMarginLeft(mx);
					}
					firstTime = false;
				}

				ly = ly.getNext();
			}
		} else if (maxAscent != 0.0F) {
			while (ly != null) {
				float adjust = maxAscent - ((LayoutNode) ly).getMaxTop() - ly.getMarginLeft();

				ly.setMarginLeft(ly.getMarginLeft() + adjust);
				ly.setX(ly.getX2() + adjust);

				if (firstTime) {
					if (marker != null) {
						float markerAdjust = maxAscent - marker.getTextWidth();
						marker.setMarginLeft(marker.getMarginLeft() + markerAdjust);
						marker.setX((getFirstChild().getType() == 1 ? 0.0F : marker.getX2()) + markerAdjust);
					}
					firstTime = false;
				}

				ly = ly.getNext();
			}
		}
		ly = horizontal ? getFirstChild() : getLastChild();
		if (ly != null)
			contentHeight = ly.getY2() + ly.getHeight();
	}

	protected void alignBlockEnd(ShapeStyle state, TextObject marker, short dir) {
		if (marker == null)
			return;
		app.geom.render.LayoutNode ly = getFirstChild();
		if (dir == 1) {
			if (state.shapeType == 0) {
				marker.setY(-marker.getExtent((byte) 1) + getY2());
				if (ly != null)
					marker.setY(marker.getY2() + ly.getY2());
			} else {
				marker.setY(marker.getMarginTop() + getY2());
				if (ly != null)
					marker.setY(marker.getY2() + ly.getY2() + ly.getHeight());
			}
		} else if (state.shapeType == 0) {
			marker.setY(marker.getMarginTop() + getExtent((byte) 1));
		} else {
			marker.setY(-marker.getExtent((byte) 1) + getY2());
			if (ly != null)
				marker.setY(marker.getY2() + ly.getY2());
		}
	}

	@Override
	public void relayout(CharStyle attr, ParaStyle ps, ShapeStyle layout, TextObject marker, float availableSpace,
			short dir) {
	}

	protected int countJustifyGaps(ShapeStyle state, ParaStyle style, CharStyle attr) {
		int gap = 0;
		boolean b;
		app.geom.render.LayoutNode child = getFirstChild();
		b = state.continued;
		while (child != null) {
			boolean last = child.getNext() == null;
			if (!last) {
				state.continued = true;
			} else
				state.continued = b;

			if (child.getType() == 41) {
				if (!last) {
					DocumentModel m = getDocument();
					if (m.getCharAt(child.getNext().getStartPosition(m)) == '\n')
						last = true;
				}
				state.continued = true;
				gap += ((TextSpan) child).countJustifiableSpaces(state, style, attr, last);
				state.continued = b;

			} else if ((child.getType() == 1) || (child.getType() == 72)) {
				gap += ((LayoutNode) child).countJustifiableSpaces(state, style, attr, last);
			}
			child = child.getNext();
		}
		state.continued = b;
		return gap;
	}

	private float sumChildExtents() {
		float extent = 0;
		app.geom.render.LayoutNode ly = getFirstChild();
		do {
			if (ly.getType() == 41)
				extent += ly.getExtent((byte) 0);
			else
				extent += ly.getWidth();
			ly = ly.getNext();
		} while (ly != null);

		return extent;
	}

	protected void justifyLine(CharStyle attr, ParaStyle ps, ShapeStyle state, TextObject marker, float landmark,
			short dir, boolean layoutOnly) {
		DocumentModel m = getDocument();
		long pos1 = getStartPosition(m);
		long attr1 = TextEditUtil.getTypeBits(pos1);
		LayoutNode lastNode = getLastChild() instanceof TextSpan
				? (LayoutNode) ((TextSpan) getLastChild()).getLastChild()
				: (LayoutNode) getLastChild();
		app.geom.render.LayoutNode parentLayout = getParent();
		boolean wrapped = false;
		if (parentLayout.getType() == 3) {
			wrapped = ((BorderDecoration) parentLayout).wrapped;
		}
		if (wrapped && lastNode instanceof BlockLayout)
			lastNode = (LayoutNode) lastNode.getFirstChild();
		boolean isJumpItem = lastNode.getType() == 72;
		float pos0 = isJumpItem ? 0.0F : lastNode.measureSpaceWidth(attr, ps, state);

		float extra_0 = landmark - sumChildExtents() + pos0;
		boolean rtl = state.shapeType == 1;
		boolean justify = state.hasGlow && ps.bulletType == 3 && attr1 != 0x1000000000000000L
				&& attr1 != 0x2000000000000000L;
		TextRun run = m.getLeafElement(pos1);
		boolean r = m.getRunStore().isRunMarked(run);
		justify = justify && !r;
		if (justify) {
			state.lineStyle = rtl ? (byte) 2 : (byte) 0;
		}

		byte align = state.lineStyle;
		if (align == 0) {
			if (rtl) {
				float m_start = -pos0;
				setX(getX2() + m_start);
				setMarginLeft(getX2() + m_start);

				lastNode.finishLayout(attr, ps, state, landmark, dir, true);
			} else
				lastNode.finishLayout(attr, ps, state, landmark, dir, true);
			return;
		}
		if (extra_0 <= 0) {
			lastNode.finishLayout(attr, ps, state, landmark, dir, true);
			return;
		}

		if (align == 1) {
			float m_start = extra_0 / 2;
			setX(getX2() + m_start);
			setMarginLeft(getMarginLeft() + m_start);
			setMarginRight(getMarginRight() + m_start);

			lastNode.finishLayout(attr, ps, state, landmark, dir, true);
			return;
		}

		if (align == 2) {
			setX(getX2() + extra_0);
			setMarginLeft(getMarginLeft() + extra_0);
			lastNode.finishLayout(attr, ps, state, landmark, dir, true);
			return;
		}

		if (align == 3) {
			if (attr.settings.startOffset == 98 && ps.endPosition == getEndPosition(m))
				return;
			DecodedText segment = m.getText(lastNode.getStartPosition(m),
					lastNode.getEndPosition(m) - lastNode.getStartPosition(m));
			char ch = segment.last();
			char prev;

			if (ch == '\n' || ch == '\r' || (attr.level == 15 && ch == '\u000e')
					|| (attr.emboss && (ch == '\u000b' || ch == '\u000f' || ch == '\f'))
					|| (!attr.emboss && ch == '\f'
							&& (segment.length <= 2
									|| (prev = segment.charAt(segment.start + segment.length - 2)) == '\n'
									|| prev == '\r'))) {
				if (rtl)
					setX(getX2() + extra_0);

				app.geom.render.LayoutNode ly = getFirstChild();
				boolean b = state.continued;
				state.continued = true;
				while (ly != null) {
					if (ly.getType() == 41) {
						LayoutNode firstLine = (LayoutNode) ly.getFirstChild();
						float width_0 = firstLine.getExtent((byte) 0);
						float width_1 = ly.getLastChild().getExtent((byte) 0);
						float extra_2 = Math.max(width_0, width_1);

						if (firstLine.getWidth() != extra_2) {
							firstLine.layoutHeight(attr, ps, state, null, extra_2);
							firstLine.setWidth(extra_2);
						}
						LayoutNode nextLine = (LayoutNode) firstLine.getNext();
						if (nextLine != null) {
							nextLine.layoutHeight(attr, ps, state, null, extra_2);
							nextLine.setWidth(extra_2);
						}
					}
					ly = ly.getNext();
				}
				state.continued = b;

				lastNode.finishLayout(attr, ps, state, landmark, dir, true);
				return;
			}
		}

		int gap = countJustifyGaps(state, ps, attr);
		float extra_1 = extra_0 / gap;

		float cy = 0.0F;
		app.geom.render.LayoutNode ly = getFirstChild();
		float lx = ly != null ? ly.getX2() : 0.0F;
		boolean b = state.continued;

		while (ly != null) {
			if (gap > 0 && !(extra_1 <= 0.0F)) {
				ly.setX(lx);
				boolean last = ly.getNext() == null;
				if (!last) {
					state.continued = true;
				} else {
					state.continued = b;
					cy = landmark - ly.getX2();
				}

				float lth;
				if (ly.getType() == 41) {
					state.continued = true;
					LayoutNode firstLine = (LayoutNode) ((TextSpan) ly).getFirstLine();
					int gapc = firstLine.countJustifiableSpaces(state, ps, attr, true);
					float lwx = firstLine.getWidth() + gapc * extra_1;

					LayoutNode line = (LayoutNode) ly.getFirstChild();
					if (line.getLinkedChild() != null) {
						line.clearLinkedChild();
					}
					line.layoutHeight(attr, ps, state, null, lwx);
					if (!last && m.getCharAt(ly.getNext().getStartPosition(m)) == '\n')
						last = true;
					line.setWidth(last ? lwx : lwx + extra_1);

					LayoutNode nextLine = (LayoutNode) line.getNext();
					if (nextLine != null) {
						nextLine.layoutHeight(attr, ps, state, null, lwx);
						nextLine.setWidth(last ? lwx : lwx + extra_1);
					}

					ly.setWidth(last ? lwx : lwx + extra_1);
					state.continued = b;
					lth = 0.0F;
				} else {
					int v = wrapped ? 0 : ((LayoutNode) ly).countJustifiableSpaces(state, ps, attr, last);
					lth = last ? cy : ly.getWidth() + v * extra_1;

					((LayoutNode) ly).layoutHeight(attr, ps, state, null, lth);
				}

				float width;
				if (ly.getType() == 41) {
					width = ly.getWidth() + ly.getMarginLeft() + ly.getMarginRight();
				} else
					width = ly.getExtent((byte) 0);

				if (lth > width) {
					app.geom.render.LayoutNode lx1 = ly.getNext();
					if (ly.getType() < 72 && lx1 != null && lx1.getType() == 72) {
						width = Math.max(width, lth);
					}
				}
				lx += width;
			} else {
				if (ly.getType() == 41)
					this.x += extra_0 / 2;
				break;
			}
			ly = ly.getNext();
		}

		state.continued = b;
		lastNode.finishLayout(attr, ps, state, landmark, dir, true);
	}

	protected void justifyColumn(CharStyle attr, ParaStyle ps, ShapeStyle state, TextObject marker, float landmark,
			short dir, boolean layoutOnly) {
		DocumentModel m = getDocument();
		long attr1 = TextEditUtil.getTypeBits(getStartPosition(m));
		LayoutNode lastNode = getLastChild() instanceof TextSpan
				? (LayoutNode) ((TextSpan) getLastChild()).getFirstChild()
				: (LayoutNode) getLastChild();

		boolean lineJustify = dir == 0 && layoutMode == 3;
		float pos0 = lastNode.measureSpaceWidth(attr, ps, state);
		float extra_0 = landmark - getExtent((byte) 1) + pos0;
		boolean rtl = state.shapeType == 1;
		boolean justify = state.hasGlow && ps.bulletType == 3 && attr1 != 0x1000000000000000L
				&& attr1 != 0x2000000000000000L;

		if (justify) {
			state.lineStyle = rtl ? (byte) 2 : (byte) 0;
		}

		byte align = state.lineStyle;
		if (align == 0) {
			if (ps.writingMode == 2) {
				float my = 0.0F - pos0;
				setMarginTop(extra_0 + (lineJustify ? 0.0F : getY2()));
				setY(extra_0 + (lineJustify ? 0.0F : getY2()));
				app.geom.render.LayoutNode ly = getLastChild();
				while (ly != null) {
					ly.setY(my);
					my += ly.getExtent((byte) 1);
					ly = ly.getPrevious();
				}
				lastNode.finishLayout(attr, ps, state, landmark, dir, false);
			}
			return;
		}

		if (align == 1) {
			float m_start = (extra_0 - (lineJustify ? pos0 : 0.0F)) / 2;
			setMarginTop(m_start + (lineJustify ? 0.0F : getY2()));
			setY(m_start + (lineJustify ? 0.0F : getY2()));

			app.geom.render.LayoutNode ly = lineJustify ? getLastChild() : getFirstChild();
			float b = 0.0F;
			while (ly != null) {
				ly.setY(b);
				b += ly.getExtent((byte) 1);
				ly = lineJustify ? ly.getPrevious() : ly.getNext();
			}
			lastNode.finishLayout(attr, ps, state, landmark, dir, false);
			return;
		}

		if (align == 2) {
			float m_start = rtl ? extra_0 : lineJustify ? -pos0 : extra_0;

			if (lineJustify)
				setMarginTop(m_start + (lineJustify ? 0.0F : getY2()));
			else
				setMarginTop(extra_0 + getY2());
			setY(m_start + (lineJustify ? 0.0F : getY2()));

			app.geom.render.LayoutNode ly = lineJustify ? getLastChild() : getFirstChild();
			float b = 0.0F;
			while (ly != null) {
				ly.setY(b);
				b += ly.getExtent((byte) 1);
				ly = lineJustify ? ly.getPrevious() : ly.getNext();
			}
			lastNode.finishLayout(attr, ps, state, landmark, dir, false);
			return;
		}

		if (align == 3) {
			DecodedText segment = m.getText(lastNode.getStartPosition(m),
					lastNode.getEndPosition(m) - lastNode.getStartPosition(m));
			char ch = segment.last();
			char prev;
			if ((ch == '\n' || ch == '\r' || ch == '\u000e'
					|| (attr.emboss && (ch == '\u000b' || ch == '\u000f' || ch == '\f'))
					|| (!attr.emboss && ch == '\f'
							&& (segment.length <= 2
									|| (prev = segment.charAt(segment.start + segment.length - 2)) == '\n'
									|| prev == '\r')))
					&& lastNode.findBreakAt(m, lastNode.getEndPosition(m), true) != null) {
				if (ps.writingMode == 2) {
					float my = 0.0F - -pos0;
					setMarginTop(extra_0 + (lineJustify ? -2.0F * pos0 : 0.0F) + (lineJustify ? 0.0F : getY2()));
					setY(extra_0 + (lineJustify ? -2.0F * pos0 : 0.0F) + (lineJustify ? 0.0F : getY2()));

					app.geom.render.LayoutNode ly = getLastChild();
					while (ly != null) {
						ly.setY(my);
						my += ly.getExtent((byte) 1);
						ly = ly.getPrevious();
					}
					lastNode.finishLayout(attr, ps, state, landmark, dir, false);
				}

				app.geom.render.LayoutNode ly = getFirstChild();
				boolean b = state.continued;
				state.continued = true;
				while (ly != null) {
					if (ly.getType() == 41) {
						float b_1 = ly.getMarginTop();
						LayoutNode firstLine = (LayoutNode) ly.getFirstChild();
						float width_0 = firstLine.getExtent((byte) 1);
						float width_1 = ly.getLastChild().getExtent((byte) 1);
						float extra_1 = Math.max(width_0, width_1);

						if (firstLine.getWidth() != extra_1) {
							firstLine.layoutVertical(attr, ps, state, null, extra_1, dir);
							firstLine.setHeight(extra_1);
							firstLine.setMarginTop(0.0F);
							firstLine.setY(b_1);
						}

						LayoutNode nextLine = (LayoutNode) firstLine.getNext();
						if (nextLine != null) {
							nextLine.layoutVertical(attr, ps, state, null, extra_1, dir);
							nextLine.setHeight(extra_1);
							nextLine.setMarginTop(0.0F);
							nextLine.setY(b_1);
						}
					}

					ly = ly.getNext();
				}
				state.continued = b;

				return;
			}
		}

		int gap = countJustifyGaps(state, ps, attr);
		float extra_1 = extra_0 / gap;
		float p = 0.0F;

		app.geom.render.LayoutNode ly = getFirstChild();
		boolean b = state.continued;
		while (ly != null) {
			if (gap > 0 && !(extra_1 <= 0.0F)) {
				boolean last = ly.getNext() == null;
				if (!last) {
					state.continued = true;
				} else
					state.continued = b;

				if (ly.getType() == 41) {
					state.continued = true;
					float b_1 = ly.getMarginTop();
					LayoutNode firstLine = (LayoutNode) ((TextSpan) ly).getFirstLine();
					int gapc = firstLine.countJustifiableSpaces(state, ps, attr, true);
					float lwx = firstLine.getHeight() + gapc * extra_1;

					LayoutNode line = (LayoutNode) ly.getFirstChild();
					if (line.getLinkedChild() != null) {
						line.clearLinkedChildAlt();
					}
					line.layoutVertical(attr, ps, state, null, lwx, dir);
					line.setY(b_1);
					line.setMarginTop(0.0F);

					LayoutNode nextLine = (LayoutNode) line.getNext();
					if (nextLine != null) {
						nextLine.layoutVertical(attr, ps, state, null, lwx, dir);
						nextLine.setY(b_1);
						nextLine.setMarginTop(0.0F);
					}
					state.continued = b;
				} else {

					int v = ((LayoutNode) ly).countJustifiableSpaces(state, ps, attr, last);
					float start0 = ly.getHeight() + v * extra_1;

					((LayoutNode) ly).layoutVertical(attr, ps, state, null, start0 - (last ? pos0 : 0.0F), dir);
					ly.setMarginTop(0.0F);
					((LayoutNode) ly).setHeight(start0);
				}

				p += ly.getExtent((byte) 1);
			} else {
				if (ly.getType() == 41)
					this.y += extra_0 / 2;
				break;
			}
			ly = ly.getNext();
		}

		float my = 0.0F;
		setY((lineJustify ? -pos0 : 0.0F) + (lineJustify ? 0.0F : getY2()));
		setMarginTop(lineJustify ? -pos0 : 0.0F);
		ly = lineJustify ? getLastChild() : getFirstChild();
		while (ly != null) {
			ly.setY(my);
			my += ly.getExtent((byte) 1);
			ly = lineJustify ? ly.getPrevious() : ly.getNext();
		}

		state.continued = b;

		lastNode.finishLayout(attr, ps, state, landmark, dir, false);
	}

	@Override
	public void drawRange(FontConfig g, float offsetX, float offsetY, float paperScale, long off, long p,
			AttributeSet2 dc) {
		app.geom.render.LayoutNode ly = getFirstChild();
		DocumentModel m = getDocument();
		long minPos = off;
		long maxPos = off + p;

		while (ly != null && ly instanceof TextRenderer) {
			TextRenderer ctx = (TextRenderer) ly;
			long lx = ly.getStartPosition(m);
			if (minPos < lx)
				minPos = lx;
			if (minPos > maxPos)
				break;
			ctx.drawRange(g, offsetX + ly.getX2(), offsetY + ly.getY2(), paperScale, minPos, maxPos - minPos, dc);

			ly = ly.getNext();
		}
	}

	@Override
	public void drawAll(FontConfig g, float offsetX, float offsetY, float paperScale, AttributeSet2 dc) {
		app.geom.render.LayoutNode ly = getFirstChild();

		while (ly != null && ly instanceof TextRenderer) {
			TextRenderer ctx = (TextRenderer) ly;
			ctx.drawAll(g, offsetX + ly.getX2(), offsetY + ly.getY2(), paperScale, dc);

			ly = ly.getNext();
		}
	}

	public void layoutJustified(CharStyle attr, ParaStyle ps, ShapeStyle layout, TextObject marker, float width,
			float currentX, float currentY, boolean leftJustify, short dir, boolean justify) {
		if (dir != 0 && dir != 1) {
			this.setLineSpacingDefault(layout, marker, currentY);
			if (justify && !leftJustify) {
				this.justifyLine(attr, ps, layout, marker, width, dir, justify);
				this.alignLine(layout, marker);
			}

			float fFloatLine = ps.paraSpacingFine;
			applyLineSpacing(ps, layout, marker, fFloatLine > 0.0F ? fFloatLine : contentHeight, contentHeight,
					0.0F);
		} else {
			this.alignFlowBlock(layout, marker, dir);
			this.layoutTrailingLine(attr, ps, layout, marker, dir, contentWidth, contentWidth, 0.0F);
		}

		contentWidth = getExtent((byte) 0) - padLeft - padRight;
		contentHeight = getExtent((byte) 1) - padTop - padBottom;

		app.geom.render.LayoutNode child = getFirstChild();
		while (child != null) {
			if (child.getType() == 41) {
				child.setWidth(child.getExtent((byte) 0) - child.getMarginLeft() - child.getMarginRight());
				child.setHeight(child.getExtent((byte) 1) - child.getMarginTop() - child.getMarginBottom());
				app.geom.render.LayoutNode ly = child.getFirstChild();
				while (ly != null) {
					super.layoutChild(ly, attr, layout, marker);
					ly = ly.getNext();
				}
			} else if (child.getType() == 55) {
				super.layoutChild(child, attr, layout, marker);
			} else
				super.layoutChild(child, attr, layout, marker);
			child = child.getNext();
		}
	}

	private void setLineSpacingDefault(ShapeStyle state, TextObject marker, float screenWidth) {
		app.geom.render.LayoutNode ly = getFirstChild();
		float maxLineWidth = 0.0F;
		float height_1 = 0.0F;
		maxAscent = 0.0F;
		contentHeight = 0.0F;

		float max = 0.0F;
		float maxA = 0.0F;
		float maxLeading = 0.0F;
		while (ly instanceof LayoutNode) {
			height_1 = ly.getExtent((byte) 1);
			float leading = ((LayoutNode) ly).getLeading();
			if (leading > maxLeading)
				maxLeading = leading;

			if (ly.getType() == 72) {
				if (height_1 > maxA)
					maxA = height_1;
			} else {
				if (height_1 > max)
					max = height_1;
			}
			height_1 = ((LayoutNode) ly).getAscent() + ly.getMarginTop();

			if (ly.getType() == 72) {
				if (height_1 > maxLineWidth)
					maxLineWidth = height_1;
			} else {
				if (height_1 > maxAscent)
					maxAscent = height_1;
			}

			ly = ly.getNext();
		}

		contentHeight = Math.max(max, maxA);

		if (marker != null) {
			contentHeight = Math.max(contentHeight, marker.getExtent((byte) 1));
			maxAscent = Math.max(maxAscent, marker.getTextWidth());
		}

		maxAscent = Math.max(maxAscent, maxLineWidth);
		if ((maxLineWidth != 0.0F || maxAscent != 0.0F) && state.baselineAlign != 0) {
			ly = getFirstChild();
			float adjust = 0.0F;
			boolean firstTime = true;
			while (ly instanceof LayoutNode) {
				float asc = ((LayoutNode) ly).getAscent();
				float lead = ((LayoutNode) ly).getLeading();
				adjust = maxAscent - asc - ly.getMarginTop();
				if (lead > 0 && lead < maxLeading)
					adjust += maxLeading - lead;

				ly.setMarginTop(ly.getMarginTop() + adjust);
				ly.setY(ly.getY2() + adjust);

				if (firstTime) {
					if (marker != null) {
						float markerAdjust = maxAscent - marker.getTextWidth();
						marker.setMarginTop(marker.getMarginTop() + markerAdjust);
						marker.setY((getFirstChild().getType() == 1 ? 0.0F : marker.getY2()) + markerAdjust);
					}
					firstTime = false;
				}

				ly = ly.getNext();
			}
		}
		setBaseline(maxAscent);
	}

	protected void applyLineSpacing(ParaStyle ps, ShapeStyle state, TextObject marker, float fFloatLine, float line,
			float spc) {
		float space = 0.0F;
		long off = TextEditUtil.getTypeBits(getStartPosition(getDocument()));
		boolean layoutOnly = state.hasGlow && ps.bulletType != 0 && off != 0x1000000000000000L
				&& off != 0x2000000000000000L && ps.snapToGrid;

		float b = !layoutOnly && state.arrowType != 3 && state.arrowType != 4 ? fFloatLine : line;
		float m = Math.max(b, marker != null ? marker.getHeight() : 0.0F);
		if (layoutOnly) {
			float favorSpace = state.rotation;
			float ld = ps.paraSpacingFine;
			if (state.arrowType == 3) {
				if (favorSpace <= 0)
					return;
				float result;
				for (result = ld; m > result; result += ld) {
				}

				if (favorSpace > result)
					result = favorSpace;
				if (favorSpace > m && favorSpace > ld) {
					float adjust = result - m;
					setY(getY2() + adjust);
					setMarginTop(getMarginTop() + adjust);
					if (marker != null) {
						marker.setY(marker.getY2() + adjust);
						marker.setMarginTop(marker.getMarginTop() + adjust);
					}
				} else {
					float adjust = (result - m) / 2;
					if (adjust > spc) {
						setY(getY2() + adjust - spc);
						setMarginTop(getMarginTop() + adjust - spc);
						setMarginBottom(getMarginBottom() + adjust + spc);
						if (marker != null) {
							marker.setY(marker.getY2() + adjust - spc);
							marker.setMarginTop(marker.getMarginTop() + adjust - spc);
							marker.setMarginBottom(marker.getMarginBottom() + adjust + spc);
						}
					} else {
						setY(getY2() + adjust);
						setMarginTop(getMarginTop() + adjust);
						setMarginBottom(getMarginBottom() + adjust);
						if (marker != null) {
							marker.setY(marker.getY2() + adjust);
							marker.setMarginTop(marker.getMarginTop() + adjust);
							marker.setMarginBottom(marker.getMarginBottom() + adjust);
						}
					}
				}
			} else if (state.arrowType == 4) {
				if (favorSpace <= 0)
					return;
				float result = favorSpace - m;
			} else {
				if (state.arrowType == 0)
					favorSpace = 1.0F;
				else if (state.arrowType == 1)
					favorSpace = 1.5F;
				else if (state.arrowType == 2)
					favorSpace = 2.0F;
				else if (favorSpace < 1.0F)
					favorSpace = 1.0F;
				if (ld <= 0)
					ld = m;

				// number of grid lines the content spans, measured in twentieths of a point
				float lines = (float) Math.ceil((float) Math.floor(m / DlgUtility.POINT_TO_PIXEL * 20.0F)
						/ (float) Math.floor(ld / DlgUtility.POINT_TO_PIXEL * 20.0F));
				float result_1 = favorSpace * ld;
				if (lines * ld > result_1)
					m = result_1;

				float m_2 = (result_1 - m) / 2;
				if (m_2 > spc) {
					setY(getY2() + m_2 - spc);
					setMarginTop(getMarginTop() + m_2 - spc);
					setMarginBottom(getMarginBottom() + m_2 + spc);
					if (marker != null) {
						marker.setY(marker.getY2() + m_2 - spc);
						marker.setMarginTop(marker.getMarginTop() + m_2 - spc);
						marker.setMarginBottom(marker.getMarginBottom() + m_2 + spc);
					}
				} else {
					setY(getY2() + m_2);
					setMarginTop(getMarginTop() + m_2);
					setMarginBottom(getMarginBottom() + m_2);
					if (marker != null) {
						marker.setY(marker.getY2() + m_2);
						marker.setMarginTop(marker.getMarginTop() + m_2);
						marker.setMarginBottom(marker.getMarginBottom() + m_2);
					}
				}
			}
			if (state.arrowType != 4 && getExtent((byte) 1) < contentHeight + spc)
				contentHeight += spc;

			return;
		}

		switch (state.arrowType) {
		case 1:
			space = b / 2;
			break;
		case 2:
			space = b;
			break;
		case 3:
			space = Math.max(m, state.rotation) - m;
			break;
		case 4:
			space = state.rotation > 0 ? state.rotation - m : 1 - m;
			break;
		case 5:
			if (state.rotation <= 0) {
				if (EditorUtility.isGroupF(getContext().getBlockKind())) {
					space = -b + 1;
					break;
				}
				space = b;
				break;
			}
			space = b * state.rotation - b;
			break;
		default:
			break;
		}

		if (space > 0) {
			if (state.arrowType == 3) {
				if (space > spc) {
					setY(getY2() + space - spc);
					setMarginTop(getMarginTop() + space - spc);
					setMarginBottom(getMarginBottom() + spc);

					if (marker != null) {
						marker.setY(marker.getY2() + space - spc);
						marker.setMarginTop(marker.getMarginTop() + space - spc);
						marker.setMarginBottom(getMarginBottom() + spc);
					}
				} else {
					setY(getY2() + space);
					setMarginTop(getMarginTop() + space);

					if (marker != null) {
						marker.setY(marker.getY2() + space);
						marker.setMarginTop(marker.getMarginTop() + space);
					}
				}
			} else if (state.arrowType != 4) {

				if (EditorUtility.isGroupF(getContext().getBlockKind())) {
					if (state.arrowType != 1 && state.arrowType != 2) {
						setY(getY2() + space);
						setMarginTop(getMarginTop() + space);
						if (marker != null) {
							marker.setY(marker.getY2() + space);
							marker.setMarginTop(marker.getMarginTop() + space);
						}
					} else {
						setY(getY2() + space * 0.8F);
						setMarginTop(getMarginTop() + space * 0.8F);
						setMarginBottom(getMarginBottom() + space * 0.2F);
						if (marker != null) {
							marker.setY(marker.getY2() + space * 0.8F);
							marker.setMarginTop(marker.getMarginTop() + space * 0.8F);
							marker.setMarginBottom(marker.getMarginBottom() + space * 0.2F);
						}
					}
				} else if (getContext().getBlockKind() == 12) {
					float k = space * 0.83F;
					float kk = space * 0.3F;
					setY(getY2() + k);
					setMarginTop(getMarginTop() + k);
					setMarginBottom(getMarginBottom() + kk);
					if (marker != null) {
						marker.setY(marker.getY2() + k);
						marker.setMarginTop(marker.getMarginTop() + k);
						marker.setMarginBottom(marker.getMarginBottom() + kk);
					}
				} else {
					setMarginBottom(getMarginBottom() + space);
					if (marker != null)
						marker.setMarginBottom(marker.getMarginBottom() + space);
				}
			}
		}

		if (state.arrowType != 4 && space < spc)
			contentHeight += spc;
	}

	public float getContentBottom() {
		app.geom.render.LayoutNode node = getFirstChild();
		float max = 0.0F;
		while (node != null) {
			max = Math.max(max, node.getY2() + node.getExtent((byte) 1));
			node = node.getNext();
		}
		return max;
	}

}
