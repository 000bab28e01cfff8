/*
 * Saves one column's cells before a rewrap so that it can be undone. Undo writes the saved cells
 * back, and redo rewraps the text and writes it again through the shared CellTextRewrapper.
 */
package app.sheet.cells;

import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import sheet.edit.Command;

class CellContentCommand extends Command {

	private CellTextRewrapper owner;
	private int startColumn;
	private int savedCount;
	private CellData[] saved;
	
	/**
	 * The second argument is the number of rows the rewrap can touch. The snapshot is taken here,
	 * so the command must be built before writeLines changes the cells.
	 */
	CellContentCommand(CellTextRewrapper owner, int startColumn) {
		this.owner = owner;
		this.startColumn = startColumn;
		saveCells(owner, startColumn);
	}

	public boolean undo() {
		if (!super.undo())
			return false;
		CellTextRewrapper owner = this.owner;
		restoreCells(owner, startColumn);
		// Undo and redo both mark the sheet dirty with the same flag, so views see either change.
		if (owner.sheet != null)
			owner.sheet.markDirty(1L << 25);
		return true;
	}
	
	public boolean redo() {
		if (!super.redo())
			return false;
		CellTextRewrapper owner = this.owner;
		owner.wrapAllLines();
		owner.writeLines(false);
		if (owner.sheet != null)
			owner.sheet.markDirty(1L << 25);
		return true;
	}
	
	public void die() {
		owner.sheet = null;
		owner = null;
		saved = null;
	}
	
	/**
	 * Empty cells at the bottom are not saved. With 4 rows from row 10 and rows 12 and 13 empty,
	 * savedCount becomes 2 and saved holds the cells of rows 10 and 11, top first.
	 */
	void saveCells(CellTextRewrapper s, int maxLines) {
		int row = maxLines + s.startRow - 1, column = s.column;
		SheetModel2 sheet = s.sheet;
		while (maxLines > 0 && sheet.getCellObject(row, column) == null) {
			maxLines--;
			row--;
		}
		savedCount = maxLines;
		if (maxLines <= 0)
			return;
		saved = new CellData[savedCount];
		while (maxLines-- > 0)
			saved[maxLines] = sheet.getCellObject(row--, column);
	}
	
	/**
	 * Rows past the saved cells are set to null, which clears lines the rewrap wrote below the
	 * original text.
	 */
	void restoreCells(CellTextRewrapper s, int maxLines) {
		SheetModel2 sheet = s.sheet;
		int i = 0, row = s.startRow;
		while (maxLines-- > 0) {
			CellData cd = i < savedCount ? saved[i++] : null;
			sheet.setCellObject(row, s.column, cd);
			row++;
		}
	}
}
