/*
 * Undoable command that flips an internal flag on each undo or redo and asks its RangeShifter to
 * refresh the view when the flag goes back to false.
 */
package app.sheet.edit2;

import sheet.edit.Command;
import emo.interfaces.spreadsheet.SpreadsheetView;

class LockToggleAction extends Command {
    final RangeShifter owner;
    private SpreadsheetView view;
    private boolean active;

    LockToggleAction(RangeShifter owner, SpreadsheetView spreadsheetView) {
        this.owner = owner;
        this.view = spreadsheetView;
    }

    // The sheet is refreshed on every second toggle only.
    private void toggle() {
        // Starting from false, a redo followed by an undo refreshes once, on the undo.
        this.active = !this.active;
        if (this.active) {
            return;
        }
        this.owner.refreshSheet(this.view);
    }

    @Override
    public boolean redo() {
        super.redo();
        this.toggle();
        return true;
    }

    @Override
    public boolean undo() {
        super.undo();
        this.toggle();
        return true;
    }
}
