/*
 * Redo and undo each look up an int array in the door data by an id and pass it to layoutLine for
 * the stored row. They differ only in which id they use. Neither runs unless the base Command's
 * redo or undo returns true, and release drops both references.
 */
package app.command2;

import sheet.edit.Command;
import doc.api.DocumentView;
import emo.doors.DoorData;

/**
 * Applies the int array stored under entry type 127 to a line of the view,
 * switching between a new and an old entry id.
 */
public final class ArraySetCommand extends Command {
    private DoorData sheet;
    private DocumentView model;
    private int row;
    private int newId;
    private int oldId;


    /**
     * The column argument is stored as newId and newValue as oldId, while index becomes the row
     * handed to layoutLine.
     */
    public ArraySetCommand(DoorData d, DocumentView model, int index, int column, int newValue) {
        this.sheet = d;
        this.model = model;
        this.row = index;
        this.newId = column;
        this.oldId = newValue;
    }

    @Override
    public boolean redo() {
        if (super.redo()) {
            int[] newAdjusts = (int[]) sheet.getEntry(127, newId);
            model.layoutLine(row, newAdjusts);
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (super.undo()) {
            int[] oldAdjusts = (int[]) sheet.getEntry(127, oldId);
            model.layoutLine(row, oldAdjusts);
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        super.release();

        this.model = null;
        this.sheet = null;
    }
}
