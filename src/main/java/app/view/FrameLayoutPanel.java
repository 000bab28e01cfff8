/*
 * Holds FrameBlock children and keeps them in step with text edits. rebuild lays out every block
 * through RowLayout from records that the CommentLayout tracker collects. onTextEvent, on the
 * event dispatch thread only, does one of three things: it re-lays the block of an edited comment,
 * rebuilds everything, or replaces just the children between the blocks before and after the
 * changed span. When a height changes, later children are shifted and this panel and the ZoomView
 * canvas are resized to width and height times zoom. Most Container2 and listener methods are
 * empty or return null, false or 0.
 */
package app.view;

import emo.commonkit.font.FontConfig;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import app.doc.util.TextEditor;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.editor.input.TextContent;
import app.style2.TextEditUtil;
import app.comment.RevisionPanel;
import app.comment.nav.CommentSorter;
import app.layout.comment.CommentLayout;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.geom.render.LayoutParams;
import app.geom.render.Container2;
import app.geom.render.BlockProperties;
import app.geom.render.LayoutNode;
import app.geom.render.Bounds;
import app.geom.render.LayoutDispatcher;

import java.awt.AWTEvent;
import java.awt.Image;
import java.awt.Paint;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * 批注布局面板。
 */
public class FrameLayoutPanel extends BaseLayout implements Container2, ActionListener, AWTEventListener {

	private DocumentModel document;
	private CharStyle model;
	private CellFormat context;

	/**
	 * Holds the records from the last full collection, five entries each, starting with a block
	 * start as in FrameBlock.loadFromData. onTextEvent rewrites the second entry of the record
	 * whose start matches an edited comment.
	 */
	private Object[] pendingData;
	private ZoomView canvas;

	public FrameLayoutPanel(DocumentModel document, LayoutNode parent, int direction) {
		super();
		this.document = document;
		context = document.getEditor();
		// The style filled from the editor's format is shared by every layout call this panel
		// makes.
		model = new CharStyle();
		context.fillFormat((CellRef) document, model);
		model.effects.flags = 98;
		model.fixed = true;
		this.canvas = (ZoomView) this.getComponent();
		setContainer(parent);
		setDirectionValue((short) 2);
	}

	@Override
	public void paint(FontConfig font, LayoutParams colorProxy, float originX, float originY, float zoom) {
		super.paint(font, colorProxy, originX, originY, zoom);
	}

	@Override
	public void onTextEvent(TextEvent e) {
		// Events that arrive on other threads are ignored.
		if (SwingUtilities.isEventDispatchThread()) {
			this.canvas.setEditable3(false);
			long a = e.getOffset();
			long b = a + e.getLength();
			long issueType = TextEditUtil.getTypeBits(a);
			// True only when the edit starts at 0 and its length equals the area length at 0, for
			// example offset 0 and length 500 in a 500-long area.
			boolean whole = (a == 0 && e.getLength() == document.getAreaLength(0));
			ISolidObject co = null;
			// A comment is looked up only when the offset's type bits equal this constant;
			// otherwise co stays null.
			if (issueType == 5764607523034234880L) {
				co = CommentSorter.findCommentAtPosition(document, a);
			}
			if (co != null) {
				SolidContentInterface pt = co.getDataByPointer();
				RowSpanElement ci = ((TextContent) pt).getContent();
				long cs = ci.getStartPosition(document);
				long ce = ci.getEndPosition(document);
				// n0 is the offset just after the first character 7 in the comment text. A content
				// start of 300 with that character at index 4 gives 305; without it, indexOf
				// returns -1 and n0 equals the start. Only the block starting at n0 is laid out
				// again.
				long n0 = cs + (((TextContent) pt).getContentText().indexOf(
						String.valueOf((char) 7)) + 1);
				if (pendingData != null && pendingData.length > 0) {
					int len = pendingData.length;
					for (int i = 0; i < len; i += 5) {
						long key = (long) (Long) pendingData[i + 0];
						if (key == n0) {
							pendingData[i + 1] = ce;
							break;
						}
					}
				}
				adjustRowHeight(n0, ce);
			} else {
				if (whole || getFirstChild() == null) {
					rebuild();
				} else {
					CommentLayout flow = (CommentLayout) document.getHandler(22);
					Object[] data = flow.getTracker().getRangesForRange(document, e);
					if (data == null || data.length <= 0) {
						rebuild();
					} else {
						// piEnd becomes the smallest first entry and piStart the largest second
						// entry; type 0 records use their fourth entry minus 1 and the entry
						// itself. Records (100, 150, type 1) and type 0 at 200 give 100 and 200,
						// and an edit ending at 220 raises piStart to 220.
						long piEnd = (Long) data[0];
						long piStart = (Long) data[1];
						if (((Byte) data[2]) == 0) {
							piEnd = (long) (Long) data[3] - 1;
							piStart = (Long) data[3];
						}
						for (int i = 5; i < data.length; i += 5) {
							long piEnd0 = (Long) data[i + 0];
							long piStart0 = (Long) data[i + 1];
							if (((Byte) data[i + 2]) == 0) {
								piEnd0 = (long) (Long) data[i + 3] - 1;
								piStart0 = (Long) data[i + 3];
							}
							piEnd = Math.min(piEnd, piEnd0);
							piStart = Math.max(piStart, piStart0);
						}
						piStart = Math.max(piStart, b);
						LayoutNode prev = null;
						LayoutNode next = null;
						// prev ends as the last non-empty child starting before piEnd, and next as
						// the first starting after piStart. Type 0 children are compared by their
						// inner positions, and children with an empty range never become anchors.
						for (LayoutNode child = getFirstChild(); child != null; child = child
								.getNext()) {
							long csmin = child.getRangeStart(this.document);
							long csmax = child.getRangeEnd(this.document);
							if (((FrameBlock) child).getType() == 0) {
								csmin = ((FrameBlock) child).getInnerStartPos();
								csmax = ((FrameBlock) child).getInnerEndPos();
							}
							if (csmin < piEnd) {
								if (csmin != csmax) {
									prev = child;
								}
							}
							if (csmin > piStart) {
								if (csmin != csmax) {
									next = child;
									break;
								}
							}
						}
						this.insertItems(prev, next, data);
						ITaskPanel panel = this.document.getSettings().panels
								.getPanel(4112);
						if (panel instanceof app.comment.RevisionPanel) {
							app.comment.RevisionPanel dp = (app.comment.RevisionPanel) panel;
							dp.updateCounts();
						}
					}
				}
			}
		}

	}

