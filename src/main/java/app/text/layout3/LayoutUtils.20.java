package app.text.layout3;

import app.core.model.doc.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.Container2;
import app.geom.render.Drawable;
import app.geom.render.LayoutNode;
import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.format.text.StyledItemHelper;
import app.dialog.numbering.FontProvider;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import emo.ebeans.UIConstants;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;

// Hit-testing, bounds lookup and text-index computation for layout nodes.
public final class LayoutUtils {

	/**
	 * Holds the single character U+0640.
	 */
	public static final char[] tatweelChars = new char[] { '\u0640' };

	/**
	 * In direct-render mode this returns the node whose origin lies within 1.0 of the point in
	 * both axes, falling back to the first node. Without direct render it defers to
	 * findNodeAtPoint. It returns null when no container of the resolved kind exists.
	 */
	public static final CellStyle hitTest(TextEditor te, float x, float y) {
		int layoutKind = resolveKind(te, 0);
		Container2 cs = EditorHelper.getNavigationService().lookupContainer(te.getDocument(), layoutKind);
		// The lookup may return a container of another kind, so its index must match before the
		// cast.
		if (cs != null && cs.getIndex() == layoutKind) {
			if (!((PageLayoutView)cs).isDirectRender())
				return findNodeAtPoint(te, x, y);
			LayoutNode dd;
			for (dd = ((PageLayoutView)cs).getFirst(); dd != null; dd = dd.getPrevious())
				if (Math.abs(dd.getY() - y) <= 1.0F && Math.abs(dd.getX() - x) <= 1.0F)
					return (CellStyle)dd;
			if (dd == null)
				return (CellStyle)((PageLayoutView)cs).getFirst();
			return null;
		}
		return null;
	}

	public static int getSlotIndex(TextEditor te, long offset) {
		return getSlotIndexIn(te, offset, false);
	}

	/**
	 * Gives the 1-based position of the node at offset, counted from the first node of its text
	 * run, e.g. 3 when two nodes precede it. The result is 1 when no node is found at offset.
	 * Without a run, counting starts from offset 0.
	 */
	public static int getSlotIndexIn(TextEditor te, long offset, boolean flag) {
		DocumentModel dm = te.getDocument();
		TextRun textRun = dm.getTextRun(offset);
		long startOffset = (textRun != null) ? textRun.getStartPosition(dm) : 0L;
		CellStyle target = getNodeAtOffset(te, offset, flag);
		LayoutNode node = getNodeAtOffset(te, startOffset, false);
		int slot = 1;
		if (target != null)
			while (node != null && node != target) {
				slot++;
				node = node.getPrevious();
			}
		return slot;
	}

	/**
	 * Counts every node from the run's first node for as long as nodes stay in the same run, not
	 * just up to the target. The count is 0 when no node is found at offset.
	 */
	public static int countGroupSlots(TextEditor te, long offset, boolean flag) {
		DocumentModel dm = te.getDocument();
		TextRun textRun = dm.getTextRun(offset);
		long startOffset = (textRun != null) ? textRun.getStartPosition(dm) : 0L;
		CellStyle target = getNodeAtOffset(te, offset, flag);
		LayoutNode node = getNodeAtOffset(te, startOffset, false);
		int count = 0;
		if (target != null)
			while (node != null && dm.getTextRun(node.getStartOffset(dm)) == textRun) {
				count++;
				node = node.getPrevious();
			}
		return count;
	}

	public static int getLevelIndex(long offset, boolean flag, TextEditor te) {
		return getLevelIndexIn(offset, flag, te, resolveKind(te, 0));
	}

	/**
	 * 1-based position among all children. When target is absent it is one past the child count,
	 * and it is 1 without a matching container.
	 */
	public static int getLevelIndexIn(long offset, boolean flag, TextEditor te, int layoutKind) {
		CellStyle target = getNodeAtOffsetIn(te, offset, flag, layoutKind);
		Container2 cs = EditorHelper.getNavigationService().lookupContainer(te.getDocument(), layoutKind);
		if (cs != null && cs.getIndex() == layoutKind) {
			LayoutNode node = ((PageLayoutView)cs).getFirst();
			int index = 1;
			while (node != null) {
				if (node == target)
					return index;
				node = node.getPrevious();
				index++;
			}
			return index;
		}
		return 1;
	}

