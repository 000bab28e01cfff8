package app.sheet.edit4;

import game.commonkit.DlgUtility;
import game.commonkit.ShapeObjectUtils;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;

import app.attrs.AttributeSet2;
import app.attrs.RowSpanElement;
import app.doc.shape.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.format2.CellStyle;
import app.format2.CellStyle2;
import app.layout.align.BorderApplier;
import app.commands.ActionCommand;
import app.commands.CellCommand;
import app.commands.CellMoveAction;
import app.commands.CellRefAction;
import app.commands.ChartStyle;
import app.border2.TableHelper;
import app.text.api.model.CellRef;
import app.text.api.model.DocumentModel;
import app.text.api.model.TextEvent;
import app.layout.page.ContainerNode;
import app.layout.page.LineStyle;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.page.TextStyle;
import sheet.edit.ActionList;
import app.editor.input.SelectionUtil;
import app.doc.layout.DocumentHelper2;
import app.list.format.CellFormatter;
import app.list.format.ListNumbering;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import java.util.ArrayList;

public class RangeEditor {

	/**
	 * Params follow the computeRangeBounds layout: [0] anchor row, [1] its cell count, [2] rows to
	 * add, [3] cells to fill per row. Forward mode grows every merge that a child cell of the
	 * anchor row belongs to.
	 */
	public static void shiftCellRanges(DocumentModel doc, ShapeNode table, int[] params, boolean forward, TextEvent event, TextEvent undoEvent) {
		// Extend the merged cells crossing the given row by params[2] rows
		if (forward) {
			for (int col = 0; col < params[1]; col++) {
				PageLayout cell = table.getCell(params[0], col);
				if (cell.isChild()) {
					PageLayout parent = cell.getParent();
					CellRange pr = parent.getRange();
					CellRange shifted = new CellRange(pr.getX1(), pr.getY1(), pr.getX2() + params[2], pr.getY2());
					// The undo action takes a clone of the old range before attachDoor replaces
					// it, so undo can restore the original span.
					if (doc.isRecording()) {
						doc.record(new CellMoveAction(table, parent.getOwner().getRowIndex(),
							parent.getPosition(), parent.getRange().clone(), 1));
					}
					parent.attachDoor(shifted);
					if (event != null) event.addChange(newTableSelection(table, parent, undoEvent));
				}
			}
		} else {
			// Backward mode grows only merges that continue past the anchor row, plus locked cells
			// that span more than one row. Merges that end on this row are left alone.
			for (int col = 0; col < params[1]; col++) {
				PageLayout cell = table.getCell(params[0], col);
				PageLayout parent = cell.getParent();
				if ((cell.isChild() && cell.getRange().getX2() != parent.getRange().getX2())
						|| (cell.isLocked() && cell.getRange().getSpan() > 1)) {
					CellRange pr = parent.getRange();
					CellRange shifted = new CellRange(pr.getX1(), pr.getY1(), pr.getX2() + params[2], pr.getY2());
					if (doc.isRecording()) {
						doc.record(new CellMoveAction(table, parent.getOwner().getRowIndex(),
							parent.getPosition(), parent.getRange().clone(), 1));
					}
					parent.attachDoor(shifted);
					if (event != null) event.addChange(newTableSelection(table, parent, undoEvent));
				}
			}
		}
	}

	/** Moves the cells of the rows after the inserted rows down by params[2] rows. */
	public static void shiftTrailingCells(DocumentModel doc, ShapeNode table, int[] params, boolean isInsert) {
		// The loop runs up to and including getRowCount(), so the rows that were just added are
		// counted.
		int maxRow = table.getRowCount();
		// Inserting below starts one row later. Either way, the rows that were just inserted are
		// then skipped by adding params[2].
		int startRow = isInsert ? params[0] : params[0] + 1;
		startRow += params[2];
		for (int row = startRow; row <= maxRow; row++) {
			int colCount = table.getRow(row).size();
			for (int col = 0; col < colCount; col++) {
				PageLayout cell = table.getCell(row, col);
				CellRange r = cell.getRange();
				// Only the row coordinates (X1/X2) move. Column coordinates stay as they are.
				CellRange shifted = new CellRange(r.getX1() + params[2], r.getY1(),
					r.getX2() + params[2], r.getY2());
				if (doc.isRecording()) {
					doc.record(new CellMoveAction(table, cell.getOwner().getRowIndex(),
						cell.getPosition(), cell.getRange().clone(), 1));
				}
				cell.attachDoor(shifted);
			}
		}
	}

