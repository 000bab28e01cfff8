/*
 * Undoable command for a sheet's list. Undo puts the saved Vector back into the sheet with setList
 * and keeps the list it replaced. Redo only reads the sheet's current list into saved.
 */
package app.sheet.format;

import sheet.edit.Command;
import emo.interfaces.spreadsheet.SheetModel2;

import java.util.Vector;

class ListUndo extends Command {

	private SheetModel2 sheet;
	
	private Vector saved;
	
	public ListUndo(SheetModel2 sheet, Vector saved) {
		this.sheet = sheet;
		this.saved = saved;
	}
	
	@Override
	public void dispose() {
		super.dispose();
        sheet = null;
        saved = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		saved = sheet.getList();
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		Vector temp = sheet.getList();
		// The swap means a second undo would restore the list that this undo replaced.
		sheet.setList(saved, true);
		saved = temp;
		return true;
	}

}
