/*
 * Undoable command that records a single CellRange being added to or removed from its
 * MergeRegionManager's merges list.
 */
package app.sheet.edit2;

import sheet.edit.Command;
import emo.doors.CellRange;

class ListMembershipAction extends Command {
    final MergeRegionManager owner;
    private CellRange item;
    private int mode;

    public ListMembershipAction(MergeRegionManager owner, CellRange range, int mode) {
        this.owner = owner;
        this.item = range;
        this.mode = mode;
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        // Mode 0 records a removal, so undo adds the range back and redo removes it again. Mode 1
        // records an addition. Any other mode changes nothing.
        if (this.mode == 0) {
            this.owner.merges.add(this.item);
        }
        if (this.mode == 1) {
            this.owner.merges.remove(this.item);
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        if (this.mode == 0) {
            this.owner.merges.remove(this.item);
        }
        if (this.mode == 1) {
            this.owner.merges.add(this.item);
        }
        return true;
    }
}