	/** Duplicate cell range data and styles to new rows (spanning version). */
	private static void duplicateRangeWithStyles(DocumentModel doc, ShapeNode table, int[] params, long insertPos, boolean[] skipCols, boolean isInsertDown, CellStyle[] borderStyles, TextEvent event, TextEvent undoEvent) {
		// Styles, alignments and cell contents are read from the anchor row before any rows are
		// inserted, because the insert below changes the model's row numbering.
		ContainerNode row = table.getRow(params[0]);
		int colCount = table.getColumnCount();
		int sheetIndex = table.getSheetIndex();
		CellStyle2[] cellStyles = new CellStyle2[colCount];
		SheetModel2 model = TableHelper.getSheetAt(doc, sheetIndex);
		CellRef[] rangeData = new CellRef[colCount];
		AttributeSet2[] attrSets = new AttributeSet2[colCount];
		int[] alignments = new int[colCount];
		boolean isCompact = table.getFormat().isCompact();
		int[] fontSizes = null;

		// Font size tracking happens only while the document is suspended and in modes 0 through
		// 5. Otherwise fontSizes stays null and font sizes are not reapplied.
		if (doc.isSuspended() && doc.getMode() >= 0 && doc.getMode() <= 5) {
			fontSizes = ((WpDocument)doc).getRangeTracker().startTracking(null, 1);
		}

		for (int col = 0; col < colCount; col++) {
			cellStyles[col] = TableHelper.copyStyleAt(model, params[0], col);
			alignments[col] = readCellValue(model, params[0], col, isCompact);
			cellStyles[col].enabledFlag = true;
			cellStyles[col].dirtyFlag = false;

			RowSpanElement rse = (RowSpanElement) TableHelper.getCellValue(model, params[0], col);
			// A child cell has no value of its own, so its content and kerning are taken from the
			// parent of its merge.
			if (rse == null) {
				PageLayout cell = table.getCellOrNull(params[0], col);
				if (cell != null && cell.isChild()) {
					PageLayout parent = cell.getParent();
					rse = (RowSpanElement) cell.getParent().getContent();
					alignments[col] = parent.getStyle().getKerning();
				}
			}
			CellRef[] result = getRangeDataArray(doc, table, rse);
			rangeData[col] = result[0];
			attrSets[col] = (AttributeSet2) result[1];
			if (fontSizes != null && attrSets[col] != null) {
				doc.getStyleStore().applyFontSizes(attrSets[col], fontSizes);
			}
		}

		LineStyle ls = table.getRow(params[0]).getLineStyle();
		int lsIdx = ls.getStyleIndex();
		boolean lsLeft = ls.isLeft();
		boolean lsRight = ls.isRight();
		int paddingVal = ls.getOffsetValue();
		int cellPadding = ls.getMargin();

		// Inserting down puts the new rows at the anchor row. Otherwise they go right after it.
		// For example, anchor 4 with 2 rows inserted below gives rows 5 to 6.
		int insStart = isInsertDown ? params[0] : params[0] + 1;
		int insEnd = insStart + params[2] - 1;
		ActionList insertActions = insertRows(doc, sheetIndex, insStart, params[2]);
		if (doc.isRecording()) doc.record(insertActions);
		int oldRows = table.getRowCount();
		int newRows = table.getRowCount() + params[2];
		table.setRowCount(newRows);
		if (doc.isRecording()) {
			doc.record(new ChartStyle(table, oldRows, newRows, 1));
			// Each new row reserves one position for every cell that gets content. For example, 3
			// fillable cells × 2 rows reserves 6 positions starting at insertPos.
			doc.record(new CellCommand(doc, insertPos, params[3] * params[2], 0));
		}
		doc.reserveRange(insertPos, params[3] * params[2], true);

		ContainerNode[] newRowArray = new ContainerNode[params[2]];
		for (int r = insStart; r <= insEnd; r++) {
			newRowArray[r - insStart] = new CellRun(table);
		}
		// The empty row containers must be in the table before cells are added to them in the loop
		// below.
		table.insertRowGroups(doc, insStart, 0, newRowArray, event, undoEvent);

		boolean mode14 = doc.getMode() == 14;
		DoorData doors = TableHelper.getDoorsAt(sheetIndex, doc);

		for (int r = insStart; r <= insEnd; r++) {
			PageLayout[] cellArray = new PageLayout[params[1]];
			for (int c = 0; c < params[1]; c++) {
				CellRange r2 = row.getItem(c).getRange();
				// Per cell, nx and ny are the first and last columns it covers. These column
				// indexes select the snapshot data taken above.
				int nx = r2.getY1();
				int ny = r2.getY2();
				CellRange dupRange = new CellRange(r, nx, r, ny);
				PageLayout tableCell;
				if (mode14) {
					tableCell = new TableSegment(newRowArray[r - insStart], dupRange, null, -1, true);
				} else {
					tableCell = new TableSegment(newRowArray[r - insStart], dupRange);
				}
				cellArray[c] = tableCell;
				// Skipped columns get no content and use no position, which is why insertPos only
				// advances here. This keeps the count equal to params[3] per row.
				if (!skipCols[c]) {
					tableCell.setContent(createFormulaCell(doors, doc, insertPos, rangeData[nx], attrSets[nx]));
					tableCell.getStyle().setFormatIndex(alignments[nx]);
					insertPos++;
					if (dupRange.getColSpan() > 1) {
						applyRangeChange(doc, sheetIndex, dupRange);
					}
				} else {
					// A skipped cell still gets its range registered when it spans several
					// columns.
					if (ny > nx) applyRangeChange(doc, sheetIndex, dupRange);
				}
			}
			newRowArray[r - insStart].insertCells(doc, 0, 0, cellArray, event, undoEvent);
		}

		ContainerNode adjRow = null;
		// When inserting below, the anchor row sits directly above the first new row. Its merges
		// pass their style index on to the new cells.
		if (!isInsertDown) adjRow = table.getRow(insStart - 1);

		for (int ri = insStart; ri <= insEnd; ri++) {
			ContainerNode r = table.getRow(ri);
			LineStyle rls = r.getLineStyle();
			// New rows copy the anchor row's line style, margin and offset.
			rls.setMargin(cellPadding);
			rls.setRight(lsRight);
			rls.setLeft(lsLeft);
			rls.setStyleIndex(lsIdx);
			rls.setOffsetValue(paddingVal);

			for (int c = 0; c < colCount; c++) {
				if (cellStyles[c] != null) {
					applyCellStyle(doc, sheetIndex, ri, c, cellStyles[c]);
				}
			}

			// A row with style index 0 in which no locked cell has alignment other than 1 gets a
			// fixed height of 21.
			if (lsIdx == 0 && allSpansSingle(r)) {
				rls.setHeight(21f);
			}

			for (int ci = 0; ci < params[1]; ci++) {
				PageLayout item = r.getItem(ci);
				item.getStyle().setStyleRef(borderStyles[ci]);
				CellStyle bs = (CellStyle) borderStyles[ci].clone();

				int[] ci_info = table.getFormat().getChangeInfo();
				// This applies only when there is no pending change info (ci_info[0] == 0) and the
				// row is now the last row of the table.
				if (ci_info[0] == 0 && r.getRowIndex() == table.getRowCount() - 1
						&& bs.kind == -1 && bs.thickness <= 0.5f && bs.style == -2) {
					bs.kind = -2;
					item.getStyle().setStyle(bs);
				}

				if (ci_info[0] == 0 && params[0] == table.getRowCount() - 1 && params[2] == 1 && !item.isMarked()) {
					bs.style = bs.style;
					bs.color = bs.color;
					bs.weight = bs.weight;
					item.getStyle().setStyle(bs);
				}

				if (!isInsertDown) {
					PageLayout ppbr = adjRow.getItem(ci).getParent();
					CellRange ppr = ppbr.getRange();
					int px1 = ppr.getX1();
					int px2 = ppr.getX2();
					// Only visible merges that span more than one row pass their style index on.
					if (ppbr.isVisible() && px2 - px1 > 0) {
						int flag = ppbr.getStyle().getStyleIndex();
						item.getStyle().setFlagIndex(flag);
					}
				}
			}
		}
	}

