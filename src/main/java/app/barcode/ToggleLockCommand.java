/*
 * Undoable suspend toggle on a shape editor: undo() suspends the owner and redo() resumes it,
 * keeping no state of its own.
 */
package app.barcode;

import sheet.edit.ActionList;

public class ToggleLockCommand extends ActionList {
    ShapeEditor owner;

    public ToggleLockCommand(ShapeEditor owner) {
        this.owner = owner;
    }

    @Override
    public boolean undo() {
        applyState(true);
        return true;
    }

    @Override
    public boolean redo() {
        applyState(false);
        return true;
    }

    void applyState(boolean suspended) {
        this.owner.setSuspended(suspended);
    }

    public void release() {
        this.owner = null;
    }
}