	/**
	 * Discards every child, collects the records again and lays them all out. The canvas takes the
	 * zoomed size, so 200 by 800 at zoom 1.5 becomes 300 by 1200.
	 */
	public void rebuild() {
		removeChild(getFirstChild(), true);
		this.canvas = (ZoomView) this.getComponent();
		float zoom = this.canvas.getZoom();
		CommentLayout flow = (CommentLayout) document.getHandler(22);
		pendingData = flow.getTracker().collectVisibleData(this.document);
		RowLayout layout = RowLayout.getInstance();
		layout.layoutAll(this, this.document, model,
				new ParaStyle(), pendingData, context, this.canvas, zoom);
		this.canvas.setSize((int) (width * zoom), (int) (height * zoom));
	}

	/**
	 * Expects a child whose range starts exactly at start, and lays it out again from start to end
	 * at its current width. If its height goes from 60 to 84, every later child moves down 24 and
	 * the panel and canvas grow by the same amount.
	 */
	void adjustRowHeight(long start, long end) {
		float zoom = this.canvas.getZoom();
		LayoutNode parent = getFirstChild();
		while (parent != null) {
			if (parent.getRangeStart(this.document) == start) {
				break;
			}
			parent = parent.getNext();
		}
		float oh = parent.getHeight();
		ParaStyle attribute = new ParaStyle();
		attribute.timeA = start;
		attribute.timeEnd = end;
		float ch = RowLayout.getInstance().layoutSegment((FrameBlock) parent,
				this.document, model, attribute, new ShapeStyle(),
				(byte) 0, start, end, 0, 0,
				context, parent.getWidth());
		if (oh != ch) {
			float deltaH = (ch - oh);
			while ((parent = parent.getNext()) != null) {
				parent.setY(parent.getY() + deltaH);
			}
			this.setSize(width, height + deltaH);
			this.canvas.setSize((int) (width * zoom), (int) (height * zoom));
		}
	}