	public static int getTextIndex(int x, int y, TextEditor te) {
		return getTextIndexIn(x, y, te, resolveKind(te, 0));
	}

	public static int getTextIndexIn(int x, int y, TextEditor te, int layoutKind) {
		Container2 cs = EditorHelper.getNavigationService().lookupContainer(te.getDocument(), layoutKind);
		if (cs != null && cs.getIndex() == layoutKind)
			return hitTestIndex((PageLayoutView)cs, x, y);
		return 1;
	}

	/**
	 * For the two special marker-bit values the bounds come from the point, not the offset.
	 */
	public static Rectangle getCaretBounds(long offset, boolean flag, Rectangle rect, TextEditor te, Point2D.Float pt) {
		if (pt != null) {
			long runType = TextEditUtil.getMarkerBits(offset);
			if (runType == 1152921504606846976L || runType == 2305843009213693952L)
				return getScaledBounds(pt.x, pt.y, rect, te, 1.0F);
		}
		return getItemBounds(offset, flag, rect, te);
	}

	public static Rectangle getItemBounds(long offset, boolean flag, Rectangle rect, TextEditor te) {
		return getItemBoundsIn(offset, flag, rect, te, resolveKind(te, 0));
	}

	/**
	 * rect is filled in place and returned unchanged when te is null, no container matches or no
	 * node is found. Position sums the node, root-view and container origins, and getSpacingBefore
	 * axes 0 and 1 give width and height.
	 */
	public static Rectangle getItemBoundsIn(long offset, boolean flag, Rectangle rect, TextEditor te, int layoutKind) {
		if (te != null) {
			RootView plv = (RootView)te.getView().getContext();
			CellStyle node = getNodeAtOffset(te, offset, flag);
			Container2 cs = EditorHelper.getNavigationService().lookupContainer(te.getDocument(), layoutKind);
			if (cs != null && cs.getIndex() == layoutKind) {
				LayoutNode container = (LayoutNode)cs;
				if (node != null) {
					rect.x = (int)(node.getX() + plv.getX() + container.getX());
					rect.y = (int)(node.getY() + plv.getY() + container.getY());
					rect.width = (int)node.getSpacingBefore((byte)0);
					rect.height = (int)node.getSpacingBefore((byte)1);
				}
			}
		}
		return rect;
	}

	public static Rectangle getSlotBounds(long offset, boolean flag, Rectangle rect, TextEditor te) {
		return getSlotBoundsIn(offset, flag, rect, te, resolveKind(te, 0));
	}

	public static Rectangle getSlotBoundsIn(long offset, boolean flag, Rectangle rect, TextEditor te, int layoutKind) {
		RootView plv = (RootView)te.getView().getContext();
		CellStyle node = getNodeAtOffset(te, offset, flag);
		Container2 cs = EditorHelper.getNavigationService().lookupContainer(te.getDocument(), layoutKind);
		if (cs != null && cs.getIndex() == layoutKind) {
			LayoutNode container = (LayoutNode)cs;
			if (node != null) {
				// In direct render, clipping nodes shift x by their right spacing and other nodes
				// shift y by their left spacing.
				if (((PageLayoutView)cs).isDirectRender()) {
					boolean clipping = ((CellBorder)node).isClipping();
					rect.x = (int)(node.getX() + (clipping ? node.getSpacingRight() : 0.0F) + plv.getX() + container.getX());
					rect.y = (int)(node.getY() + (clipping ? 0.0F : node.getSpacingLeft()) + plv.getY() + container.getY());
				} else {
					rect.x = (int)(node.getX() + plv.getX() + container.getX());
					rect.y = (int)(node.getY() + plv.getY() + container.getY());
				}
				rect.width = (int)node.getSpacingBefore((byte)0);
				rect.height = (int)node.getSpacingBefore((byte)1);
			}
		}
		return rect;
	}