	private static float readScaledCellValue(SheetModel2 sheet, int row, int col, boolean isCompact) {
		int rdata = sheet.getCellData(row, col, 16265);
		if (!DoorsUtil.isValid(rdata)) return 0.0f;
		// Compact tables keep the raw value in thousandths, so 1500 reads as 1.5. Other tables
		// convert the unit first.
		if (isCompact) return (float) rdata / 1000.0f;
		return (float) DlgUtility.convertUnit(rdata) / 1000.0f;
	}

	public static int readCellValue(SheetModel2 sheet, int row, int col, boolean isCompact) {
		int rdata = sheet.getCellData(row, col, 16265);
		// Invalid data reads as 0.
		if (!DoorsUtil.isValid(rdata)) return 0;
		return rdata;
	}

	public static boolean allSpansSingle(ContainerNode row) {
		// The last item of the row is not checked.
		int count = row.size() - 1;
		for (int i = 0; i < count; i++) {
			PageLayout cell = row.getItem(i);
			if (!cell.isLocked()) continue;
			if (cell.getStyle().getAlignment() != 1) return false;
		}
		return true;
	}

	/** Mark cells in the given row that should be skipped during processing. */
	public static boolean[] markChangedCells(ShapeNode table, int rowIdx, boolean isInsertDown) {
		ContainerNode row = table.getRow(rowIdx);
		int colCount = row.size();
		boolean[] skip = new boolean[colCount];
		for (int c = 0; c < colCount; c++) {
			PageLayout cell = row.getItem(c);
			if (isInsertDown) {
				// When inserting down, every child cell is skipped. When inserting below, only
				// child cells whose merge continues below this row are skipped, along with locked
				// cells that span more than one row.
				if (cell.isChild()) skip[c] = true;
			} else {
				if (cell.isChild()) {
					PageLayout parent = cell.getParent();
					if (cell.getRange().getX2() != parent.getRange().getX2()) {
						skip[c] = true;
					}
				} else if (cell.getRange().getSpan() > 1) {
					skip[c] = true;
				}
			}
		}
		return skip;
	}

