/*
 * Undoable command for a fill over consecutive lines of a named sheet. It stores the values
 * written, the values they replaced and the first line index.
 */
package app.sheet.paste;

import sheet.edit.Command;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

/**
 * 填充后的撤销信息
 */
class CellValueUndo extends Command {
	private String sheetName;
	private int[] newValues, oldValues;
	private int startIndex;
	AppContext2 book;

	CellValueUndo(AppContext2 book, String sheetName, int[] newValues, int startIndex, int[] oldValues) {
		this.book = book;
		this.sheetName = sheetName;
		this.newValues = newValues;
		this.startIndex = startIndex;
		this.oldValues = oldValues;
	}

	/**
	 * 恢复填充前的值
	 */
	@Override
	public boolean undo() {
		if (!super.undo())
			return false;

		// The view is looked up again by sheet name on each call rather than kept.
		SpreadsheetView dnv = book.getDocumentManager().findBinder(this.sheetName, true).getView();
		// Each replaced value goes back to line startIndex + i.
		for (int i = 0; i < this.oldValues.length; i++)
			dnv.applyLineValue(startIndex + i, this.oldValues[i], true);
		SheetModel2 st = dnv.getActiveSheet();
		if (st != null)
			st.markDirty(33554432L);
		return true;
	}

	/**
	 * 重新按源值循环填充
	 */
	@Override
	public boolean redo() {
		if (!super.redo())
			return false;

		// Redo cycles through the source values; for example, 2 new values over 5 lines give
		// new[0], new[1], new[0], new[1], new[0].
		int srcLen = this.newValues.length, destLen = this.oldValues.length;
		int destIndex = startIndex;
		SpreadsheetView dnv = book.getDocumentManager().findBinder(sheetName, true).getView();
		for (int i = 0; i < destLen; i++)
			dnv.applyLineValue(destIndex++, this.newValues[i % srcLen], false);
		SheetModel2 st = dnv.getActiveSheet();
		if (st != null)
			st.markDirty(33554432L);
		return true;
	}

	@Override
	public void dispose() {
		super.dispose();
		sheetName = null;
		newValues = this.oldValues = null;
		book = null;
	}
}
