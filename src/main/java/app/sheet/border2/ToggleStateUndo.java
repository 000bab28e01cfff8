/*
 * Applies a zoom state to the selected cells at construction when a view is given, and keeps the
 * cells that call returns. Every undo and redo flips the state, re-applies it to those cells and
 * mirrors it in the option toggle.
 */
package app.sheet.border2;

import sheet.edit.Command;
import app.sheet.view.SheetView;

public class ToggleStateUndo extends Command {

    SheetView sheet;

	int[] cells;
	int state;

	public ToggleStateUndo(SheetView sheet, int state) {
		this.sheet = sheet;
		if(sheet != null) {
            this.cells = sheet.applyZoomToSelection(sheet.getSelectedIndexes(), state);
            this.state=state;
        }
	}

	@Override
	public boolean redo() {
		if(!super.redo()) {
		    return false;
        }
		toggle();
		return true;
	}

	@Override
	public boolean undo() {
        if(!super.undo()) {
            return false;
        }
		toggle();
		return true;
	}

	private void toggle() {
        // 1 - state turns 0 into 1 and back. Any other start, such as 2, gives -1, which sets the
        // option toggle to 1.
        state = 1 - state;
	    sheet.applyZoomToSelection(cells, state);
	    sheet.getAppContext().getOptions().setToggle(state == 0 ? 0 : 1);
	}
}