	/** Computes the anchor row, its cell count, the number of rows covered and the number of cells that get new content. */
	public static int[] computeRangeBounds(ShapeNode table, DocumentModel doc, long[] docRanges, boolean isInsertDown, boolean isMerge) {
		long startIdx = docRanges[0];
		long endIdx = docRanges[docRanges.length - 1];
		ContainerNode startRow = table.getRowAt(startIdx, doc);
		int startRowIdx = startRow.getRowIndex();
		int endRowIdx;
		ContainerNode endRow;
		if (isMerge) {
			// An end offset past the start is moved back by one so that it falls inside the last
			// selected cell and not at the following boundary.
			long effectiveEnd = (endIdx > startIdx) ? endIdx - 1 : endIdx;
			PageLayout cell = table.getCellAt(effectiveEnd, doc);
			// When merging, the end row is the bottom of the merge that contains the last cell, so
			// the bounds cover the whole merge.
			endRowIdx = cell.getRange().getX2();
			endRow = table.getRow(endRowIdx);
		} else {
			long effectiveEnd = (endIdx > startIdx) ? endIdx - 1 : endIdx;
			endRow = table.getRowAt(effectiveEnd, doc);
			endRowIdx = endRow.getRowIndex();
		}
		int[] bounds = new int[4]; // [row, cell count, row count, cells to fill]
		if (isInsertDown) {
			bounds[0] = startRowIdx;
			bounds[1] = startRow.size();
			int colSpan = 0;
			for (int c = 0; c < bounds[1]; c++) {
				PageLayout cell = table.getCell(bounds[0], c);
				// Only cells that start a merge get new content when inserting down.
				if (!cell.isChild()) colSpan++;
			}
			bounds[3] = colSpan;
		} else {
			bounds[0] = endRowIdx;
			bounds[1] = endRow.size();
			int colSpan = 0;
			for (int c = 0; c < bounds[1]; c++) {
				PageLayout cell = table.getCell(endRowIdx, c);
				if (cell.isLocked()) {
					if (cell.getRange().getSpan() <= 1) colSpan++;
				} else {
					// When inserting below, only cells whose merge ends on the anchor row get new
					// content.
					if (cell.getRange().getX2() == cell.getParent().getRange().getX2()) colSpan++;
				}
			}
			bounds[3] = colSpan;
		}
		// For example, start row 2 and end row 4 give 3 rows.
		bounds[2] = endRowIdx - startRowIdx + 1;
		return bounds;
	}