	public static Rectangle getRowBounds(int row, Rectangle rect, TextEditor te) {
		return getRowBoundsIn(row, rect, te, resolveKind(te, 0));
	}

	/**
	 * row is 1-based, and a row of 0 or past the last child leaves rect unchanged.
	 */
	public static Rectangle getRowBoundsIn(int row, Rectangle rect, TextEditor te, int layoutKind) {
		RootView plv = (RootView)te.getView().getContext();
		Container2 cs = EditorHelper.getNavigationService().lookupContainer(te.getDocument(), layoutKind);
		LayoutNode container = (LayoutNode)cs;
		if (cs != null && cs.getIndex() == layoutKind) {
			int i = 1;
			LayoutNode d = container.getFirst();
			while (d != null) {
				if (i == row) {
					rect.x = (int)(d.getX() + plv.getX() + container.getX());
					rect.y = (int)(d.getY() + plv.getY() + container.getY());
					rect.width = (int)d.getSpacingBefore((byte)0);
					rect.height = (int)d.getSpacingBefore((byte)1);
					return rect;
				}
				d = d.getPrevious();
				i++;
			}
		}
		return rect;
	}

	/**
	 * The point is divided by zoom for hit-testing and the result multiplied back, with insets
	 * removed. For example, zoom 2, width 100 and insets 5 and 5 give 180.
	 */
	public static Rectangle getHitBounds(float x, float y, Rectangle rect, TextEditor te, float zoom) {
		RootView plv = (RootView)te.getView().getContext();
		if (rect == null)
			rect = new Rectangle();
		LayoutNode container = plv.getFirst();
		if (container != null) {
			LayoutNode node = findNearestNode((Drawable)container, x / zoom, y / zoom);
			rect.x = (int)((node.getX() + plv.getX() + container.getX()) * zoom);
			rect.y = (int)((node.getY() + plv.getY() + container.getY()) * zoom);
			rect.width = (int)((node.getSpacingBefore((byte)0) - node.getLeftInset() - node.getRightInset()) * zoom);
			rect.height = (int)((node.getSpacingBefore((byte)1) - node.getTopInset() - node.getBottomInset()) * zoom);
		}
		return rect;
	}

	public static final LayoutNode findNearestNode(Drawable root, float x, float y) {
		return (LayoutNode)findNodeOrIndex(root, x, y, true);
	}

	// Returns the child node nearest to the point, or its 1-based index when findIt is false.
	private static final Object findNodeOrIndex(Drawable root, float x, float y, boolean findIt) {
		int index = 1;
		float dx = x - ((LayoutNode)root).getX();
		float dy = y - ((LayoutNode)root).getY();
		float threshold = (((TextEditor)((LayoutNode)root).getComponent()).getLineHeight() / 2);
		LayoutNode node1 = ((LayoutNode)root).getFirst();
		while (node1 != null && !node1.containsPoint(dx, dy)) {
			LayoutNode node2 = node1.getPrevious();
			if (node2 == null)
				break;
			// Bottom of node1 from its spacing values and y, e.g. spacingAfter 50, y 20,
			// spacingBefore 12 gives 50 - 40 + 12 = 22.
			float bottom1 = node1.getSpacingAfter((byte)1) - 2.0F
					* node1.getY() + node1.getSpacingBefore((byte)1);
			float top2 = node2.getY();
			if (top2 > bottom1 && dy <= bottom1 + threshold)
				break;
			node1 = node2;
			index++;
		}
		if (findIt)
			return node1;
		return new Integer(index);
	}

	public static long getOffsetAt(TextEditor te, float x, float y) {
		return getOffsetAtIn(te, x, y, resolveKind(te, 0));
	}

