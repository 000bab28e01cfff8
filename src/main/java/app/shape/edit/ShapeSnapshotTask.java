/*
 * Undoable command that swaps shapes between a set of objects and shape entries stored in the
 * sheet's table 26, keyed by pointer. The constructor records each object's current shape pointer.
 * Undo and redo both call restoreShapes, which saves the objects' current pointers, installs the
 * shapes found at the stored pointers and keeps the saved ones, so each call toggles between two
 * states. die disposes the shapes at the stored pointers and clears their table slots.
 */
package app.shape.edit;

import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import app.shape.connector.PresetShape;
import sheet.edit.Command;

public class ShapeSnapshotTask extends Command {

    int[] pointers;
    ISolidObject[] objects;
    DoorData sheet;

    public ShapeSnapshotTask(ISolidObject[] objs) {
        objects = objs;
        // The first object's sheet is used for every lookup, so the array must be non-empty.
        sheet = objs[0].getCellObjectSheet();
        pointers = new int[objs.length];
        for (int i = 0, size = objs.length; i < size; ++i) {
            pointers[i] = objs[i].getShapePointer();
        }
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }

        restoreShapes();
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo())
            return false;
        restoreShapes();
        return true;
    }

    private void restoreShapes() {
        // Current pointers are captured before any object changes, so the next call can swap back.
        int[] ids = new int[objects.length];
        for (int i = 0, size = objects.length; i < size; ++i) {
            ids[i] = objects[i].getShapePointer();
        }
        PresetShape now;
        for (int i = 0, size = objects.length; i < size; ++i) {
            now = (PresetShape) sheet.getEntry(26, pointers[i]);
            // A missing entry leaves that object's shape unchanged, but its current pointer is
            // still kept for the next swap.
            if (now != null) {
                objects[i].setShapeByPointer(now);
                now.setChanged(true);
                objects[i].changeParentPos();
            }
        }
        pointers = ids;
    }

    /**
     * Disposes the shapes at the stored pointers; once undo or redo has run, these are the ones
     * swapped out last. It then drops all references.
     */
    @Override
    public void die() {
        if (pointers != null) {
            PresetShape now;
            for (int i = 0, size = pointers.length; i < size; ++i) {
                now = (PresetShape) sheet.getEntry(26, pointers[i]);
                if (now != null) {
                    now.boundsChanged(sheet, 26, -1);
                    now.dispose();
                    sheet.setAt(26, pointers[i], null);
                }
            }
        }
        objects = null;
        sheet = null;
        pointers = null;
    }

}
