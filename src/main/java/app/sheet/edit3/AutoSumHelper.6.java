package app.sheet.edit3;

import emo.doors.CellRange;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.draw.CellStyle;
import app.chart.style2.LineWidthManager;
import app.layout.model.doc.DocumentModel;
import app.layout.model.tree.LayoutNode;
import app.layout.pagestate.PageStateExtended;
import app.layout.pagestate.TextFlowEditor;
import app.layout.view.select.SelectionInfo;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.flow.GeometryUtil;
import app.layout.flow.LayoutRow;
import app.layout.flow.TextFrame;
import app.border2.BorderHelper;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.table.util.TableViewUtil;
import app.word.edit.field.FieldItem;
import app.word.edit.field.FieldManager;
import app.word.edit.field.FieldRegistry;
import app.editor.input.CaretPainter;
import app.word.view.ViewOptions;
import java.awt.geom.Point2D;
import java.util.ArrayList;

public class AutoSumHelper {

	public static long[] getHitRange(TextEditor te, int pos, Point2D.Float p, SelectionInfo info) {
		ShapeNode frame = info.getShapeNode();
		DocumentModel model = te.getDocumentModel();
		if (pos == 27 || pos == 28 || pos == 65) {
			if (!frame.getOptions().isValid()) {
				return null;
			}
			
			long off = frame.getStart();
			long end = frame.getEnd();
			long[] range = new long[]{off, end};
			return range;
		}
		
		long off = GeometryUtil.getNextId();
		TextFlowEditor editor = GeometryUtil.getFrameAt(te, p.x, p.y);
		ShapeNode f = editor.getFrame();
		switch(pos){
		case 26:
			if (!f.getOptions().isValid()) {
				return null;
			}
			
			PageLayout layout = f.getPageLayoutAt(off, model);
			return new long[] { layout.getStart(), layout.getEnd() };
			
		case 25:
			info.setCurrentEditor(editor);
			if (!f.getOptions().isValid()) {
				return null;
			}
			
			ContainerNode container = f.getContainerAt(off, te.getDocumentModel());
			return new long[] { container.getStart(), container.getEnd() };
			
		case 24:
			info.setCurrentEditor(editor);
			if (!f.getOptions().isValid()) {
				return null;
			}
			
			if (f.getOwner() != null) {
				ShapeNode outer = (ShapeNode) f.getOwner();
				if (outer.getContainerAt(f.getStart(), model).getIndex() == 0) {
					LayoutNode root = TableViewUtil.getLayoutNode(outer, te);
					LayoutNode node = null;
					if (root != null) {
						node = root.findNode(f.getStart());
					}
					
					if (node == null && root != null) {
						long start = f.getStart();
						// Linear fallback when findNode misses: scans the root's children for the
						// first one holding the frame start, leaving node null if none does.
						for (node = root.getFirstChild(); node != null && !node.contains(start, false); node = node.getNextSibling()) {
						}
					}
					
					// Treat the frame as lying on the same row as the editor only when their tops
					// differ by under 2 units, to absorb rounding in float layout.
					if (node != null && Math.abs(node.getTop() - editor.getTop()) < 2.0F) {
						if (te.getMultiSelection() == null) {
							long caret = te.getCaretPainter().getPosition();
							if (!f.containsPosition(caret)) {
								ShapeNode table = TableHelper.findTableAt(caret, model);
								if (table != null && table.containsPosition(f.getStart()) && table.containsPosition(f.getEnd())) {
									f = getShapeNode(root, f, caret, info);
								}
							}
						} else {
							// Selection ranges come as start/end pairs; without a multi-range list
							// the single selection is used as one pair.
							long[] ranges = ((CaretPainter) te.getCaretPainter()).getRanges();
							if (ranges == null) {
								ranges = new long[] { te.getSelectionStart(), te.getSelectionEnd() };
							}
							
							// startTables and endTables are shared one-slot arrays that
							// getRangeRelation fills; they are created once and reused on later
							// calls.
							if (BorderResolver.startTables == null) {
								BorderResolver.startTables = new ShapeNode[1];
								BorderResolver.endTables = new ShapeNode[1];
							}
							
							// how the selection lies relative to the tables it touches
							switch (BorderResolver.getRangeRelation(model, null, BorderResolver.startTables,
									BorderResolver.endTables, ranges[0], ranges[ranges.length - 1] - 1L)) {
							case 0:
								if (!f.containsPosition(ranges[0])) {
									ShapeNode table = TableHelper.findTableAt(ranges[0], model);
									if (table != null && table.containsPosition(f.getStart()) && table.containsPosition(f.getEnd())) {
										f = getShapeNode(root, f, ranges[0], info);
									}
								}
								break;
							case 1: {
								if (f.containsPosition(ranges[0]) && f.containsPosition(ranges[ranges.length - 1])) {
									break;
								}
								
								// Range ends are exclusive, so the last position inside the
								// selection is the final end minus one.
								ShapeNode table = TableHelper.findTableAt(ranges[ranges.length - 1] - 1L, model);
								if (table.containsPosition(f.getStart()) && table.containsPosition(f.getEnd())) {
									f = getShapeNode(root, f, ranges[ranges.length - 1] - 1L, info);
								}
								break;
							}
							case 2:
							case 4: {
								if (f.containsPosition(ranges[0]) && f.containsPosition(ranges[ranges.length - 1])) {
									break;
								}
								
								ShapeNode table = TableHelper.findTableAt(ranges[0], model);
								if (table.containsPosition(f.getStart()) && table.containsPosition(f.getEnd())) {
									f = getShapeNode(root, f, ranges[0], info);
								}
								break;
							}
							case 3: {
								if (f.containsPosition(ranges[0]) && f.containsPosition(ranges[ranges.length - 1])) {
									break;
								}
								
								ShapeNode table1 = TableHelper.findTableAt(ranges[0], model);
								ShapeNode table2 = TableHelper.findTableAt(ranges[ranges.length - 1] - 1L, model);
								// When both ends fall in the same table, only that table is tried,
								// anchored at the selection start.
								if (table1 == table2) {
									if (table1.containsPosition(f.getStart()) && table1.containsPosition(f.getEnd())) {
										f = getShapeNode(root, f, ranges[0], info);
									}
									break;
								}
								
								// Otherwise the start table is tried first and wins; the end table
								// is tried only if the frame is not inside the start table.
								if (table1.containsPosition(f.getStart()) && table1.containsPosition(f.getEnd())) {
									f = getShapeNode(root, f, ranges[0], info);
									break;
								}
								
								if (table2.containsPosition(f.getStart()) && table2.containsPosition(f.getEnd())) {
									f = getShapeNode(root, f, ranges[ranges.length - 1] - 1L, info);
								}
								break;
							}
							default:
								break;
							}
						}
					}
				}
			}
			
			FieldManager fields = FieldRegistry.getFieldManager(model);
			// A missing field manager means no field can cover the position.
			FieldItem field = fields == null ? null : fields.findField(off, false);
			boolean editMode = ViewOptions.isEditMode(te.getContext());
			if (field != null && field.isBlock() && !editMode) {
				// Outside edit mode a block field selects only its contents: its first and last
				// offsets are trimmed by one each, so a field spanning 10..20 yields 11..19.
				return new long[] { field.getStartOffset(model) + 1L, field.getEndOffset(model) - 1L };
			}
			
			PageLayout cell = f.getPageLayoutAt(off, te.getDocumentModel());
			// The hit range widens to every cell in the columns spanned by the cell under the
			// position.
			return BorderResolver.getColumnSpan(cell.getRange().getStartColumn(), cell.getRange().getEndColumn(), f);
		}
		
		return null;
	}