	/**
	 * Returns -1 when no container matches or no node lies under the point.
	 */
	public static long getOffsetAtIn(TextEditor te, float x, float y, int layoutKind) {
		Container2 cs = EditorHelper.getNavigationService().lookupContainer(te.getDocument(), layoutKind);
		if (cs != null && cs.getIndex() == layoutKind) {
			CellStyle node = hitTestNode((PageLayoutView)cs, x, y);
			if (node == null)
				return -1L;
			long lflags = te.getLayoutFlags();
			return node.getOffsetAtPoint(x, y, lflags);
		}
		return -1L;
	}

	public static Rectangle getPointBoundsScaled(Point pt, Rectangle rect, TextEditor te, float scale) {
		if (pt == null)
			return rect;
		return getScaledBounds(pt.x, pt.y, rect, te, scale);
	}

	public static Rectangle getPointBounds(Point pt, Rectangle rect, TextEditor te) {
		if (pt == null)
			return rect;
		return getScaledBounds(pt.x, pt.y, rect, te, 1.0F);
	}

	public static Rectangle getFloatBounds(float x, float y, Rectangle rect, TextEditor te) {
		return getScaledBounds(x, y, rect, te, 1.0F);
	}

	public static Rectangle getScaledBounds(float x, float y, Rectangle rect, TextEditor te, float scale) {
		return getScaledBoundsIn(x, y, rect, te, scale, resolveKind(te, 0));
	}

	/**
	 * Hit-testing happens in unscaled space, e.g. scale 1.5 turns (30, 45) into (20, 30), and the
	 * bounds are scaled back.
	 */
	public static Rectangle getScaledBoundsIn(float x, float y, Rectangle rect, TextEditor te, float scale, int layoutKind) {
		RootView plv = (RootView)te.getView().getContext();
		if (rect == null)
			rect = new Rectangle();
		Container2 cs = EditorHelper.getNavigationService().lookupContainer(te.getDocument(), layoutKind);
		if (cs != null && cs.getIndex() == layoutKind) {
			PageLayoutView container = (PageLayoutView)cs;
			CellStyle node = hitTestNode(container, x / scale, y / scale);
			if (node != null) {
				rect.x = (int)((node.getX() + plv.getX() + container.getX()) * scale);
				rect.y = (int)((node.getY() + plv.getY() + container.getY()) * scale);
				rect.width = (int)(node.getSpacingBefore((byte)0) * scale);
				rect.height = (int)(node.getSpacingBefore((byte)1) * scale);
			}
		}
		return rect;
	}

	public static Rectangle getCellBounds(float x, float y, Rectangle rect, TextEditor te, float scale) {
		return getCellBoundsIn(x, y, rect, te, scale, resolveKind(te, 0));
	}

	public static Rectangle getCellBoundsIn(float x, float y, Rectangle rect, TextEditor te, float scale, int layoutKind) {
		RootView plv = (RootView)te.getView().getContext();
		if (rect == null)
			rect = new Rectangle();
		Container2 cs = EditorHelper.getNavigationService().lookupContainer(te.getDocument(), layoutKind);
		if (cs != null && cs.getIndex() == layoutKind) {
			PageLayoutView container = (PageLayoutView)cs;
			if (!container.isDirectRender())
				return getScaledBounds(x, y, rect, te, scale);
			CellStyle node = hitTestNode(container, x / scale, y / scale);
			if (node != null) {
				boolean clipping = ((CellBorder)node).isClipping();
				rect.x = (int)((node.getX() + (clipping ? node.getSpacingRight() : 0.0F) + plv.getX()
						+ container.getX()) * scale);
				rect.y = (int)((node.getY() + (clipping ? 0.0F : node.getSpacingLeft()) + plv.getY()
						+ container.getY()) * scale);
				rect.width = (int)(node.getSpacingBefore((byte)0) * scale);
				rect.height = (int)(node.getSpacingBefore((byte)1) * scale);
			}
		}
		return rect;
	}

	public static String getCellText(DocumentModel dm, LayoutNode target, long offset) {
		return getCellTextIn(dm, target, offset, false);
	}

