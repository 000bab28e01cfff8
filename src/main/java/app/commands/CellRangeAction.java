/*
 * Snapshots two cell ranges of a sheet and, on execute and undo, deletes or inserts cells across
 * the recorded bounds. On execute, an insert is followed by writing the snapshot's cells back into
 * the sheet. The constructor copies the cells of both ranges up front. snapshotRange also sets the
 * bound and origin fields, so these describe the last non-null range it was given, which is
 * newRange whenever one is passed. execute and undo pass the two snapshots to applyRange in
 * opposite order.
 */
package app.commands;

import game.commonkit.CellPool;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import app.doc.attrs.undo.UndoableCommand;

public class CellRangeAction extends UndoableCommand {
	
	/**
	 * Bounds of the range snapshotted last; applyRange derives the row and column counts it
	 * deletes or inserts from these.
	 */
	private int startRow, startCol, endRow, endCol;
	
	/**
	 * Sheet position that snapshot index [0][0] maps to; restoreCells adds these to every array
	 * index.
	 */
	private int visStartRow, visStartCol;
	
	/**
	 * Copies of the cells in newRange; null when no newRange was given, an empty array when the
	 * range starts past the used area.
	 */
	private CellData[][] newCells;
	
	private CellData[][] oldCells;
	
	private boolean insertMode;
	
	private int flags;
	
	private SheetModel2 sheet;
	
	public CellRangeAction(SheetModel2 sheet, CellRange oldRange, CellRange newRange, boolean insertMode) {
		this(sheet, oldRange, newRange, insertMode, 0);
	}
	
	public CellRangeAction(SheetModel2 sheet, CellRange oldRange, CellRange newRange, boolean insertMode, int flags) {
		this.sheet = sheet;
		// Each snapshot call overwrites the bound fields, so the second call decides the bounds
		// whenever newRange is non-null.
		this.oldCells = snapshotRange(oldRange);
		this.newCells = snapshotRange(newRange);
		// Keeps null meaning only that no range was given; a range that yielded nothing becomes a
		// 0x0 array, which applyRange treats as present rather than absent.
		if (oldRange != null && oldCells == null) {
			oldCells = new CellData[0][0];
		}
		if (newRange != null && newCells == null) {
			newCells = new CellData[0][0];
		}
		this.insertMode = insertMode;
		this.flags = flags;
	}

	private CellData[][] snapshotRange(CellRange range) {
		if (range == null) {
			return null;
		}
		startRow = range.getStartRow();
		startCol = range.getStartColumn();
		endRow = range.getEndRow();
		endCol = range.getEndColumn();
		// -1 marks a range covering every row or every column
		visStartRow = endRow - startRow + 1 == 1048576 ? -1 : startRow;
		visStartCol = endCol - startCol + 1 == 16384 ? -1 : startCol;
		int vrowc, vcolc;
		// A single cell is always copied as 1x1, even outside the used area.
		if (startRow == endRow && startCol == endCol) {
			vrowc = vcolc = 1;
		} else {
			// The row limit is the last used row over the range's columns and the column limit is
			// the sheet's last column; a range starting past either limit has nothing to copy and
			// yields null. Example: rows 2..10 with 6 used rows gives min(5, 10) = 5, then 5 - 2 +
			// 1 = 4 rows.
			int tempRow = sheet.getUsedRowCountInColumns(startCol, endCol) - 1;
			if (startRow > (vrowc = Math.min(tempRow, endRow))) {
				return null;
			}
			int tempCol = sheet.getColumnCount() - 1;
			if (startCol > (vcolc = Math.min(tempCol, endCol))) {
				return null;
			}
			vrowc = vrowc - visStartRow + 1;
			vcolc = vcolc - visStartCol + 1;
		}
		
		// Empty sheet cells stay null in the array; each present cell is stored as the result of
		// duplicate against the sheet's door data, not as the sheet's own object.
		CellData[][] cells = new CellData[vrowc][vcolc];
		DoorData dest = sheet.getDoorData();
		CellData cell;
		for (int i = 0; i < vrowc; i++) {
			for (int j = 0; j < vcolc; j++) {
				if ((cell = sheet.getCellObject(visStartRow + i, visStartCol + j)) != null) {
					cells[i][j] = (CellData) cell.duplicate(dest, -1, dest, -1, 0, false);
				}
			}
		}
		
		return cells;
	}
	
