/*
 * Lays out one document range as a block of child lines. loadFromData turns a record of offsets
 * into position handles in the owning WpDocument, and every range query resolves those handles
 * again through getPosition. paint draws an optional highlight box, the revision marker, the lines
 * that meet the clip and a bottom rule, and restores the font's color and rendering flags at the
 * end. Hit tests, caret bounds and position searches pick the child line that covers a point or
 * offset and delegate to it. dispose removes the handles, disposes the children, host and marker,
 * clears fields and calls recycle for pool reuse.
 */
package app.view;

import game.commonkit.ColorUtil;
import emo.commonkit.font.FontConfig;

import app.doc.util.HitState;
import app.editor.input.DocumentPane;
import app.style2.SheetDisposer;
import app.style2.WpDocument;
import app.text.layout3.CellBorder;
import app.text.layout3.LayoutElement;
import app.text.layout3.RevisionTextRun;
import app.text.run.BaseLayout;
import core.guard.PositionGuard;
import app.pool.Poolable;
import app.pool.Segment;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.LayoutParams;
import app.geom.render.LayoutNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Stroke;

public class FrameBlock extends BaseLayout implements Poolable {

	/**
	 * Only these three types take part in hit testing and offset containment; for any other type
	 * hitTest returns -1, containsOffset returns false and paint turns antialiasing off.
	 */
	public static final int TYPE_PLAIN = 0;
	public static final int TYPE_HEADER = 1;
	public static final int TYPE_FOOTER = 2;

	/**
	 * owner holds the position handles and the layout cache they are removed from. host is
	 * returned by getHost, used by containsOffset, and disposed with the block only when it is a
	 * SheetDisposer; load passes the same document for both.
	 */
	private DocumentModel owner;
	private DocumentModel host;
	private float offsetX;
	private float offsetY;
	Color color;
	byte type;
	/**
	 * These are handles from createPosition, not offsets. A value of 0 means not loaded, so paint
	 * draws nothing; dispose and copy set both back to 0.
	 */
	int startPos;
	int endPos;
	int highlight;
	private CellBorder decoration;
	boolean selected;
	protected TextRun style;

	int innerStart, innerEnd;// 中间内容的起始位置

	/**
	 * @param item
	 *            The item to set.
	 */
	public void setStyle(TextRun item) {
		style = item;
	}

	@Override
	public int getNodeType() {
		return 99;
	}

	public FrameBlock(TextRun item) {
		super();
		this.setStyle(item);
	}

	public FrameBlock(Byte type) {
		super();
		this.type = type;
	}

	public void load(DocumentModel s, Object[] r, int i) {
		loadFromData(s, s, r, i);
	}

	/**
	 * 根据传入的数据，加载数据。
	 * 
	 * @param owner
	 *            当前文档
	 * @param host
	 *            数据来源对象
	 * @param r
	 *            数据
	 * @param i
	 *            数据中的下标
	 */
	public void loadFromData(DocumentModel owner, DocumentModel host, Object[] r, int i) {
		this.owner = owner;
		this.host = host;
		// The record starting at index i holds a start offset, an end offset and a type byte. The
		// fourth entry is read as a Long offset for type 0 and as an Integer color otherwise, and
		// a different boxed type there throws ClassCastException.
		this.startPos = ((WpDocument) owner).createPosition((Long) r[i], false);
		this.endPos = ((WpDocument) owner).createPosition((Long) r[i + 1], true);
		this.type = (Byte) r[i + 2];
		if (this.type == 0) {
			// For type 0 the inner pair brackets the single character before the fourth entry:
			// with r[i + 3] = 120, innerStart is made at 119 and innerEnd at 120. Type 0 blocks
			// also get ColorUtil color 0.
			this.innerStart = ((WpDocument) owner).createPosition((Long) r[i + 3] - 1, false);
			this.innerEnd = ((WpDocument) owner).createPosition((Long) r[i + 3], true);
		}
		this.color = ColorUtil.getColor(this.type == 0 ? 0 : (Integer) r[i + 3], true);
		this.setRange(this.startPos, this.endPos);
	}

	public byte getType() {
		return type;
	}

	@Override
	public long getRangeStart(DocumentModel palette) {
		// Returns -1 when there is no document or no layout cache. getRangeEnd makes no such check
		// and needs a non-null WpDocument.
		if (palette == null)
			return -1;
		if (((WpDocument) palette).getLayoutCache() == null)
			return -1;
		return ((WpDocument) palette).getPosition(startPos);
	}

	@Override
	public long getRangeEnd(DocumentModel palette) {
		return ((WpDocument) palette).getPosition(endPos);
	}