	// Walks up from ref until it holds fpos; gives up as soon as a row passed on the way does not start at index 0.
	private static ShapeNode getShapeNode(LayoutNode ref, ShapeNode frame, long fpos, SelectionInfo info) {
		boolean found = true;
		// Each pass climbs two levels to the row and then one more in the loop update, so ref
		// moves up three levels per iteration.
		for (; !ref.contains(fpos, false); ref = ref.getParent()) {
			ref = ref.getParent().getParent();
			// Only rows whose first cell has index 0 are climbed through; the first other row
			// stops the walk and the original frame is kept.
			if (((LayoutRow) ref).getFirstCell().getIndex() != 0) {
				found = false;
				break;
			}
		}
		
		if (found) {
			((EditorSelection) info).setCurrentEditor((TextFlowEditor) ref);
			return ((EditorSelection) info).getCurrentEditor().getFrame();
		}
		
		return frame;
	}

	protected static void getColumnRange(TextEditor te, ShapeNode frame, int m, int n, long[] range) {
		ContainerNode sp = frame.getContainer(m);
		ContainerNode ep = frame.getContainer(n);
		
		range[0] = sp.getStart();
		range[1] = ep.getEnd();
	}

	protected static PageLayout getSelectionColumn(TextEditor te, ShapeNode frame) {
		long fpos1 = te.getSelectionStart();
		long fpos2 = te.getSelectionEnd();
		// A single column is reported only when the selection starts inside the frame and exactly
		// matches that layout's bounds.
		if (frame.containsPosition(fpos1)) {
			DocumentModel model = frame.getModel();
			PageLayout layout = frame.getPageLayoutAt(fpos1, model);
			if (layout.getStart() == fpos1 && layout.getEnd() == fpos2) {
				return layout;
			}
		}
		
		return null;
	}