	/**
	 * Returns the display text for the character at offset. Any character other than '\002' is
	 * returned as itself. Looking past endOffset yields a space instead of reading beyond the
	 * text.
	 */
	public static String getCellTextIn(DocumentModel dm, LayoutNode target, long offset, boolean flag) {
		char ch = dm.charAt(offset);
		int sflag = 0;
		int eflag = 0;
		long endOffset = dm.getLength(offset) - 1L;
		int type = 0;
		// With flag set, a marker may be wrapped in square brackets
		if (flag) {
			if (offset > 0L) {
				char ch1 = dm.charAt(offset - 1L);
				char ch2 = (offset + 1L < endOffset) ? dm.charAt(offset + 1L) : ' ';
				if (ch1 == '[' && ch2 == ']')
					type = 2;
			}
			if (type == 0 && ch == '[') {
				sflag = 1;
				ch = dm.charAt(offset + 1L);
				if (((offset + 2L < endOffset) ? dm.charAt(offset + 2L) : ' ') == ']')
					eflag = 1;
			}
		}
		if (ch != '\002')
			return String.valueOf(ch);
		long bits = TextEditUtil.getMarkerBits(offset);
		// These two marker-bit values, the same ones tested in getCaretBounds, always give "1".
		if (bits != 1152921504606846976L && bits != 2305843009213693952L) {
			int runType;
			if (flag) {
				if (sflag != 0 && eflag != 0)
					type = 1;
				// Step past the '[' so run and span lookups use the marker itself.
				if (type == 1)
					offset++;
			}
			TextRun textRun = dm.getTextRun(offset);
			AttrStyleManager asm = (AttrStyleManager)dm.getStyleManager();
			CellRef ref = textRun.getCellRef();
			int rowKind = asm.getRowKind(dm.getSpanAt(offset).getCellRef());
			boolean rdcell = (rowKind == 2);
			// Row kind 2 selects run type 104 and the A/B/C styles. Other rows use run type 105
			// and the font attributes.
			if (rdcell) {
				runType = 104;
			} else {
				runType = 105;
			}
			int numberStyle = rdcell ? asm.getStyleA(ref) : asm.getFontIndex(ref);
			int cellOffset = rdcell ? asm.getStyleB(ref) : asm.getFontOffset(ref);
			int cellType = rdcell ? asm.getStyleC(ref) : asm.getFontType(ref);
			// A non-zero number style drops the bracket wrapping.
			if (numberStyle != 0)
				type = 0;
			if (bits == 0L) {
				if (!TextEditUtil.checkRunType(dm, runType, offset)) {
					String num = FontProvider.formatNumber(0 + cellOffset, (byte)numberStyle);
					return (type > 0) ? ("[" + num + "]") : num;
				}
				// The number is counted slots plus the cell offset, e.g. 3 slots with offset 1
				// formats 4.
				int slotCount = countSlots(dm, rdcell ? 3458764513820540928L : 4611686018427387904L, offset, cellType, target);
				String num = FontProvider.formatNumber(slotCount + cellOffset, (byte)numberStyle);
				return (type > 0) ? ("[" + num + "]") : num;
			}
			if (bits == 4611686018427387904L || bits == 3458764513820540928L) {
				int attrIndex = ((RowSpanElement)dm.getRunElement((bits == 4611686018427387904L) ? 105 : 104, TextEditUtil.getRunValueOrdered(offset, bits, dm)))
						.getAttrValue();
				int slotCount = countSlots(dm, bits, dm.getAttrTable().get(attrIndex), cellType, target);
				String num = FontProvider.formatNumber(slotCount + cellOffset, (byte)numberStyle);
				return (type > 0) ? ("[" + num + "]") : num;
			}
			return (type > 0 ? ("[" + "1" + "]") : "1");
		}
		return "1";
	}

