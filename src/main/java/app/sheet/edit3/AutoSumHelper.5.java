package app.sheet.edit3;

import game.commonkit.CellAttributes3;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;

import app.commands.ActionCommand;
import app.sheet.edit4.RangeEditor;
import app.doc.util.TextEditor;
import app.border2.BorderHelper;
import app.border2.BorderResolver;
import app.border2.CalcContext;
import app.border2.TableHelper;
import app.editor.attr.Dispatch;
import app.editor.input.CaretPainter;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.editor.layout.TextFrame;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.page.select.SelectionInfo;
import app.layout.model.doc.DocumentModel;
import app.chart.style2.ShapeStyle;

import java.awt.Color;

/**
 * Static helpers for table selections, offset ranges and cell attributes.
 *
 * Ranges are passed as arrays of character offsets, usually as start/end pairs.
 */
public class AutoSumHelper {

	/**
	 * Follows the tables from each range start to its range end and returns whether
	 * more than one table step was needed in total.
	 */
	public static boolean isMultiRange(TextEditor te, long[] ranges) {

		DocumentModel doc = te.getDocument();
		ShapeNode table = TableHelper.getTableAt(ranges[2], doc);
		if (table == null) {
			return false;
		}
		int r = 0;
		// Table steps from the first range's start up to the offset in ranges[3] are counted; any
		// gap with no table ends the check with false.
		while (table.getEnd() != ranges[3]) {
			table = TableHelper.getTableAt(table.getEnd(), doc);
			if (table == null) {
				return false;
			}
			r++;
		}
		int f = (int) ranges[0];
		// Ranges after the first pair are walked in pairs starting at index 2; ranges[0] is read
		// as a count, so a count of 2 or less skips this loop.
		for (int t = 2; t < f; t += 2) {
			table = TableHelper.getTableAt(ranges[t], doc);
			if (table == null) {
				return false;
			}
			while (table.getEnd() != ranges[t + 1]) {
				table = TableHelper.getTableAt(table.getEnd(), doc);
				if (table == null) {
					return false;
				}
				r++;
			}
			// Each further range adds one step even when it fits in a single table, so two ranges
			// already give a total above 1.
			r++;
		}
		return r > 1;
	}

	/**
	 * Creates a style for the document whose color index is built from the given color.
	 */
	public static ShapeStyle createShadedView(DocumentModel d, Color t, int f) {

		ShapeStyle vstyle = new ShapeStyle(d);
		int pIndex = CellAttributes3.setFirstLineIndent(Dispatch.getContext(d), 268435479, -1, 0);
		pIndex = CellAttributes3.setPatternColor(Dispatch.getContext(d), 268435479, pIndex, t);
		int sIndex = CellAttributes3.setFillColor(Dispatch.getContext(d), 268435479, pIndex, null);
		vstyle.setColorIndex(sIndex);
		vstyle.setStyleIndex(f);
		vstyle.setChanged(true);
		vstyle.setPattern(vstyle.getPattern());
		vstyle.setSelected(vstyle.isSelected());
		return vstyle;
	}