	protected static PageLayout[] getSelectionCells(TextEditor te, ShapeNode frame, int level) {
		PageLayout[] cells = null;
		long[] ranges = ((CaretPainter)te.getCaretPainter()).getRanges();
		// Without at least one start/end pair from the caret painter, the plain selection is used,
		// and only if either end lies inside the frame.
		if (ranges == null || ranges.length < 2) {
			long fpos1 = te.getSelectionStart();
			long fpos2 = te.getSelectionEnd();
			if (frame.containsPosition(fpos1) || frame.containsPosition(fpos2)) {
				ranges = new long[] { fpos1, fpos2 };
			} else {
				return null;
			}
		}
		
		if (ranges != null && ranges.length >= 2) {
			ArrayList<PageLayout> cells2 = new ArrayList<PageLayout>();
			int rows = frame.getRowCount();
			for (int i = 0; i < rows; ++i) {
				PageLayout layout = frame.getCellAt(i, level);
				PageLayout ref = layout;
				if (layout != null) {
					// An unlocked cell is replaced by its parent before its bounds are tested.
					if (!layout.isLocked()) {
						layout = layout.getParent();
					}
					
					long off = layout.getStart();
					long range = layout.getEnd();
					// The cell counts as selected only if its first and last positions both fall
					// within the ranges; the end is exclusive, hence the minus one.
					if (inRanges(off, ranges) && inRanges(range - 1L, ranges)) {
						CellRange range2 = layout.getRange();
						// Only the row where a spanning cell starts and whose span ends at this
						// level is taken, so a merged block is added once.
						if (range2.getEndColumn() == level && range2.getStartRow() == i) {
							if (!layout.isVisible()) {
								ref = layout.getNext();
								if (ref != null && ref.isLocked()) {
									cells2.add(ref);
								}
							} else {
								int cell2 = range2.getEndRow();
								for (int j = range2.getStartRow(); j <= cell2; ++j) {
									ref = frame.getCellAt(j, level + 1);
									if (ref != null && ref.isLocked()) {
										cells2.add(ref);
									}
								}
								// Rows covered by the span were handled in the inner loop; jumping
								// to its end row skips them, and the loop increment moves past it.
								i = cell2;
							}
						}
					} else if (!layout.isVisible()) {
						ref = ref.getNext();
						if (ref != null && ref.isLocked() && inRanges(ref.getStart(), ranges) && inRanges(ref.getEnd() - 1L, ranges)) {
							cells2.add(ref);
						}
					} else {
						int cell2 = layout.getRange().getEndRow();
						for (int j = layout.getRange().getStartRow(); j <= cell2; ++j) {
							ref = frame.getCellAt(j, level + 1);
							if (ref != null && ref.isLocked() && inRanges(ref.getStart(), ranges)
									&& inRanges(ref.getEnd() - 1L, ranges)) {
								cells2.add(ref);
							}
						}
						i = cell2;
					}
				}
			}
			
			// An empty result is returned as null rather than a zero-length array.
			if (cells2.size() == 0) {
				return null;
			}
			
			PageLayout[] cells3 = new PageLayout[cells2.size()];
			cells = cells2.toArray(cells3);
		}
		
		return cells;
	}