	/**
	 * Takes the later of this block's start and its parent's start. Own 40 with parent 55 gives
	 * 55; with no parent the result is the own start, even if that is -1.
	 */
	public long getMaxStart(DocumentModel palette) {
		long ret = getRangeStart(palette);
		long p = getParent() == null ? ret : getParent().getRangeStart(palette);
		ret = ret > p ? ret : p;
		return ret;
	}

	@Override
	public synchronized void paint(FontConfig font, LayoutParams pool, float offsetX, float offsetY, float factor) {
		if (this.startPos == 0)
			return;
		Color c = font.getColor();
		Stroke s = font.getStroke();
		boolean aa = font.isAntialiasing();
		boolean clearTextAA = font.isClearTextAntialiasing();
		boolean lcdRGB = font.isLcdRgb();
		boolean lcdBGR = font.isLcdBgr();

		// 其他类型关闭抗锯齿
		if (type != TYPE_HEADER && type != TYPE_FOOTER && type != TYPE_PLAIN) {
			font.setRendering(false, false, false);
		}
		if (getHighlight() >= 1) {
			if (factor > 0.9) {
				font.setStroke(new BasicStroke(2.0f * factor));
			}
		} else if (Math.abs(factor - 1) > 1e-5) {

			font.setStroke(new BasicStroke(1.0f * factor));
		}
		if (lcdBGR) {
			font.setColor(Color.GRAY);
		}
		font.setColor(c);
		font.setStroke(s);
		if (this.highlight == 1 && this.getComponent().isEnabled()) {
			font.setColor(new Color(247, 247, 247));
			// The box reaches 5 units past each side and 1 unit above, covers the height plus both
			// vertical margins, and is scaled by factor. For example, x 10, width 100 and factor 2
			// give a left edge of 10 and a width of 220 pixels.
			font.fillRoundRect((int) ((this.x - 5) * factor), (int) ((this.y - 1) * factor),
					(int) ((this.width + 10) * factor),
					(int) ((this.height + this.marginTop + this.marginBottom) * factor), 5, 5);
			font.setColor(new Color(219, 219, 219));
			font.drawRoundRect((int) ((this.x - 5) * factor), (int) ((this.y - 1) * factor),
					(int) ((this.width + 10) * factor),
					(int) ((this.height + this.marginTop + this.marginBottom) * factor), 5, 5);
			font.setColor(c);
		}

		// Moves a copy of the clip into block-local space. With clip x 300, offsetX 50, this.x 20
		// and factor 2, clip.x becomes 160, and children are then tested at 80 after dividing by
		// factor.
		Rectangle b = font.getClipBounds();
		float dx = offsetX + this.x;
		float dy = offsetY + this.y;
		Rectangle clip = new Rectangle(b);
		clip.x -= dx * factor;
		clip.y -= dy * factor;
		// Requires at least one child, with a LayoutElement first. When that child is laid out,
		// antialiasing is off only for the first line actually painted; it is then restored and
		// the flag cleared.
		boolean setRendering = (((LayoutElement) getFirstChild()).isLaidOut());

		if (marker != null) {
			marker.paint(font, pool, dx, dy, factor);
		}
		for (LayoutNode item = getFirstChild(); item != null; item = item.getNext()) {
			// 跳过不需要绘制的行。
			if (!item.intersects(clip.x / factor, clip.y / factor, clip.width / factor, clip.height / factor)) {
				continue;
			}
			if (setRendering) {
				font.setRendering(false, false, false);
			}
			item.paint(font, pool, dx, dy, factor);
			if (setRendering) {
				font.setRendering(aa, clearTextAA, lcdRGB);
				setRendering = false;
			}

		}
		// 绘制底线
		font.setColor(new Color(235, 235, 235));
		font.drawLine((int) (this.x * factor), (int) ((this.y + this.height + this.marginTop + this.marginBottom
				- 1.0f) * factor), (int) ((this.x + this.width) * factor), (int) ((this.y + this.height
				+ this.marginTop + this.marginBottom - 1.0f) * factor));
		font.setColor(c);
		font.setRendering(aa, clearTextAA, lcdRGB);
	}

	private void setRange(int start, int end) {
		this.startPos = start;
		this.endPos = end;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return this.color;
	}

	@Override
	public synchronized void dispose() {
		if (owner != null && ((WpDocument) owner).getLayoutCache() != null) {
			((WpDocument) owner).getLayoutCache().removeMark(startPos);
			((WpDocument) owner).getLayoutCache().removeMark(endPos);
			((WpDocument) owner).getLayoutCache().removeMark(innerStart);
			((WpDocument) owner).getLayoutCache().removeMark(innerEnd);
		}
		// The first child is read before super.dispose, and each successor before its node is
		// disposed, so the walk never follows links of a disposed node.
		LayoutElement com = (LayoutElement) getFirstChild();
		super.dispose();
		while (com != null) {
			LayoutElement temp = (LayoutElement) com.getNext();
			com.dispose();
			com = temp;
		}

		if (host != null && host instanceof SheetDisposer) {
			host.dispose();
		}
		if (marker != null) {
			marker.dispose();
		}
		host = null;
		this.color = null;
		this.type = -1;
		this.offsetX = 0;
		this.offsetY = 0;
		this.startPos = 0;
		this.endPos = 0;
		this.innerStart = 0;
		this.innerEnd = 0;
		this.highlight = 0;
		this.marker = null;
		this.recycle();
	}