	private void insertItems(LayoutNode prev, LayoutNode next, Object[] data) {
		float zoom = this.canvas.getZoom();
		// With no anchor on either side, the whole panel is laid out again from data.
		if (prev == null && next == null) {
			removeChild(getFirstChild(), true);
			RowLayout.getInstance().layoutAll(this, this.document, this.model,
					new ParaStyle(), data, context, this.canvas, zoom);
			this.canvas.setSize((int) (width * zoom), (int) (height * zoom));
		} else {
			float pw = 0;
			float py = 0;
			// 先累计被移除行的高度，布局后换算为高度差
			float deltaH = 0;
			LayoutNode current = null;
			// Without prev, every child before next is removed and new rows start at y 3.
			// Otherwise the children strictly between prev and next are removed and rows start at
			// prev's bottom; a null next removes everything after prev.
			if (prev == null) {
				pw = next.getWidth();
				current = next.getPrevious();
				while (current != null) {
					LayoutNode tmp = current;
					current = current.getPrevious();
					deltaH += tmp.getExtent((byte) 1);
					removeChild(tmp, false);
				}
				py = 3;
			} else {
				pw = prev.getWidth();
				current = prev.getNext();
				while (current != null && current != next) {
					LayoutNode tmp = current;
					current = current.getNext();
					deltaH += tmp.getExtent((byte) 1);
					removeChild(tmp, false);
				}
				py = prev.getY() + prev.getExtent((byte) 1);
			}
			RowLayout layout = RowLayout.getInstance();
			ParaStyle paraStyle = new ParaStyle();
			float cw = layout.layoutAndAdvance(this, prev, this.document,
					this.model, paraStyle, context, pw, prev != null ? prev
							.getX() : next.getX(), py, data,
					this.canvas.getLayoutState());
			// deltaH first holds the removed heights and then becomes the new height minus them.
			// For example, 40 removed and 70 laid out shifts next and its successors down 30. A
			// result of zero leaves positions and size unchanged.
			if (cw != 0) {
				deltaH = (cw - deltaH);
				current = next;
				while (current != null) {
					current.setY(current.getY() + deltaH);
					current = current.getNext();
				}
				this.setSize(width, height + deltaH);
				this.canvas.setSize((int) (width * zoom), (int) (height * zoom));
			}
		}
	}

	@Override
	public long findPosition(long pos, boolean fwd, boolean[] chuck,
			byte leaf, float px, float py, boolean flag, boolean flag2) {
		long ret = -1;
		LayoutNode child = getFirstChild();
		while (child != null) {
			// Delegates to the first child that contains pos; the result is -1 when no child does.
			if (child.containsOffset(pos, fwd)) {
				ret = child.findPosition(pos, fwd, chuck, leaf, px, py,
						flag, flag2);
				break;
			}
			child = child.getNext();
		}
		return ret;
	}

	@Override
	public void dispose() {
		removeChild(getFirstChild(), true);
		super.dispose();
		this.model = null;
		pendingData = null;
	}

	@Override
	public Container2 getRootLayout() {
		return this;
	}

	@Override
	public void eventDispatched(AWTEvent event) {

	}

	@Override
	public void actionPerformed(ActionEvent arg0) {

	}

	@Override
	public LayoutDispatcher getStartNode() {
		return null;
	}

	@Override
	public LayoutDispatcher getEndNode() {
		return null;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void clearSelection() {

	}

	@Override
	public void moveBy(float x, float y) {

	}

	@Override
	public boolean containsPoint(float x, float y) {

		return false;
	}

	@Override
	public void setRange(long start, long end, long caretMax) {

	}

	@Override
	public boolean isInRange(long start, long end, long caretMax) {

		return false;
	}

	@Override
	public BlockProperties getRange() {

		return null;
	}

	@Override
	public void addItem(TextEvent e) {

	}

	@Override
	public LayoutNode getElementAt(long offset) {
		return null;
	}

	@Override
	public LayoutNode findElement(long offset, boolean forward) {
		// RowLayout finds the block at the offset, then the first of its lines that contains the
		// offset is returned; the result is null when either lookup fails. The component must be a
		// TextEditor.
		RowLayout rl = RowLayout.getInstance();
		FrameBlock item = rl.findItemAtTime((TextEditor) this
				.getComponent(), offset, forward, this);
		if (item != null) {
			LayoutNode child = item.getFirstChild();
			while (child != null) {
				if (child.containsOffset(offset, forward)) {
					return child;
				}
				child = child.getNext();
			}
		} else {
			return null;
		}
		return null;
	}

	@Override
	public LayoutNode findElementAt(int index, long regionStart) {

		return null;
	}

	@Override
	public void setScale(DocumentModel model) {

	}

	@Override
	public void setTag(Object userData) {

	}

	@Override
	public Object getTag() {

		return null;
	}

	@Override
	public void setData(Object tag) {

	}

	@Override
	public Object getData() {

		return null;
	}

	@Override
	public LayoutNode getParentElement() {

		return null;
	}

	@Override
	public int getNodeType() {

		return 98;
	}

	@Override
	public Paint getPaint() {

		return null;
	}

	@Override
	public Image getImage() {

		return null;
	}

	@Override
	public int getWidthValue() {

		return 0;
	}

	@Override
	public int getHeightValue() {

		return 0;
	}

	@Override
	public Bounds getBorder() {

		return null;
	}

	@Override
	public void setBorder(Bounds bounds) {

	}

	@Override
	public TextEvent getAnchor() {

		return null;
	}

	@Override
	public CharStyle getBounds() {
		// Returns the CharStyle built in the constructor, not geometric bounds.
		return model;
	}

}