	public static PageLayout[] getColumnCells(TextEditor editor, TextFrame tframe, PageLayout layout, float wadj,
			boolean[] noteFlag) {
		ShapeNode frame = tframe.getFrame();
		PageLayout[] cells = null;
		long[] ranges = ((CaretPainter)editor.getCaretPainter()).getRanges();
		if (ranges == null || ranges.length < 2) {
			long fpos1 = editor.getSelectionStart();
			long fpos2 = editor.getSelectionEnd();
			if (frame.containsPosition(fpos1) || frame.containsPosition(fpos2)) {
				ranges = new long[] { fpos1, fpos2 };
			} else {
				return null;
			}
		}
		
		int level = layout.getRange().getStartColumn();
		// A width change that shrinks is refused outright when the caller's flag is already set;
		// otherwise the table's enabled option decides.
		boolean valid = noteFlag[0] && wadj < 0.0F ? false : frame.getOptions().isEnabled();
		// noteFlag is in/out: it is read above, then reset, and set again only when a space check
		// fails.
		noteFlag[0] = false;
		// Space is checked only when the frame is not tight.
		boolean check = valid && !tframe.isTight();
		if (ranges != null && ranges.length >= 2) {
			ArrayList<PageLayout> cells2 = new ArrayList<PageLayout>();
			int range1 = frame.getPageLayoutAt(ranges[0], editor.getDocumentModel()).getRange().getStartRow();
			int range2 = frame.getPageLayoutAt(ranges[ranges.length - 1] - 1L, editor.getDocumentModel()).getRange().getEndRow();
			
			for (int i = range1; i <= range2; ++i) {
				PageLayout cell = frame.getCellAt(i, level);
				if (cell != null && cell.isLocked() && cell.getRange().getStartColumn() == level) {
					// Shrinking checks the cell itself unless it is merged; growing checks the
					// preceding cell, which then loses width.
					if (valid && check && (wadj < 0.0F && !cell.isMerged() || wadj > 0.0F && cell.getPrevious() != null)) {
						valid = isSpaceAvailable(tframe, wadj > 0.0F ? cell.getPrevious() : cell, wadj);
						// Once a check fails, valid stays false and no further cells are checked,
						// but cells keep being collected.
						noteFlag[0] = valid ? false : true;
					}
					
					cells2.add(cell);
				}
			}
			
			if (cells2.size() == 0) {
				return null;
			}
			
			PageLayout[] cells3 = new PageLayout[cells2.size()];
			cells = cells2.toArray(cells3);
		}
		
		return cells;
	}

	public static PageLayout[] getSpanCells(TextEditor editor, TextFrame tframe, PageLayout layout, float wadj,
			boolean[] noteFlag) {
		ShapeNode frame = tframe.getFrame();
		// Each returned range start maps to one cell, so the output array has as many entries as
		// there are ranges.
		long[] ranges = GeometryUtil.getRangesOf(tframe, layout.getStart(), false);
		if (ranges != null && ranges.length > 0) {
			DocumentModel model = editor.getDocumentModel();
			int count = ranges.length;
			PageLayout[] cells = new PageLayout[count];
			
			for (int i = 0; i < count; ++i) {
				cells[i] = frame.getPageLayoutAt(ranges[i], model);
			}
			
			boolean valid = noteFlag[0] && wadj < 0.0F ? false : frame.getOptions().isEnabled();
			noteFlag[0] = false;
			boolean check = valid && !tframe.isTight();
			int range1 = frame.getPageLayoutAt(ranges[0], editor.getDocumentModel()).getRange().getStartRow();
			int range2 = frame.getPageLayoutAt(ranges[count - 1], editor.getDocumentModel()).getRange().getEndRow();
			
			for (int i = range1; i <= range2; ++i) {
				// The same layout is checked on every row pass, so after the first check the
				// result cannot change; only the first failure sets the flag.
				if (valid && check && (wadj < 0.0F || wadj > 0.0F && layout.getPrevious() != null)) {
					valid = isSpaceAvailable(tframe, wadj > 0.0F ? layout.getPrevious() : layout, wadj);
					noteFlag[0] = valid ? false : true;
				}
			}
			
			return cells;
		}
		
		return null;
	}

