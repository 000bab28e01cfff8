/*
 * Undo entry that reads a shape's coordinate state once at construction and writes that same byte
 * back on both undo and redo.
 */
package app.barcode;

import app.doc.attrs.undo.UndoableCommand;
import emo.interfaces.graphics.ISolidObject;

class CoordinateStateCommand extends UndoableCommand{

    ISolidObject shape;

    byte savedState;

    CoordinateStateCommand(ISolidObject shape) {
        this.shape = shape;
        this.savedState = shape.getCoordinateState();
    }

    @Override
    public boolean redo() {
        shape.setCoordinateState(savedState);
        return true;
    }

    @Override
    public boolean undo() {
        shape.setCoordinateState(savedState);
        return true;
    }

    public void release() {
        // After this, undo or redo throws NullPointerException.
        this.shape = null;
    }

}
