/*
 * Undoable change to a shape's regroup IDs: undo and redo both run after a successful base call
 * and swap the shape's current IDs with the held array, so each call flips between the two.
 */
package app.shape.edit;

import sheet.edit.Command;
import emo.interfaces.graphics.ISolidObject;

public class RegroupCommand extends Command {
    private ISolidObject shape;
    private int[] regroupIds;

    public RegroupCommand(ISolidObject shape, int[] regroupIds) {
        this.shape = shape;
        this.regroupIds = regroupIds;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        } else {
            swapRegroupIds();
            return true;
        }
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        } else {
            swapRegroupIds();
            return true;
        }
    }

    private void swapRegroupIds() {
        // The replaced array is kept so the next call can put it back.
        int[] temp = shape.getRegroupIDByPointer();
        shape.setRegroupIDByPointer(regroupIds);
        regroupIds = temp;
    }

    @Override
    public void release() {
        this.shape = null;
        this.regroupIds = null;
    }
}