	public static boolean isSpaceAvailable(TextFrame tframe, PageLayout layout, float change) {
		PageStateExtended state = tframe.getRenderParams().getStateAt(layout.getStart());
		if (state != null && !state.isLaidOut()
				&& state.getWidth() - Math.abs(change) < GeometryUtil.getMinWidth(state)) {
			return false;
		}
		
		return true;
	}

	// Bit mask of the border positions that already carry the current line style and width.
	public static int getBorderFlags(TextEditor te) {
		// Zero means no border positions match, including when the editor is not an auto-sum
		// target, the selection lies outside a table or there is no context.
		if (!isAutoSumTarget(te, null)) {
			return 0;
		}
		
		boolean whole = te.isWholeSelection();
		long[] range = BorderResolver.getSelectionRanges(te);
		DocumentModel model = te.getDocumentModel();
		ShapeNode frame = TableHelper.getTableAt(range[0], model);
		if (frame == null) {
			return 0;
		}
		
		AppContext2 ctx = te.getContext();
		if (ctx == null) {
			return 0;
		}
		
		if (whole) {
			range = BorderHelper.getSelectionRangesWithFlag(te, true);
		} else if (!BorderResolver.isSameObjectAt(model, range[0], range[range.length - 1])) {
			range = BorderHelper.getSelectionRangesFallback(te);
		}
		
		ShapeNode sn = frame;
		if (BorderResolver.isSameObjectAt(model, range[0], range[range.length - 1])) {
			sn = BorderHelper.getTableByRanges(model, range);
		}
		
		// Display modes 1 and 3 read the selected width and position; other modes read the active
		// width and table index.
		boolean zmode = ctx.displayMode == 1 || ctx.displayMode == 3;
		CellStyle defaultStyle = sn.getOptions().getDefaultStyle();
		// An empty range is widened to one position so the end-minus-one lookups still land on the
		// start cell.
		range[1] = range[0] == range[1] ? range[1] + 1 : range[1];
		float width = zmode ? LineWidthManager.getInstance().getWidth()
				: LineWidthManager.getInstance().getActiveWidth();
		int style1 = zmode ? LineWidthManager.getInstance().getSelectedPosition()
				: LineWidthManager.getInstance().getActiveTableIndex();
		// A missing style (-1) becomes -2, which ends the check with no flags.
		style1 = style1 == -1 ? -2 : style1;
		if (style1 == -2) {
			return 0;
		}
		
		boolean left = hasUniformLeftBorder(model, sn, range, style1, width, defaultStyle);
		boolean right = hasUniformRightBorder(model, sn, range, style1, width, defaultStyle);
		boolean top = hasUniformTopBorder(model, sn, range, style1, width, defaultStyle);
		boolean bottom = hasUniformBottomBorder(model, sn, range, style1, width, defaultStyle);
		boolean single = checkCellsUniform(model, sn, range, style1, width, defaultStyle);
		boolean ext = checkCellsAligned(model, sn, range, style1, width, defaultStyle);
		int mergeFlag = getSharedBorderState(model, sn, range, style1, width, defaultStyle);
		int alignFlag = getAlignmentState(model, sn, range, style1, width, defaultStyle);
		boolean outR = false;
		boolean inverse = false;
		// Both shared-border states use 2 as undecided; each is then resolved from the other, so
		// mergeFlag 2 with alignFlag 1 gives outR true.
		switch (mergeFlag) {
		case 0:
			outR = false;
			break;
		case 1:
			outR = true;
			break;
		case 2:
			outR = alignFlag == 1;
			break;
		}
		
		switch (alignFlag) {
		case 0:
			inverse = false;
			break;
		case 1:
			inverse = true;
			break;
		case 2:
			inverse = mergeFlag == 1;
			break;
		}
		
		int flags = 0;
		// Bit 1 is all four outer sides; bit 2 adds both inner states on top of that.
		if (left && right && top && bottom) {
			flags |= 1;
		}
		
		if (left && right && top && bottom && outR && inverse) {
			flags |= 2;
		}
		
		if (left) {
			flags |= 4;
		}
		
		if (top) {
			flags |= 8;
		}
		
		if (outR) {
			flags |= 16;
		}
		
		if (single) {
			flags |= 32;
		}
		
		if (outR && inverse) {
			flags |= 64;
		}
		
		if (right) {
			flags |= 128;
		}
		
		if (bottom) {
			flags |= 256;
		}
		
		if (inverse) {
			flags |= 512;
		}
		
		if (ext) {
			flags |= 1024;
		}
		
		return flags;
	}

