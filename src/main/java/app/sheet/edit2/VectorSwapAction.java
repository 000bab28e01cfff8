/*
 * Undoable command that exchanges its MergeRegionManager's merges vector with a saved one and
 * marks the sheet dirty. Undo and redo both perform the swap, so they must alternate.
 */
package app.sheet.edit2;

import sheet.edit.Command;
import game.commonkit.SheetUtils;

import java.util.Vector;

class VectorSwapAction extends Command {
    final MergeRegionManager owner;
    private Vector savedVector;

    public VectorSwapAction(MergeRegionManager owner, Vector vector, boolean shouldCopy) {
        this.owner = owner;
        // Without shouldCopy, the caller's own vector is kept, so any later changes the caller
        // makes carry into the swap.
        this.savedVector = shouldCopy ? (Vector) SheetUtils.deepCopy(vector) : vector;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        this.swap();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        this.swap();
        return true;
    }

    private void swap() {
        Vector vector = this.owner.merges;
        this.owner.merges = this.savedVector;
        this.savedVector = vector;
        this.owner.sheet.markDirty(4096L);
    }

    @Override
    public void dispose() {
        // Dispose empties whichever vector the action holds at that moment. After an odd number of
        // swaps, that is the vector taken from the owner.
        if (this.savedVector != null) {
            this.savedVector.clear();
            this.savedVector = null;
        }
    }
}