	/**
	 * Applies the attribute to the cells covered by each range, recording a command
	 * when the document tracks changes.
	 */
	private static void applyToRanges(DocumentModel document, long[] range, int attr) {

		// The one-slot owner and block caches are shared statics that compareObjectRange fills;
		// they are created lazily before the first comparison.
		if (BorderResolver.cachedOwners == null) {
			BorderResolver.cachedOwners = new ShapeNode[1];
			BorderResolver.cachedBlocks = new ShapeNode[1];
		}
		ShapeNode stable = null;
		// Ranges are visited from the last pair down to the first, with pair m stored at indices
		// 2m and 2m+1; a count of 0 applies nothing.
		for (int m = (int) range[0]; m > 0; m--) {
			long startOff = range[2 * m];
			long endOff = range[2 * m + 1];
			long[] sub = {startOff, endOff};
			// The end offset is passed as endOff - 1 so the comparison uses the last character
			// inside the range, not the one after it.
			switch (BorderResolver.compareObjectRange(document, null, BorderResolver.cachedOwners, BorderResolver.cachedBlocks, startOff, endOff - 1)) {
				case 0:
					BorderResolver.cachedOwners[0] = TableHelper.getTableAt(startOff, document);
					if (BorderResolver.cachedOwners[0] != null) {
						stable = BorderResolver.cachedOwners[0];
						if (document.isTracking()) {
							document.addCommand(new ActionCommand(stable, sub, 12));
						}
						PageLayout t = BorderResolver.cachedOwners[0].getLayoutAt(startOff, document);
						t.getAttributes().setAttrAt(attr);
					}
					break;
				case 1:
					BorderResolver.cachedBlocks[0] =
							(ShapeNode) BorderResolver.cachedBlocks[0].getParentNode();
					if (BorderResolver.cachedBlocks[0] != null) {
						stable = BorderResolver.cachedBlocks[0];
						if (document.isTracking()) {
							document.addCommand(new ActionCommand(stable, sub, 12));
						}
						PageLayout t = BorderResolver.cachedBlocks[0].getLayoutAt(startOff, document);
						t.getAttributes().setAttrAt(attr);
					}
					break;
				case 2:
					BorderResolver.cachedOwners[0] =
							(ShapeNode) BorderResolver.cachedOwners[0].getParentNode();
					if (BorderResolver.cachedOwners[0] != null) {
						stable = BorderResolver.cachedOwners[0];
						if (document.isTracking()) {
							document.addCommand(new ActionCommand(stable, sub, 12));
						}
						// Only this branch resolves the layout at the range end and not at its
						// start.
						PageLayout t = BorderResolver.cachedOwners[0].getLayoutAt(endOff, document);
						t.getAttributes().setAttrAt(attr);
					}
					break;
				case 3:
					BorderResolver.cachedOwners[0] =
							(ShapeNode) BorderResolver.cachedOwners[0].getParentNode();
					if (BorderResolver.cachedOwners[0] != null) {
						stable = BorderResolver.cachedOwners[0];
						if (document.isTracking()) {
							document.addCommand(new ActionCommand(stable, sub, 12));
						}
						PageLayout t = BorderResolver.cachedOwners[0].getLayoutAt(startOff, document);
						t.getAttributes().setAttrAt(attr);
					}
					break;
				case 4:
					// buildRun returns start/end offset pairs, so rails.length is even and j moves
					// two at a time.
					long[] rails = BorderResolver.buildRun(startOff, endOff, BorderResolver.cachedOwners[0]);
					int i = rails.length;
					stable = BorderResolver.cachedOwners[0];
					if (document.isTracking()) {
						document.addCommand(new ActionCommand(stable, sub, 12));
					}
					for (int j = 0; j < i; j += 2) {
						PageLayout start = BorderResolver.cachedOwners[0].getLayoutAt(rails[j], document);
						PageLayout end = BorderResolver.cachedOwners[0].getLayoutAt(rails[j + 1] - 1, document);
						// A merge-tail end cell is replaced by its previous layout before its
						// column is read.
						if (end.isMergeTail()) {
							end = end.getPrevious();
						}
						int r = start.getNode().getDepth();
						int colStart = start.getColumn();
						int colEnd = end.getColumn();
						// Columns from the start cell to the end cell are filled inclusively on
						// the row depth of the start cell only.
						for (int k = colStart; k <= colEnd; k++) {
							PageLayout t = (BorderResolver.cachedOwners[0].getCellAt(r, k));
							t.getAttributes().setAttrAt(attr);
						}
					}
					break;
			}
			// Range groups are refreshed once per range that found a table, and stable is cleared
			// so a later range that finds none does not refresh this one again.
			if (stable != null) {
				RangeEditor.updateRangeGroups(stable, sub);
				stable = null;
			}
		}
	}