	public static void updateRangeLayout(DocumentModel doc, long[] docRanges) {
		ShapeNode table = TableHelper.getTableForRanges(doc, docRanges);
		if (table == null) return;
		int[][] rowRanges = collectRowRanges(doc, table, docRanges);
		if (doc.isSuspended() && doc.getMode() >= 0 && doc.getMode() <= 5) {
			// Rows and cells are walked from last to first so the tracked offsets of earlier cells
			// are not moved by later changes.
			for (int ri = rowRanges.length - 1; ri >= 0; ri--) {
				ContainerNode row = table.getRow(rowRanges[ri][0]);
				int cs = rowRanges[ri][1];
				int ce = rowRanges[ri][2];
				for (int ci = ce; ci >= cs; ci--) {
					if (row == null) continue;
					PageLayout cell = row.getItem(ci);
					if (cell != null) {
						long cellStart = cell.getStart();
						long cellEnd = cell.getEnd();
						if (cellEnd > cellStart) {
							((WpDocument)doc).getRangeTracker().trackRange(cellStart, cellEnd - cellStart);
						}
					}
				}
			}
			long tableEnd = table.getEnd();
			boolean isOrg = false;
			if (TextEditUtil.getTypeBits(tableEnd) == 5764607523034234880L) {
				ISolidObject obj = BorderUtil.getObjectAt(doc, tableEnd);
				if (obj != null) {
					ISolidObject root = ShapeObjectUtils.getRootParent(obj);
					if (root != null && (root.isOrganization() || root.isJalsaLio())) {
						isOrg = true;
					}
				}
			}
			TextEditor ae = EditorHelper.getActiveEditor(((WpDocument)doc).getAppContext());
			// While suspended, the edit goes ahead only if the table end is in the active
			// selection or belongs to an organization chart or JalsaLio root.
			if (ae == null || (!SelectionUtil.isInSelection(ae, tableEnd) && !isOrg)) return;
		}
		// When every row is selected, the whole table is removed instead of editing its rows.
		if (rowRanges.length == table.size()) {
			deleteRange(table);
		} else {
			applyEdits(doc, table, rowRanges);
			int[] ci = table.getFormat().getChangeInfo();
			// Borders are reapplied only when the change info is between 1 and 105.
			if (ci[0] <= 105 && ci[0] > 0) {
				BorderApplier.applyToSelectionRange(
					EditorHelper.getActiveEditor(((WpDocument)doc).getAppContext()),
					table, ci, false,
					new int[]{20002, 3, rowRanges[0][0], rowRanges.length}, true);
			}
		}
	}

