/*
 * Re-flags objects for layout work on undo and redo, without storing any state of its own.
 */
package app.shape.edit;

import emo.interfaces.graphics.ISolidObject;
import sheet.edit.Command;

public class ObjectLayoutAction extends Command {

    ISolidObject[] objects;
    /**
     * Fixed at construction; chooses which flag refreshObjects sets.
     */
    int mode;

    public ObjectLayoutAction(ISolidObject[] objects, int mode) {
        this.objects = objects;
        this.mode = mode;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        refreshObjects();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        refreshObjects();
        return true;
    }

    /**
     * Mode 0 requests layout, 1 a text size recalculation, and any other value a content size
     * reset; undo and redo set the same flag.
     */
    private void refreshObjects() {
        int len = objects.length;
        for (int i = 0; i < len; i++) {
            if (mode == 0) {
                objects[i].setWantDoLayout();
            } else if (mode == 1) {
                objects[i].setWantRecalTextSize();
            } else {
                objects[i].setWantResetContentSize();
            }
        }
    }

    @Override
    public void release() {
        objects = null;
    }
}