	/**
	 * Checks whether the selection ends on the row given by the table's getRotation();
	 * for several ranges every range must also start in a merge-tail cell.
	 */
	public static boolean isSameStateRange(ShapeNode root, long[] ranges) {

		PageLayout box = null;
		boolean succ = true;
		// Equal first and last entries are treated as a single caret position, not as start/end
		// pairs.
		if (ranges[0] == ranges[1]) {
			box = root.getLayoutAt(ranges[0], root.getDocument());
			boolean val = box.getSpan().getEndRow() == root.getRotation();
			if (!val) {
				return false;
			}
			return true;
		}

		// Pairs are read from the end, so after the loop box holds the layout of ranges[0], and
		// only that one is compared with getRotation().
		for (int k = ranges.length - 2; k >= 0; k -= 2) {
			box = root.getLayoutAt(ranges[k], root.getDocument());
			if (!box.isMergeTail()) {
				return false;
			}
		}
		if (succ && box.getSpan().getEndRow() == root.getRotation()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether every range starts in a merge-tail cell.
	 */
	public static boolean isAllSatisfied(ShapeNode root, long[] ranges) {

		// Equal first and last entries are treated as one position; only its own cell is tested.
		if (ranges[0] == ranges[1]) {
			PageLayout box = root.getLayoutAt(ranges[0], root.getDocument());
			return box.isMergeTail();
		}

		for (int k = ranges.length - 2; k >= 0; k -= 2) {
			PageLayout tbox = root.getLayoutAt(ranges[k], root.getDocument());
			if (!tbox.isMergeTail()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the text frame of the solid object at the selection position, or null.
	 */
	public static TextFrame findSolidTable(TextEditor te) {

		ISolidObject solid = SelectionUtil.getSelectedObject(te, te.getView().getSelection().getBounds());
		TextFrame tframe = null;
		if (solid != null) {
			SolidContentInterface content = solid.getDataByPointer();
			// Only TextContent carries a text frame; other content leaves the result null.
			if (content != null && content instanceof TextContent) {
				tframe = ((TextContent) content).getTextFrame();
			}
		}
		return tframe;
	}

	/**
	 * Tests whether the selection position hits an element of type 4 in the solid object's frame.
	 */
	public static boolean isPointInTable(TextEditor te) {

		TextFrame tframe = findSolidTable(te);
		if (tframe != null) {
			int target = tframe.hitChar((float) te.getView().getSelection().getBounds().getX(), (float) te.getView().getSelection().getBounds().getY(), BorderResolver.getFlagCache(), false);
			// The hit character's row decides the result; no frame always gives false.
			if (tframe.findRow(target).getElementType() == 4) {
				return true;
			}
		}

		return false;
	}

	public static int getNoSelection(TextEditor te) {
		return -1;
	}

	/**
	 * Returns start and end of the container around the caret or the cached ranges,
	 * or null when there is none.
	 */
	public static long[] getSelectionBounds(TextEditor te) {

		CaretPainter caret = (CaretPainter) te.getCaret();
		long[] ranges = caret.getCachedRanges();
		if (ranges == null) {
			// Without cached ranges the caret position decides; the top table's container at the
			// caret gives the bounds.
			ShapeNode root = TableHelper.findTopTable(te.getCaret().getPosition(), te.getDocument());
			if (root == null) {
				return null;
			}
			ContainerNode cont = root.getContainer(te.getCaret().getPosition(), te.getDocument());
			long[] sels = {cont.getStart(), cont.getEnd()};
			return sels;
		} else {
			// Cached ranges give bounds only when their first and last offsets lie in the same
			// object; the last offset is stepped back by one to stay inside.
			if (BorderResolver.isSameObjectAt(te.getDocument(), ranges[0], ranges[ranges.length - 1])) {
				ShapeNode t = TableHelper.getTableAt(ranges[ranges.length - 1] - 1, te.getDocument());
				// For a top-level table the bounds run from the container at the first offset to
				// the one at the last; for a nested table only the top table's container at the
				// first offset is used.
				if (t.getParentNode() == null) {
					long[] res = {t.getContainer(ranges[0], te.getDocument()).getStart(), t.getContainer(ranges[ranges.length - 1] - 1, te.getDocument()).getEnd()};
					return res;
				} else {
					t = TableHelper.findTopTable(ranges[0], te.getDocument());
					ContainerNode cont = t.getContainer(ranges[0], te.getDocument());
					long[] sels = {cont.getStart(), cont.getEnd()};
					return sels;
				}
			} else {
				return null;
			}
		}
	}

	/**
	 * Refresh the calculation result in a cell.
	 */
	public static void refreshCellResult(TextEditor te, ShapeNode root, int row, int col) {

		// The batch opened here is closed at the end; flushing first makes the cell entry reflect
		// pending edits.
		te.beginBatch();
		te.flushUpdates();
		int sh = root.getSheetId();
		SheetModel2 sheet = TableHelper.getSheetAt(te.getDocument(), sh);
		Object obj = root.getCellEntry(row, col).getValue();
		// Only SheetStorage values get their result set and recalculated; any other value just
		// sets the status and closes the batch.
		if (obj instanceof SheetStorage) {
			TableHelper.applyTableAttributes(te.getDocument(), root);
			sheet.setCellResult((SheetStorage) obj, row, col);
			CalcContext.recalculate(te, (SheetStorage) obj, row, col, root);
		}
		te.setStatus("更新计算结果");
		te.endBatch();
	}

	/**
	 * Moves the range bounds to the borderless cell at the given offset;
	 * returns whether the range changed.
	 */
	public static boolean updateRangeBounds(TextEditor te, long[] srcRange, long des) {

		DocumentModel doc = te.getDocument();
		ShapeNode root = TableHelper.getTableAt(des, doc);
		if (root != null) {
			PageLayout lay = root.getLayoutAt(des, doc);
			if (lay.getAttributes().isBorderless()) {
				long start = lay.getStart();
				long end = lay.getEnd();
				// A target after both bounds moves only the end to the cell end; one before both
				// moves the end to the cell start, so the start stays the anchor.
				if (des > srcRange[0] && des > srcRange[1]) {
					if (srcRange[1] != end) {
						srcRange[1] = end;
						return true;
					}
				} else if (des < srcRange[0] && des < srcRange[1]) {
					if (srcRange[1] != start) {
						srcRange[1] = start;
						return true;
					}
				} else {
					// A target between the bounds replaces both bounds with the cell's own extent.
					if (start != srcRange[0] || end != srcRange[1]) {
						srcRange[0] = start;
						srcRange[1] = end;
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Returns the selected cell block as {first row, first column, last row, last column}.
	 */
	public static long[] getRangeExtent(TextEditor te) {

		long[] ranges = new long[4];
		DocumentModel doc = te.getDocument();
		// Without a selected range the block is the single cell at the caret, so first and last
		// row and column are the same.
		if (te.getSelectedRange() == null) {
			ShapeNode t = TableHelper.getTableAt(te.getCaret().getPosition(), doc);
			PageLayout l = t.getLayoutAt(te.getCaret().getPosition(), doc);
			ranges[0] = ranges[2] = l.getNode().getDepth();
			ranges[1] = ranges[3] = l.getColumn();
			return ranges;
		}
		long[] src = BorderHelper.getBorderRange(te, te.getSelectionRegion());
		if (BorderResolver.cachedOwners == null) {
			BorderResolver.cachedOwners = new ShapeNode[1];
			BorderResolver.cachedBlocks = new ShapeNode[1];
		}
		switch (BorderResolver.compareObjectRange(doc, null, BorderResolver.cachedOwners, BorderResolver.cachedBlocks, src[0], src[src.length - 1] - 1)) {
			case 0:
				ShapeNode t = TableHelper.getTableAt(src[0], doc);
				PageLayout l = t.getLayoutAt(src[0], doc);
				ranges[0] = ranges[2] = l.getNode().getDepth();
				ranges[1] = ranges[3] = l.getColumn();
				return ranges;
			case 1:
				ShapeNode stable = (ShapeNode) BorderResolver.cachedBlocks[0].getParentNode();
				l = stable.getLayoutAt(src[0], doc);
				ranges[0] = ranges[2] = l.getNode().getDepth();
				ranges[1] = ranges[3] = l.getColumn();
				return ranges;
			case 2:
			case 3:
				stable = (ShapeNode) BorderResolver.cachedOwners[0].getParentNode();
				l = stable.getLayoutAt(src[src.length - 1] - 1, doc);
				ranges[0] = ranges[2] = l.getNode().getDepth();
				ranges[1] = ranges[3] = l.getColumn();
				return ranges;
			case 4:
				PageLayout begin = BorderResolver.cachedOwners[0].getLayoutAt(src[0], doc);
				ranges[0] = begin.getNode().getDepth();
				ranges[1] = begin.getColumn();
				// The last column comes from the end of the first range pair, while the last row
				// comes from the end of the last pair.
				PageLayout end = BorderResolver.cachedOwners[0].getLayoutAt(src[1] - 1, doc);
				ranges[3] = end.getColumn();
				end = BorderResolver.cachedOwners[0].getLayoutAt(src[src.length - 1] - 1, doc);
				// A merge-tail last cell is replaced by its previous layout before its row is
				// read.
				if (end.isMergeTail()) {
					end = end.getPrevious();
				}
				ranges[2] = end.getNode().getDepth();
				return ranges;

		}
		return ranges;
	}

	/**
	 * Selects the span between two offsets of the same segment; returns whether a selection was set.
	 */
	public static boolean selectRange(TextEditor te, byte type, long src, long des) {

		if (des == -1) {
			return false;
		}
		// A selection is refused when the offsets lie in different segments or the target is -1.
		if (SelectionUtil.getSegment(src) != SelectionUtil.getSegment(des)) {
			return false;
		}

		SelectionInfo info = te.getSelectionInfo();
		// editState is reset before the span is computed, since computeRangeSpan writes the
		// direction there.
		BorderResolver.editState = -1;
		long[] range = BorderResolver.compactRanges(computeRangeSpan(te, type, src, des, info));
		if (range != null) {
			te.getCaret().setSelectedRanges(range, BorderResolver.editState);
			return true;
		}
		return false;
	}

	/**
	 * Computes the ranges between two offsets for the selection unit (1, 4 or 0)
	 * and stores the selection direction in BorderResolver.editState.
	 */
	protected static long[] computeRangeSpan(TextEditor te, byte unit, long src, long des, SelectionInfo info) {

		// Both ends are adjusted for locked text with the flag set on whichever end is the lower
		// one.
		if (des >= src) {
			des = LockedTextHelper.adjustOffset(te, des, false);
			src = LockedTextHelper.adjustOffset(te, src, true);
		} else {
			des = LockedTextHelper.adjustOffset(te, des, true);
			src = LockedTextHelper.adjustOffset(te, src, false);
		}
		DocumentModel doc = te.getDocument();
		ShapeNode srcRoot = TableHelper.getTableAt(src, doc);
		ShapeNode desRoot = TableHelper.getTableAt(des, doc);

		// At least one end must be in a table; unit 4 further requires the start end to be.
		if (srcRoot == null && desRoot == null) {
			return null;
		}
		if (unit == 1) {

			// editState 0 means forward and 1 means backward.
			if (des >= src) {
				BorderResolver.editState = 0;
			} else {
				BorderResolver.editState = 1;
			}

			long selStart = Math.min(src, des);
			long selEnd = Math.max(src, des);
			// The start widens to the container of the lower end and the end to the container of
			// the higher end, each only when that end is in a table.
			if (des > src) {
				selStart = srcRoot != null ? srcRoot.getContainer(src, doc).getStart() : selStart;
			} else {
				selStart = desRoot != null ? desRoot.getContainer(des, doc).getStart() : selStart;
			}
			if (des < src) {
				selEnd = srcRoot != null ? srcRoot.getContainer(src, doc).getEnd() : selEnd;
			} else {
				selEnd = desRoot != null ? desRoot.getContainer(des, doc).getEnd() : selEnd;
			}

			return new long[]{selStart, selEnd};
		} else if (unit == 4) {
			if (srcRoot == null) {
				return null;
			}
			if (srcRoot == desRoot) {
				ShapeNode stable = srcRoot;
				PageLayout srcBox = stable.getLayoutAt(src, doc);
				PageLayout desBox = stable.getLayoutAt(des, doc);

				int startRow = srcBox.getSpan().getStartRow();
				if (startRow <= desBox.getSpan().getStartRow()) {
					BorderResolver.editState = 0;
				} else {
					BorderResolver.editState = 1;
				}
				startRow = Math.min(srcBox.getSpan().getStartRow(), desBox.getSpan().getStartRow());
				int endRow = Math.max(srcBox.getSpan().getEndRow(), desBox.getSpan().getEndRow());

				// Two slots per table row, enough for one start/end pair per selected row.
				long[] blocks = new long[stable.getRowCount() * 2];
				BorderResolver.buildSelectionRanges(te, stable, startRow, endRow, blocks);
				return blocks;
			} else {
				// A drag into another table selects the whole source table.
				return new long[]{srcRoot.getStart(), srcRoot.getEnd()};
			}
		} else if (unit == 0) {
			if (srcRoot == desRoot) {
				PageLayout srcBox = srcRoot.getLayoutAt(des, doc);

				// When both ends lie in one layout, only that layout's extent is returned.
				if (srcBox.isCovering(src)) {
					PageLayout lay = srcBox;
					if (src <= des) {
						BorderResolver.editState = 0;
					} else {
						BorderResolver.editState = 1;
					}
					return new long[]{lay.getStart(), lay.getEnd()};
				}

				PageLayout startBox = null;
				PageLayout endBox = null;
				if (src > des) {
					startBox = srcRoot.getLayoutAt(des, doc);
					endBox = srcRoot.getLayoutAt(src, doc);
					// editState 2 marks a backward drag; a column swap below turns it into 3, or a
					// forward one into 1.
					BorderResolver.editState = 2;
				} else {
					startBox = srcRoot.getLayoutAt(src, doc);
					endBox = srcRoot.getLayoutAt(des, doc);

					BorderResolver.editState = 0;
				}

				int startRow = startBox.getSpan().getMinRow();
				int endRow = endBox.getSpan().getMaxRow();
				// The column bounds are read from getStartRow and getEndRow of the spans.
				int startCol = startBox.getSpan().getStartRow();
				int endCol = endBox.getSpan().getEndRow();
				if (startCol > endCol) {
					int temp = startCol;
					startCol = endCol;
					endCol = temp;

					if (BorderResolver.editState == 2) {
						BorderResolver.editState = 3;
					} else {
						BorderResolver.editState = 1;
					}
				}

				// One start/end pair per row from startRow to endRow inclusive, e.g. rows 2 to 4
				// give 6 slots.
				long[] cells = new long[(endRow - startRow + 1) * 2];
				BorderResolver.fillRangeBounds(te, srcRoot, startRow, endRow, startCol, endCol, cells);

				return cells;
			} else {
				long desStart = des;
				long srcEnd = src;

				// Across different tables each end widens to its own container, ordered as lower
				// start and higher end.
				if (des < src) {
					desStart = des;
					srcEnd = src;

					BorderResolver.editState = 1;

					if (srcRoot != null) {
						srcEnd = srcRoot.getContainer(srcEnd, doc).getEnd();
					}
					if (desRoot != null) {
						desStart = desRoot.getContainer(desStart, doc).getStart();
					}
				} else {
					desStart = src;
					srcEnd = des;

					BorderResolver.editState = 0;

					if (srcRoot != null) {
						desStart = srcRoot.getContainer(desStart, doc).getStart();
					}
					if (desRoot != null) {
						srcEnd = desRoot.getContainer(srcEnd, doc).getEnd();
					}
				}
				return new long[]{desStart, srcEnd};
			}
		}
		return null;
	}
}
