package app.slide.command;

import emo.interfaces.graphics.ISolidObject;
import sheet.edit.ActionList;

/**
 * Undo step for the hyperlink of a shape: the entry its hyperlink pointer points to (-1: no
 * hyperlink). Undo puts the old pointer back, redo the new one. ActionEdit does the same for the
 * click and mouse-over actions.
 */
public class HyperLinkUndoEdit extends ActionList {

    private ISolidObject shape;
    private final int oldPointer;
    private final int newPointer;

    public HyperLinkUndoEdit(ISolidObject shape, int oldPointer, int newPointer) {
        this.shape = shape;
        this.oldPointer = oldPointer;
        this.newPointer = newPointer;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        shape.setHyperLinkPointer(oldPointer);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        shape.setHyperLinkPointer(newPointer);
        return true;
    }

    @Override
    public void die() {
        super.die();
        shape = null;
    }
}