	/** Applies the row edits to all cells of the rows from startRow through endRow. */
	public static void applyRowSpanEdits(DocumentModel doc, ShapeNode table, ContainerNode startRow, ContainerNode endRow) {
		int r1 = startRow.getRowIndex();
		int r2 = endRow.getRowIndex();
		int[][] ranges = new int[r2 - r1 + 1][3];
		for (int i = r1; i <= r2; i++) {
			ranges[i - r1][0] = i;
			ranges[i - r1][1] = 0;
			// Each range covers the whole row, from cell 0 to the last cell.
			ranges[i - r1][2] = table.getRow(i).size() - 1;
		}
		applyEdits(doc, table, ranges);
	}

	/** Row span edits with a specific text editor context. */
	private static void applyRowSpanEditsWith(TextEditor editor, DocumentModel doc, ShapeNode table, ContainerNode startRow, ContainerNode endRow) {
		int r1 = startRow.getRowIndex();
		int r2 = endRow.getRowIndex();
		int[][] ranges = new int[r2 - r1 + 1][3];
		for (int i = r1; i <= r2; i++) {
			ranges[i - r1][0] = i;
			ranges[i - r1][1] = 0;
			ranges[i - r1][2] = table.getRow(i).size() - 1;
		}
		applyEditsWithContext(editor, doc, table, ranges);
	}

	private static void applyEditsWithContext(TextEditor editor, DocumentModel doc, ShapeNode table, int[][] ranges) {
		applyEditsLocked(editor, doc, table, ranges);
	}

	public static void applyEdits(DocumentModel doc, ShapeNode table, int[][] ranges) {
		TextEditor ae = EditorHelper.getActiveEditor(((WpDocument)doc).getAppContext());
		applyEditsLocked(ae, doc, table, ranges);
	}

	public static void applyEditsLocked(TextEditor editor, DocumentModel doc, ShapeNode table, int[][] ranges) {
		if (doc.isRecording()) {
			// The cell reference action is recorded first, so undo restores references after the
			// row changes are undone.
			doc.record(new CellRefAction(table));
		}
		TextEditor ae = (editor != null) ? editor : EditorHelper.getActiveEditor(((WpDocument)doc).getAppContext());
		if (isFullRowRange(table, ranges)) {
			removeTable(ae, table.getStart(), doc);
			return;
		}
		int numRows = ranges.length;
		long spanStart = table.getRow(ranges[0][0]).getStart();
		long spanEnd = table.getRow(ranges[numRows - 1][0]).getEnd();
		// The span is widened by one to include the boundary before the first row, unless that row
		// starts the table.
		if (spanStart > table.getStart()) spanStart--;
		CellFormatter cellFormatter = null;
		if (DocumentHelper2.hasPlugin(6, doc)) {
			cellFormatter = (CellFormatter) doc.getFormatter(6);
		}
		ArrayList indexList = null;
		long[] freezeRange = null;
		if (cellFormatter != null) {
			boolean prevPause = cellFormatter.isPaused();
			// Clearing needs the formatter unpaused. Its previous pause state is then restored.
			cellFormatter.setPaused(false);
			cellFormatter.clearRange(spanStart, spanEnd - spanStart);
			cellFormatter.setPaused(prevPause);
			indexList = cellFormatter.getIndexList();
			cellFormatter.commit();
			freezeRange = new long[]{spanStart};
			ListNumbering.queueListUpdate(doc, cellFormatter, freezeRange, indexList, true, true);
		}
		// Cell contents are deleted before the batch starts. The structural changes inside the
		// batch then work on empty cells.
		deleteRanges(doc, table, ranges);
		try {
			// endBatch and release run in finally, so the batch is closed and the formatter
			// released even if a step throws.
			doc.beginBatch();
			TextEvent event = newRangeAt(doc, spanStart, spanEnd - spanStart, 2);
			TextEvent undoEvent = null;
			if (doc.isRecording()) {
				undoEvent = newRangeAt(doc, spanStart, spanEnd - spanStart, 1);
				doc.record(new ActionCommand(table, undoEvent, 9, 0));
			}
			shiftBoundaryDoors(doc, table, ranges, event, undoEvent);
			removeRows(doc, table, ranges, event, undoEvent);
			// Door shifting uses the first removed row and the number of rows that were removed.
			shiftDoorsBack(doc, table, ranges[0][0], numRows);
			compactEmptyLines(doc, table, event, undoEvent, true);
			if (doc.isRecording()) {
				doc.record(new ActionCommand(table, event, 9, 1));
			}
			TableHelper.layoutTableRows(table);
			TableHelper.adjustHeightMin(table, table.getNumRows());
			rebuildMerges(doc, table);
			applyCellUpdate(doc, table, event);
		} finally {
			doc.endBatch();
			if (cellFormatter != null) cellFormatter.release();
		}
		// List numbering is restored only after the batch has ended.
		if (indexList != null && cellFormatter != null) {
			ListNumbering.queueListUpdate(doc, cellFormatter, freezeRange, indexList, false, true);
			cellFormatter.restore(indexList, false, freezeRange, true);
		}
		int[] rci = table.getFormat().getChangeInfo();
		if (rci[0] <= 105 && rci[0] > 0) {
			BorderApplier.applyToSelectionRange(ae, table, rci, false,
				new int[]{20002, 3, ranges[0][0], ranges.length, rci[0]}, false);
		}
	}