	private static boolean hasUniformLeftBorder(DocumentModel model, ShapeNode frame, long[] range, int style1,
			float width, CellStyle defaultStyle) {
		PageLayout cell = frame.getPageLayoutAt(range[0], model);
		if (cell == null) {
			return false;
		}
		
		PageLayout cell2 = frame.getPageLayoutAt(range[1] - 1, model);
		if (cell2 == null) {
			return false;
		}
		
		int s = cell.getIndex();
		int end = cell2.getIndex();
		// A merged end cell is excluded by stopping one index earlier.
		if (cell2.isMerged()) {
			--end;
		}
		
		int axis = cell.getContainer().getIndex();
		int f = s;
		
		for (int l = end; f <= l; ++f) {
			PageLayout temp = frame.getLayoutAt(axis, f);
			if (temp == null) {
				return false;
			}
			
			if (!temp.isHidden()) {
				CellStyle style = temp.getCellFormat().getStyleData();
				int style2 = style.leftStyle;
				float width2 = style.leftWidth;
				if (style2 == -1) {
					boolean left = temp.getContainer().getIndex() == 0;
					// An unset left style falls back to the table default on the first container,
					// and to the shared inner default elsewhere.
					style2 = left ? defaultStyle.leftStyle : defaultStyle.defaultStyleA;
					width2 = left ? defaultStyle.leftWidth : defaultStyle.defaultWidthA;
				}
				
				if (style2 != style1 || width2 != width) {
					return false;
				}
			}
		}
		
		return true;
	}

	private static boolean hasUniformTopBorder(DocumentModel model, ShapeNode frame, long[] range, int style1,
			float width, CellStyle defaultStyle) {
		int k = range.length;
		
		for (int i = 0; i < k; i += 2) {
			PageLayout cell1 = frame.getPageLayoutAt(range[i], model);
			if (cell1 == null) {
				return false;
			}
			
			if (!cell1.isHidden() && !cell1.isMerged()) {
				CellStyle style = cell1.getCellFormat().getStyleData();
				int style2 = style.topStyle;
				float width2 = style.topWidth;
				if (style2 == -1) {
					boolean top = cell1.getIndex() == 0;
					style2 = top ? defaultStyle.topStyle : defaultStyle.defaultStyleB;
					width2 = top ? defaultStyle.topWidth : defaultStyle.defaultWidthB;
				}
				
				if (style2 != style1 || width2 != width) {
					return false;
				}
			}
		}
		
		return true;
	}

	private static boolean hasUniformRightBorder(DocumentModel model, ShapeNode frame, long[] range, int style1,
			float width, CellStyle defaultStyle) {
		int k = range.length;
		PageLayout cell1 = frame.getPageLayoutAt(range[k - 2], model);
		if (cell1 == null) {
			return false;
		}
		
		PageLayout cell2 = frame.getPageLayoutAt(range[k - 1] - 1, model);
		if (cell2 == null) {
			return false;
		}
		
		int s = cell1.getIndex();
		int end = cell2.getIndex();
		if (cell2.isMerged()) {
			--end;
		}
		
		int axis = cell1.getContainer().getIndex();
		int f = s;
		
		for (int l = end; f <= l; ++f) {
			PageLayout temp = frame.getLayoutAt(axis, f);
			if (temp == null) {
				return false;
			}
			
			if (!temp.isHidden()) {
				CellStyle style = temp.getCellFormat().getStyleData();
				int style3 = style.bottomStyle;
				float width2 = style.bottomWidth;
				if (style3 == -1) {
					// An unset bottom on the last container takes the table's bottom default;
					// others take the inner default.
					boolean last = temp.getContainer().getIndex() == frame.getCount() - 1;
					style3 = last ? defaultStyle.bottomStyle : defaultStyle.defaultStyleA;
					width2 = last ? defaultStyle.bottomWidth : defaultStyle.defaultWidthA;
				}
				
				if (style3 != style1 || width2 != width) {
					return false;
				}
			}
		}
		
		return true;
	}

