/*
 * Undoable command that replays a batch of SheetSnapshot entries. For each entry it restores a
 * reference map and then either extracts or reinserts that entry's ranges. The constructor already
 * runs the undo pass, so this first extraction fills each snapshot's data. resolvePending can
 * split off snapshots that need a ToggleDataAction and wrap them, together with this command, in a
 * CompoundEdit.
 */
package app.sheet.edit2;

import sheet.edit.ActionList;
import sheet.edit.Command;
import sheet.edit.CompoundEdit;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.util.Vector;

class BatchRefreshAction extends Command {
    private SpreadsheetView sheet;
    /**
     * Scratch pointer to the entry being processed, reused by both loops.
     */
    SheetSnapshot current;
    private Vector entries = new Vector();

    BatchRefreshAction(SpreadsheetView spreadsheetView, Vector snapshots) {
        this.sheet = spreadsheetView;
        this.entries.addAll(snapshots);
        this.applyEntries(false);
    }

    @Override
    public boolean redo() {
        super.redo();
        this.applyEntries(true);
        return true;
    }

    @Override
    public boolean undo() {
        super.undo();
        this.applyEntries(false);
        return true;
    }

    public ActionList resolvePending() {
        int i;
        CompoundEdit compoundEdit = new CompoundEdit();
        compoundEdit.addEdit(this);
        boolean changed = false;
        // Walking backwards lets remove(i) run without shifting entries that are still to be
        // visited. Only snapshots with an empty state and non-null data are converted.
        for (i = this.entries.size() - 1; i >= 0; --i) {
            this.current = (SheetSnapshot) this.entries.get(i);
            if (this.current.state.size() != 0 || this.current.data == null) continue;
            compoundEdit.addEdit(new ToggleDataAction(this.sheet.getSheetByIndex(this.current.index), this.current.data, false));
            this.entries.remove(i);
            changed = true;
        }
        if (changed) {
            compoundEdit.end();
            return compoundEdit;
        }
        // When nothing was converted, this command is returned on its own.
        return this;
    }

    private void applyEntries(boolean redo) {
        if (this.sheet == null) {
            return;
        }
        int n = this.entries.size();
        for (int i = 0; i < n; ++i) {
            this.current = (SheetSnapshot) this.entries.get(i);
            // Redo applies undoValues and undo applies redoValues.
            RefCache.applyRefs(this.current.sheet, this.current.name, this.current.index, redo ? this.current.undoValues : this.current.redoValues);
            if (redo) {
                RangeHelper.insertRanges(this.current.sheet, this.current.name, this.current.index, this.current.state.toArray(), (CellRange[]) this.current.data, true);
                continue;
            }
            CellRange[] ranges = RangeHelper.extractRanges(this.current.sheet, this.current.name, this.current.index, this.current.state.toArray(), true);
            // Data is set only by the first extraction. Later undos discard their result, and redo
            // always reinserts that first array.
            if (this.current.data != null) continue;
            this.current.data = ranges;
        }
    }
}