	/** Apply cell data edits within an existing span. */
	private static void applyEditsInSpan(DocumentModel doc, ShapeNode table, int[][] ranges, long spanStart, long spanEnd) {
		try {
			doc.beginBatch();
			TextEvent event = newRangeAt(doc, spanStart, spanEnd - spanStart, 2);
			TextEvent undoEvent = null;
			if (doc.isRecording()) {
				undoEvent = newRangeAt(doc, spanStart, spanEnd - spanStart, 1);
				doc.record(new ActionCommand(table, undoEvent, 9, 0));
			}
			shiftBoundaryDoors(doc, table, ranges, event, undoEvent);
			if (doc.isRecording()) {
				doc.record(new ActionCommand(table, event, 9, 1));
			}
			applyCellUpdate(doc, table, event);
		} finally {
			doc.endBatch();
		}
	}

	protected static void deleteRanges(DocumentModel doc, ShapeNode table, int[][] ranges) {
		// Deleting from the last row and last cell back to the first keeps the offsets of the
		// cells not yet deleted valid.
		for (int i = ranges.length - 1; i >= 0; i--) {
			ContainerNode row = table.getRow(ranges[i][0]);
			int cs = ranges[i][1];
			int ce = ranges[i][2];
			for (int ci = ce; ci >= cs; ci--) {
				if (row == null) continue;
				PageLayout cell = row.getItem(ci);
				if (cell != null && !cell.isMarked()) {
					long sf = cell.getStart();
					long ef = cell.getEnd();
					if (ef > sf) {
						boolean ws = doc.isSuspended();
						// Suspension is lifted only for the delete and set again afterwards, so
						// the caller's state is kept.
						if (ws) doc.setSuspended(false);
						((WpDocument)doc).deleteRangeNoFlag(sf, ef - sf);
						if (ws) doc.setSuspended(true);
					}
				}
			}
		}
	}