	@Override
	public synchronized void reset() {
		this.dispose();
	}

	@Override
	public DocumentModel getHost() {
		return host;
	}

	public void setOffset(float dx, float dy) {
		this.offsetX = dx;
		this.offsetY = dy;
	}

	public int getHighlight() {
		return highlight;
	}

	public void setHighlight(int highlight) {
		this.highlight = highlight;
	}

	@Override
	public long hitTest(float x, float y, boolean[] at, boolean coord) {
		if (this.type != FrameBlock.TYPE_HEADER && this.type != FrameBlock.TYPE_FOOTER
				&& this.type != FrameBlock.TYPE_PLAIN) {
			return -1L;
		}
		// Works in block-local coordinates. The chosen line is the first whose bottom (origin plus
		// extent on axis 1) lies below y; y at or above the top picks the first child, and y past
		// every line picks the last. With lines at 0–20 and 20–40, y = 25 picks the second.
		x -= this.x;
		y -= this.y;
		this.getOffsetY();
		LayoutNode n = null;
		LayoutNode last = null;
		if (y <= 0) {
			n = getFirstChild();
		} else {
			for (LayoutNode item = getFirstChild(); item != null; item = item.getNext()) {
				if (y >= item.getOrigin((byte) 1) + item.getExtent((byte) 1)) {
					last = item;
					continue;
				}
				n = item;
				break;
			}
			if (n == null) {
				n = last;
			}
		}
		if (n == null) {
			return -1;
		}
		if (n.getNodeType() == 4) {
			return -1;
		}
		if (n.getNodeType() == 3) {
			if (((LayoutElement) n).isLaidOut()) {
				return -1;
			}
		}
		long p = n.hitTest(x, y, at, coord);
		// A position that PositionGuard blocks for the owner yields -1 before any hit state
		// changes.
		if (PositionGuard.isBlocked(this.owner, p)) {
			return -1;
		}
		DocumentPane dp = (DocumentPane) this.getComponent();
		p = n.hitTest(x, y, at, coord);
		if (dp != null) {
			HitState hs = dp.getController().getInputState().getHitState();
			hs.setDrawing(true);
			// The hit state is marked as drawing and becomes extended unless the hit lands exactly
			// on the block's start.
			if (p == this.getRangeStart(owner)) {
				hs.setExtended(false);
			} else {
				hs.setExtended(true);
			}
		}
		return n.hitTest(x, y, at, coord);
	}

	@Override
	public Bounds getCaretBounds(long time, boolean coord, Bounds clip) {
		LayoutNode caret = this.getFirstChild();
		if (caret == null)
			return clip;
		// coord is forced to true at the range end and to false at the start. A laid-out type 3
		// first child is skipped, a missing match gives an empty Bounds, and the result is shifted
		// by getX2 and getY2.
		if (time == this.getRangeEnd(this.owner)) {
			coord = true;
		} else if (time == this.getRangeStart(this.owner)) {
			coord = false;
		}
		if (caret.getNodeType() == 3) {
			if (((LayoutElement) caret).isLaidOut()) {
				caret = caret.getNext();
			}
		}
		Bounds val = null;
		while (caret != null) {
			if (!caret.containsOffset(time, coord)) {
				caret = caret.getNext();
				continue;
			}
			break;
		}
		if (caret == null) {
			val = new Bounds();
		} else {
			val = caret.getCaretBounds(time, coord, clip);
		}

		if (val == null)
			val = new Bounds();
		val.x += this.getX2();
		val.y += this.getY2();
		return val;
	}

	@Override
	public long findPosition(long time, boolean chuck, boolean[] extended, byte flag, float pos, float bound, boolean a,
			boolean b) {
		long p = -1;
		long t = time;
		LayoutNode caret = this.getFirstChild();
		DocumentPane pane = (DocumentPane) this.getComponent();
		if (pane == null)
			return p;
		while (caret != null) {
			if (!caret.containsOffset(time, chuck)) {
				caret = caret.getNext();
				continue;
			}
			break;
		}
		// At the block end with flag 1 the position stays put and only extended[0] is toggled.
		if (time == this.getRangeEnd(this.owner) && flag == 1) {
			extended[0] = !extended[0];
			return time;
		}
		while (caret != null) {
			if (caret.getNodeType() == 4) {
				return time;
			}
			// A non-negative result ends the search. A result of -1 retries on the previous child
			// and other negatives retry on the next, with the negative value passed as the new
			// offset. A type 4 child ends the search with the original time.
			p = caret.findPosition(t, chuck, extended, flag, pos, bound, a, b);
			if (p >= 0L) {
				return p;
			} else {
				caret = p == -1 ? caret.getPrevious() : caret.getNext();
			}
			t = p;
		}
		return p;
	}