	/**
	 * Counts back from ord - 1 down to startValue, dropping entries whose cell is not type one.
	 * For example, ord 5 with startValue 2 starts at 3 and loses one for each of entries 2 to 4
	 * that fails isTypeOne.
	 */
	private static int countSlots(DocumentModel dm, long bits, long target, int cellType, LayoutNode m) {
		int ord = TextEditUtil.getRunValue(dm, target, bits);
		int runType = (bits == 4611686018427387904L) ? 105 : 104;
		AttrStyleManager asm = (AttrStyleManager)dm.getStyleManager();
		int startValue = countSlotsFrom(dm, bits, target, cellType, m);
		int result = ord - startValue;
		for (int i = ord - 1; i >= startValue; i--) {
			int attrRef = ((RowSpanElement)dm.getRunElement(runType, i)).getAttrValue();
			int v = asm.isTypeOne(dm.getSpanAt(dm.getAttrTable()
					.get(attrRef)).getCellRef());
			if (v != 1)
				result--;
		}
		return result;
	}

	/**
	 * cellType 0 restarts at 0. Type 1 counts from the run start, giving 0 when the run starts at
	 * offset 0. Other types count from the nearest matching ancestor row, or from offset 0 when
	 * there is none.
	 */
	private static int countSlotsFrom(DocumentModel dm, long bits, long target, int cellType, LayoutNode m) {
		if (cellType != 0) {
			if (cellType != 1) {
				long startLoc = 0L;
				CellStyle row = findAncestorByType(m);
				if (row != null)
					startLoc = row.getStartOffset(dm);
				return TextEditUtil.getRunValue(dm, startLoc, bits);
			}
			long startLoc = ((RowSpanElement)dm.getTextRun(target)).getStartPosition(dm);
			if (startLoc == 0L)
				return 0;
			return TextEditUtil.getRunValue(dm, startLoc, bits);
		}
		return 0;
	}