	private static boolean hasUniformBottomBorder(DocumentModel model, ShapeNode frame, long[] range, int style1,
			float width, CellStyle defaultStyle) {
		int k = range.length;
		
		for (int i = 1; i < k; i += 2) {
			PageLayout cell1 = frame.getPageLayoutAt(range[i] - 1, model);
			if (cell1 == null) {
				return false;
			}
			
			if (!cell1.isHidden()) {
				if (cell1.isMerged()) {
					cell1 = cell1.getPrevious();
				}
				
				CellStyle style = cell1.getCellFormat().getStyleData();
				int style2 = style.rightStyle;
				float width2 = style.rightWidth;
				if (style2 == -1) {
					// The last cell sits at count minus 2, so the index compared is the one before
					// the final entry of the container.
					boolean last = cell1.getIndex() == cell1.getContainer().getCount() - 2;
					style2 = last ? defaultStyle.rightStyle : defaultStyle.defaultStyleB;
					width2 = last ? defaultStyle.rightWidth : defaultStyle.defaultWidthB;
				}
				
				if (style2 != style1 || width2 != width) {
					return false;
				}
			}
		}
		
		return true;
	}

	private static int getSharedBorderState(DocumentModel model, ShapeNode frame, long[] range, int style1, float width,
			CellStyle defaultStyle) {
		int k = range.length;
		// A single start/end pair has no inner borders between ranges, so the state is undecided
		// (2).
		if (k == 2) {
			return 2;
		} else {
			// First pass compares the bottom borders of every range except the last; the second
			// compares the left borders of every range but the first.
			for (int i = 0; i < k - 2; i += 2) {
				PageLayout cell1 = frame.getPageLayoutAt(range[i], model);
				if (cell1 == null) {
					return 0;
				}
				
				PageLayout cell2 = frame.getPageLayoutAt(range[i + 1] - 1, model);
				if (cell2 == null) {
					return 0;
				}
				
				int axis = cell1.getContainer().getIndex();
				int s = cell1.getIndex();
				int end = cell2.getIndex();
				if (cell2.isMerged()) {
					--end;
				}
				
				int j;
				for (j = s; j <= end; ++j) {
					PageLayout temp = frame.getLayoutAt(axis, j);
					if (temp == null) {
						return 0;
					}
					
					if (!temp.isHidden()) {
						CellStyle style = temp.getCellFormat().getStyleData();
						int style2 = style.bottomStyle;
						float width2 = style.bottomWidth;
						if (style2 == -1) {
							style2 = defaultStyle.defaultStyleA;
							width2 = defaultStyle.defaultWidthA;
						}
						
						if (style2 != style1 || width2 != width) {
							return 0;
						}
					}
				}
			}
			
			for (int i = 2; i < k; i += 2) {
				PageLayout cell1 = frame.getPageLayoutAt(range[i], model);
				if (cell1 == null) {
					return 0;
				}
				
				PageLayout cell2 = frame.getPageLayoutAt(range[i + 1] - 1, model);
				if (cell2 == null) {
					return 0;
				}
				
				int axis = cell1.getContainer().getIndex();
				int s = cell1.getIndex();
				int end = cell2.getIndex();
				if (cell2.isMerged()) {
					--end;
				}
				
				int j;
				for (j = s; j <= end; ++j) {
					PageLayout temp = frame.getLayoutAt(axis, j);
					if (temp == null) {
						return 0;
					}
					
					if (!temp.isHidden()) {
						CellStyle style = temp.getCellFormat().getStyleData();
						int style2 = style.leftStyle;
						float width2 = style.leftWidth;
						if (style2 == -1) {
							style2 = defaultStyle.defaultStyleA;
							width2 = defaultStyle.defaultWidthA;
						}
						
						if (style2 != style1 || width2 != width) {
							return 0;
						}
					}
				}
			}
			
			// One means every inner border between ranges matches the current style and width.
			return 1;
		}
	}
}