	@Override
	public boolean containsOffset(long time, boolean coord) {
		if (this.type != FrameBlock.TYPE_HEADER && this.type != FrameBlock.TYPE_FOOTER
				&& this.type != FrameBlock.TYPE_PLAIN) {
			return false;
		}
		// The range is resolved against host. With start 10 and end 20, offset 15 is inside.
		// Offset 10 counts only when coord is false. Offset 20 counts when coord is true, or when
		// the area length at 10 equals 20.
		DocumentModel owner = this.getHost();
		long start = this.getRangeStart(owner);
		long end = this.getRangeEnd(owner);
		if ((start < time && time < end) || (start == time && coord == false)
				|| (time == end && (coord || end == owner.getAreaLength(start)))) {
			return true;
		}
		return false;
	}

	@Override
	public boolean containsPoint(float x, float y) {
		// The point test adds margins only to the right and bottom, while intersects widens the
		// box on all four sides.
		if (this.x <= x && x <= this.x + this.width + this.marginLeft + this.marginRight) {
			if (this.y <= y && y <= this.y + this.height + this.marginTop + this.marginBottom) {
				return true;
			}
		}
		return false;
	}

	public float getOffsetX() {
		return this.offsetX;
	}

	public float getOffsetY() {
		return this.offsetY;
	}

	public void setDecoration(CellBorder decoration) {
		this.decoration = decoration;
	}

	public CellBorder getDecoration() {
		return this.decoration;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return this.selected;
	}

	@Override
	public Object copy() {
		FrameBlock header = new FrameBlock(this.style);
		header.offsetX = this.offsetX;
		header.offsetY = this.offsetY;
		header.startPos = 0;
		header.endPos = 0;
		return header;
	}

	private boolean valid = true;

	@Override
	public void recycle() {
		this.valid = true;
	}

	@Override
	public void setInUse(boolean dirty) {
		this.valid = dirty;
	}

	private Segment binding;

	@Override
	public Segment getSegment() {
		return this.binding;
	}

	@Override
	public void setSegment(Segment pool) {
		this.binding = pool;
	}

	private int index;

	@Override
	public int getSlot() {
		return this.index;
	}

	@Override
	public void setSlot(int getIndexValue) {
		this.index = getIndexValue;

	}

	@Override
	public boolean intersects(float x, float y, float width, float height) {
		if ((this.x - this.marginLeft) <= x + width) {
			if (x <= this.x + this.width + this.marginRight) {
				if ((this.y - this.marginTop) <= y + height) {
					if (y <= this.y + this.height + this.marginBottom) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 自类型为 8 的上层节点起累加各上层节点的位置，直到类型为 11 的节点为止；
	 * 找不到类型为 11 的上层节点时返回空边界。
	 */
	protected Bounds offsetBounds(Bounds rect) {
		rect = this.getBounds(rect);

		boolean find = false;
		for (LayoutNode lm = getParent(); lm != null; lm = lm.getParent()) {

			if (lm.getNodeType() == 8) {
				find = true;
			}

			// Nodes of type 18 are skipped entirely, even after type 8 is found. The type 8 and
			// type 11 nodes each add their own position, and reaching type 11 before any type 8
			// returns the block bounds unshifted.
			if (lm.getNodeType() == 18) {
				continue;
			}

			if (find) {
				rect.x += lm.getX();
				rect.y += lm.getY();
			}

			if (lm.getNodeType() == 11) {
				return rect;
			}
		}
		return new Bounds();
	}

	private RevisionTextRun marker;

	public void setMarker(RevisionTextRun mark) {
		this.marker = mark;
	}

	public RevisionTextRun getMarker() {
		return this.marker;
	}

	public long getInnerStartPos() {
		// Returns -1 without an owner or a layout cache. FrameLayoutPanel reads these values only
		// for type 0 blocks, the only type whose load assigns the inner handles.
		if (owner == null)
			return -1;
		if (((WpDocument) owner).getLayoutCache() == null)
			return -1;
		return ((WpDocument) owner).getPosition(innerStart);
	}

	public long getInnerEndPos() {
		if (owner == null)
			return -1;
		if (((WpDocument) owner).getLayoutCache() == null)
			return -1;
		return ((WpDocument) owner).getPosition(innerEnd);
	}
}
