/*
 * Toggles the bounds of shapes, expanding groups into their members so that each member's x, y,
 * width and height are stored and restored. The constructor records the starting bounds. Each undo
 * or redo writes the stored bounds and keeps the live ones for the next call.
 */
package app.shape.edit;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import game.commonkit.ShapeObjectUtils;
import sheet.edit.Command;

import java.awt.geom.Point2D;

public class ObjectBoundsAction extends Command {

    IShapeMediator mediator;
    ISolidObject[] objects;
    ISolidObject[] members;
    float[] prevX, prevY, prevWidth, prevHeight;

    public ObjectBoundsAction(IShapeMediator mediator, ISolidObject[] objects) {
        this.mediator = mediator;
        this.objects = objects;
        // A null flattening result becomes an empty array, so undo and redo then touch no members.
        members = ShapeObjectUtils.flattenGroupArray(objects);
        if (members == null) {
            members = new ISolidObject[0];
        }
        int len = members.length;
        prevX = new float[len];
        prevY = new float[len];
        prevWidth = new float[len];
        prevHeight = new float[len];
        for (int i = 0; i < len; i++) {
            prevX[i] = members[i].getX();
            prevY[i] = members[i].getY();
            prevWidth[i] = members[i].getWidth();
            prevHeight[i] = members[i].getHeight();
            // For resizable members a negative extent is normalized: x 100 with width -30 becomes
            // x 70 with width 30.
            if (members[i].isResize()) {
                if (prevWidth[i] < 0) {
                    prevX[i] += prevWidth[i];
                    prevWidth[i] = -prevWidth[i];
                }
                if (prevHeight[i] < 0) {
                    prevY[i] += prevHeight[i];
                    prevHeight[i] = -prevHeight[i];
                }
            }
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        swapBounds();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        swapBounds();
        return true;
    }

    private void swapBounds() {
        int len = members.length;
        for (int i = 0; i < len; i++) {
            float sx = 0, sy = 0;
            // Members of object type 20 have their saved position shifted by the parent shape's
            // center point.
            if (members[i].getObjectType() == 20) {
                Point2D p = ((ISolidObject) members[i].getParentObject()).getShapeByPointer().getCenterPoint();
                sx = (float) p.getX();
                sy = (float) p.getY();
            }
            float ax = members[i].getX() + sx;
            float ay = members[i].getY() + sy;
            float aw = members[i].getWidth();
            float ah = members[i].getHeight();

            // New bounds are written before the saved values are replaced, so the arrays end up
            // holding what was live before this call.
            members[i].setBounds(prevX[i], prevY[i], prevWidth[i], prevHeight[i]);
            prevX[i] = ax;
            prevY[i] = ay;
            prevWidth[i] = aw;
            prevHeight[i] = ah;

            ShapeUtils.refreshObject(members[i]);
        }
        // Identity comparison: when members is the very array passed in, nothing more is done;
        // otherwise each top-level object is flagged to recalculate its bounds.
        if (objects != members) {
            for (int i = 0, k = objects.length; i < k; i++) {
                objects[i].setRecalcBounds(true);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        members = null;
        prevHeight = null;
        prevWidth = null;
        prevY = null;
        prevX = null;
        objects = null;
        mediator = null;
    }
}
