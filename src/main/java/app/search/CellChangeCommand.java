/*
 * Records a jump between sheets as an undoable step that switches the view's selection model to
 * the sheet index held for each direction. Undo goes back to oldIndex and redo goes to newIndex.
 * Redo also resets editing and puts the active cell at the stored start cell.
 */
package app.search;

import app.sheet.view.SheetView;
import sheet.edit.Command;
import emo.system.AppContext2;

class CellChangeCommand extends Command {
    private int oldIndex;
    private int newIndex;
    private int startRow;
    private int startCol;
    private SheetView sheet;

    public CellChangeCommand(AppContext2 appAdapter, int oldIndex, int newIndex, int startRow, int startCol) {
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
        this.startRow = startRow;
        this.startCol = startCol;
        // The view is captured once at construction, and undo and redo use it later. dispose
        // clears it.
        this.sheet = (SheetView) appAdapter.getView();
    }

    public void dispose() {
        super.dispose();
        this.sheet = null;
    }

    public boolean undo() {
        if (!super.undo()) {
            return false;
        } else {
            // The sheet changes only when the two indices differ and the view has a sheet model.
            // Otherwise undo leaves the selection where it is.
            if (this.oldIndex != this.newIndex && this.sheet.getSheet() != null) {
                this.sheet.getSelectionModel().setSheet(this.sheet.getSheet().getSheetByIndex(this.oldIndex));
            }

            return true;
        }
    }

    public boolean redo() {
        if (!super.redo()) {
            return false;
        } else {
            if (this.oldIndex != this.newIndex && this.sheet.getSheet() != null) {
                this.sheet.getSelectionModel().setSheet(this.sheet.getSheet().getSheetByIndex(this.newIndex));
            }

            // Any open cell editor is dropped before the active cell moves, so the cursor lands on
            // startRow/startCol and no editor stays open from the earlier position.
            this.sheet.cancelEdit();
            this.sheet.clearEditors();
            this.sheet.setActiveCell(-1, this.startRow, this.startCol);
            return true;
        }
    }
}