	/**
	 * Fills one rectangle per locked type-7 mark that overlaps [start, end), clipped to that
	 * range. It paints nothing when the composite has no ancestor with index 3 or no marks are
	 * found, and it restores the Graphics color at the end.
	 */
	public static void paintSelection(Graphics g, long start, long end, TextEditor te, DocumentModel dm, LayoutNode composite, float xoff, float yoff, float zoom) {
		Rectangle rect = new Rectangle(0, 0, 0, 0);
		float tableLeft = composite.getSpacingAfter((byte)0);
		float tableTop = composite.getSpacingAfter((byte)1) + UIConstants.DPIAdjust(1);
		LayoutNode cell;
		for (cell = composite.getParent(); cell != null && cell.getIndex() != 3; cell = cell.getParent()) {}
		if (cell == null)
			return;
		ShapeElement[] shapes = ((MarkManager)dm.getManager(0)).getMarksIntersecting(start, end);
		if (shapes == null || shapes.length <= 0)
			return;
		ArrayList list = new ArrayList();
		for (int i = 0; i < shapes.length; i++) {
			if (shapes[i].getShapeType() == 7)
				list.add(shapes[i]);
		}
		ShapeElement[] elements = (ShapeElement[])list
				.toArray(new ShapeElement[0]);
		if (elements == null || elements.length <= 0)
			return;
		byte tableType = 2;
		if (cell != null)
			tableType = (byte)cell.getDirection();
		rect.x = (int)((tableLeft + xoff) * zoom);
		rect.y = (int)((tableTop + yoff) * zoom);
		// Table types 2 and 3 lay selections out horizontally, with x and width taken from the
		// edges. Other types are vertical, with y and height taken from the edges.
		if (tableType != 2 && tableType != 3) {
			if (tableType == 1) {
				rect.width = (int)((composite.getSpacingBefore((byte)0) + tableLeft + xoff) * zoom)
						- (int)((tableLeft + xoff) * zoom + composite.getLeftInset() * zoom);
			} else {
				rect.width = (int)((composite.getSpacingBefore((byte)0) + tableLeft + xoff) * zoom)
						- (int)((tableLeft + xoff) * zoom + composite.getRightInset() * zoom);
			}
		} else {
			rect.height = (int)((composite.getSpacingBefore((byte)1) + tableTop + yoff) * zoom)
					- (int)((tableTop + yoff) * zoom + composite.getTopInset() * zoom);
		}
		Color r = g.getColor();
		int slotJustify = EditorHelper.getCellAlignment(dm);
		// Alignments other than 0, 1 and 3 use the yellow default fill instead of grey.
		boolean slotRTL = (slotJustify != 0 && slotJustify != 1 && slotJustify != 3);
		Color clr = Color.LIGHT_GRAY;
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] != null && LockedTextHelper.isLockedElement(dm, elements[i])) {
				boolean bUseDefault = true;
				Bounds leftEdge = null;
				Bounds rightEdge = null;
				long locStart = elements[i].readStart(dm);
				long locEnd = elements[i].readEnd(dm);
				int lflag = SelectionUtil.classifyFlags(locStart);
				// Marks starting at a location classified as 3 or 4 are not painted.
				if (lflag == 3 || lflag == 4)
					continue;
				bUseDefault = LockedTextHelper.isLockedFlag(dm, elements[i]);
				Color clrorg = new Color(LockedTextHelper.getColor(elements[i]));
				g.setColor(bUseDefault ? (slotRTL ? new Color(255, 255, 153)
						: new Color(233, 233, 233)) : clrorg);
				// locEnd is exclusive, so a mark ending exactly at start or beginning at end is
				// skipped.
				if (locEnd - 1L < start || locStart >= end)
					continue;
				locStart = Math.max(locStart, start);
				locEnd = Math.min(locEnd, end);
				leftEdge = composite.splitAt(locStart, false, DrawObjectFactory.defaultInstance());
				rightEdge = composite.splitAt(locEnd, true, DrawObjectFactory.defaultInstance());
				LayoutNode right = composite.getLast();
				if (right != null && right instanceof app.core.model.render.CellRef && right.getEndOffset(dm) == locEnd)
					if (tableType == 2) {
						rightEdge.x = rightEdge.x;
						if (rightEdge.x > cell.getRightEdge())
							rightEdge.x = cell.getRightEdge();
					} else if (tableType == 3) {
						rightEdge.x = rightEdge.x;
					} else if (tableType == 1) {
						rightEdge.y = rightEdge.y;
						if (rightEdge.y > cell.getBottomEdge())
							rightEdge.y = cell.getBottomEdge();
					} else if (tableType == 0) {
						rightEdge.y = rightEdge.y;
					}
				// Edges are swapped when they come out reversed, except for a single-character
				// mark where locStart + 1 equals locEnd.
				if (tableType != 2 && tableType != 3) {
					if (leftEdge.y > rightEdge.y && locStart + 1L != locEnd) {
						Bounds c = leftEdge;
						leftEdge = rightEdge;
						rightEdge = c;
					}
				} else if (leftEdge.x > rightEdge.x && locStart + 1L != locEnd) {
					Bounds c = leftEdge;
					leftEdge = rightEdge;
					rightEdge = c;
				}
				if (tableType != 2 && tableType != 3) {
					if (tableType == 1) {
						rect.x = (int)(rect.x + composite.getLeftInset() * zoom);
						rect.y = (int)((leftEdge.y + yoff) * zoom);
						rect.height = (int)((rightEdge.y + yoff) * zoom) - rect.y;
					} else {
						rect.y = (int)((leftEdge.y + yoff) * zoom);
						rect.height = (int)((rightEdge.y + yoff) * zoom) - rect.y;
					}
				} else {
					rect.x = (int)((leftEdge.x + xoff) * zoom);
					rect.width = (int)((rightEdge.x + xoff) * zoom + 0.5F) - rect.x;
				}
				// Both split results are reset after use and must not be read again.
				leftEdge.resetAndUpdate();
				leftEdge = null;
				rightEdge.resetAndUpdate();
				rightEdge = null;
				// With a styled item at start, the height shrinks to 80% and y moves down by 20%
				// of the new height, e.g. 50 becomes 40 and y grows by 8.
				if (StyledItemHelper.hasStyledItemAt(dm, start)) {
					rect.height = (int)(rect.height * 0.8F);
					rect.y = (int)(rect.y + rect.height * 0.2F);
				}
				g.fillRect(rect.x, rect.y, rect.width, rect.height);
			}
		}
		g.setColor(r);
	}
}