	private static void resetCellFormats(DocumentModel doc, ShapeNode table, int[][] ranges, TextEvent event, TextEvent undoEvent) {
		int numRows = ranges.length;
		SheetModel2 model = TableHelper.getSheetAt(doc, table.getSheetIndex());
		for (int i = numRows - 1; i >= 0; i--) {
			ContainerNode row = table.getRow(ranges[i][0]);
			int cs = ranges[i][1];
			int ce = ranges[i][2];
			for (int ci = ce; ci >= cs; ci--) {
				if (row == null) continue;
				PageLayout cell = row.getItem(ci);
				// Marked cells and cells with no content are left untouched.
				if (cell == null || cell.isMarked()) continue;
				long sf = cell.getStart();
				long ef = cell.getEnd();
				if (ef <= sf) continue;
				boolean ws = doc.isSuspended();
				if (ws) doc.setSuspended(false);
				TextStyle ts = cell.getStyle();
				boolean wasMarked = ts.isMarked();
				boolean wasSmallCaps = ts.isSmallCaps();
				CellRange range = cell.getRange();
				int minX = range.getMinX();
				int minY = range.getMinY();
				int maxX = range.getMaxX();
				int maxY = range.getMaxY();
				if (wasMarked) ts.setMarked(false);
				if (wasSmallCaps) {
					ts.setSmallCapsFlag(false);
					// The object at the top-left corner of a small-caps cell is cleared with undo
					// before its cells are rebuilt.
					replaceCellObjectWithUndo(doc, model, range.getMinX(), range.getMinY(), null);
				}
				for (int x = minX; x <= maxX; x++) {
					// Every sheet cell under the merge gets a new styled item, not just the
					// top-left one.
					for (int y = minY; y <= maxY; y++) {
						setCellIndexWithUndo(doc, model, x, y, createStyledItem(doc, table, model, x, y));
					}
				}
				event.addChange(newTableSelection(table, cell, undoEvent));
				((WpDocument)doc).deleteRangeNoFlag(sf, ef - sf);
				if (ws) doc.setSuspended(true);
			}
		}
	}

	/** Reset cell formats for non-marked cells, skipping overlap areas. */
	private static void resetCellFormatsExcept(DocumentModel doc, ShapeNode table, int[][] ranges, int[][][] overlapRanges, TextEvent event, TextEvent undoEvent) {
		int numRows = ranges.length;
		SheetModel2 model = TableHelper.getSheetAt(doc, table.getSheetIndex());
		for (int i = numRows - 1; i >= 0; i--) {
			int rowIdx = ranges[i][0];
			ContainerNode row = table.getRow(rowIdx);
			int cs = ranges[i][1];
			int ce = ranges[i][2];
			for (int ci = ce; ci >= cs; ci--) {
				if (row == null) continue;
				// Cells inside any of the overlap ranges are skipped. Everything else is handled
				// as in resetCellFormats.
				if (isInsideRanges(overlapRanges, rowIdx, ci)) continue;
				PageLayout cell = row.getItem(ci);
				if (cell == null || cell.isMarked()) continue;
				long sf = cell.getStart();
				long ef = cell.getEnd();
				if (ef <= sf) continue;
				boolean ws = doc.isSuspended();
				if (ws) doc.setSuspended(false);
				TextStyle ts = cell.getStyle();
				boolean wasMarked = ts.isMarked();
				boolean wasSmallCaps = ts.isSmallCaps();
				CellRange range = cell.getRange();
				int minX = range.getMinX();
				int minY = range.getMinY();
				int maxX = range.getMaxX();
				int maxY = range.getMaxY();
				if (wasMarked) ts.setMarked(false);
				if (wasSmallCaps) {
					ts.setSmallCapsFlag(false);
					replaceCellObjectWithUndo(doc, model, range.getMinX(), range.getMinY(), null);
				}
				for (int x = minX; x <= maxX; x++) {
					for (int y = minY; y <= maxY; y++) {
						setCellIndexWithUndo(doc, model, x, y, createStyledItem(doc, table, model, x, y));
					}
				}
				event.addChange(newTableSelection(table, cell, undoEvent));
				((WpDocument)doc).deleteRangeNoFlag(sf, ef - sf);
				if (ws) doc.setSuspended(true);
			}
		}
	}
}