	@Override
	public boolean execute() {
		// The base class decides whether execution may proceed; when it refuses, no cells change.
		if (!super.execute()) {
			return false;
		}
		applyRange(newCells, oldCells, insertMode, flags, true);
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		// Swapping the arguments turns the execute path's delete into an insert and vice versa;
		// update is false, so undo never writes snapshot cells back.
		applyRange(oldCells, newCells, insertMode, flags, false);
		return true;
	}
	
	/**
	 * Only a null parameter selects an action: null old cells delete, null new cells insert, and
	 * with both non-null nothing happens. Within each, a full-width range acts on whole rows, a
	 * full-height one on whole columns, and otherwise insertMode picks the shifting variant.
	 */
	private void applyRange(CellData[][] newCells, CellData[][] oldCells, boolean insertMode, int flags, boolean update) {
		int vrowc = endRow - startRow + 1;
		int vcolc = endCol - startCol + 1;
		if (oldCells == null) {
			if (vcolc == 16384) {
				sheet.deleteRows(startRow, vrowc);
			} else if (vrowc == 1048576) {
				sheet.deleteColumns(startCol, vcolc);
			} else if (insertMode) {
				sheet.deleteCellsShiftUp(startRow, startCol, vrowc, vcolc);
			} else {
				sheet.deleteColumns(startRow, startCol, vrowc, vcolc);
			}
		} else if (newCells == null) {
			if (vcolc == 16384) {
				sheet.insertRows(startRow, vrowc);
			} else if (vrowc == 1048576) {
				sheet.insertAllColumns(startCol, vcolc);
			} else if (insertMode) {
				sheet.insertCellsShiftDown(startRow, startCol, vrowc, vcolc);
			} else {
				sheet.insertColumns(startRow, startCol, vrowc, vcolc);
			}
			// Only the execute path refills the inserted area from the snapshot.
			if (update) {
				restoreCells(oldCells, oldCells, flags);
			}
		}
	}
	
	/**
	 * Writes a duplicate of each stored cell at its sheet position and clears sheet cells where
	 * the snapshot holds null, so the area ends up matching the snapshot; a null or 0-row array
	 * leaves the sheet alone. Columns are counted from row 0, which holds because snapshotRange
	 * builds rectangular arrays.
	 */
	private void restoreCells(CellData[][] destCells, CellData[][] srcCells, int flags) {
		if (destCells == null || srcCells == null) {
			return;
		}
		int vrowc = destCells != null ? destCells.length : 0;
		if (vrowc == 0) {
			return;
		}
		int vcolc = destCells != null ? destCells[0].length : 0;
		for (int i = 0; i < vrowc; i++) {
			for (int j = 0; j < vcolc; j++) {
				if (destCells[i][j] != null) {
					sheet.setCellObject(i + visStartRow, j + visStartCol,
							(CellData) destCells[i][j].duplicate(sheet.getDoorData(), -1, sheet.getDoorData(), -1, 0, false));
				} else if (sheet.getCellObject(i + visStartRow, j + visStartCol) != null) {
					sheet.setCellObject(i + visStartRow, j + visStartCol, null);
				}
			}
		}
	}

	@Override
	public void release() {
		super.release();
		sheet = null;
		clearCells(newCells);
		clearCells(oldCells);
	}
	
	/**
	 * Nulls each snapshot entry that CellPool does not report as cacheable; cacheable entries stay
	 * in place.
	 */
	private void clearCells(CellData[][] cells) {
		if (cells == null) {
			return;
		}
		for (int i = 0, rows = cells.length; i < rows; i++) {
			for (int j = 0, cols = cells[i].length; j < cols; j++) {
				if (!CellPool.isCacheable(cells[i][j])) {
					cells[i][j] = null;
				}
			}
		}
	}
}
