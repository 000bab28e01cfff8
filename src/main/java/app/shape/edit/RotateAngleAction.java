/*
 * Toggles the rotation angles of objects between a stored array and their current values.
 */
package app.shape.edit;

import emo.interfaces.graphics.ISolidObject;
import sheet.edit.Command;

public class RotateAngleAction extends Command {

    /**
     * Must have at least as many entries as objects, matched by index.
     */
    float[] angles;
    ISolidObject[] objects;

    public RotateAngleAction(ISolidObject[] objects, float[] angles) {
        this.angles = angles;
        this.objects = objects;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        swapAngles();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        swapAngles();
        return true;
    }

    private void swapAngles() {
        // Current angles are read before any change, and only differing angles are set. The read
        // array then becomes the stored one for the next call.
        float[] tmp = ShapeUtils.getRotateAngles(objects);
        int len = objects.length;
        for (int i = 0; i < len; i++) {
            if (objects[i].getRotateAngle() != angles[i]) {
                objects[i].setRotateAngle(angles[i]);
            }
        }
        angles = tmp;
    }

    @Override
    public void release() {
        objects = null;
        angles = null;
    }
}
