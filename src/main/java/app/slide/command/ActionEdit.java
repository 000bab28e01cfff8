package app.slide.command;

import emo.interfaces.graphics.ISolidObject;
import sheet.edit.ActionList;

/**
 * Undo step for the action settings of a shape: the entries its mouse-click and mouse-over
 * actions point to (-1: no action). Undo puts the old pointers back, redo the new ones.
 */
public class ActionEdit extends ActionList {

    private ISolidObject shape;
    private final int oldClickPointer;
    private final int oldMovePointer;
    private final int newClickPointer;
    private final int newMovePointer;

    public ActionEdit(ISolidObject shape, int oldClickPointer, int oldMovePointer,
            int newClickPointer, int newMovePointer) {
        this.shape = shape;
        this.oldClickPointer = oldClickPointer;
        this.oldMovePointer = oldMovePointer;
        this.newClickPointer = newClickPointer;
        this.newMovePointer = newMovePointer;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        shape.setActionClickPointer(oldClickPointer);
        shape.setActionMovePointer(oldMovePointer);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        shape.setActionClickPointer(newClickPointer);
        shape.setActionMovePointer(newMovePointer);
        return true;
    }

    @Override
    public void die() {
        super.die();
        shape = null;
    }
}
