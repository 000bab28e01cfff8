package app.doors.model;

import app.link.CellLink;
import app.link.LinkRange;
import emo.doors.DoorData;
import sheet.edit.Command;

import java.util.Vector;

/**
 * The undo record of a change to a link made just before it is built, in one of three forms:
 * <ul>
 * <li>an entry of a table of the data replaced (a link put into or taken out of its slot of row
 * 79 or 80, a link style put into the link style table): undo puts the old value back, redo the
 * new one;</li>
 * <li>the position-index pairs of a link range changed: undo gives the range its old pairs, redo
 * the new ones;</li>
 * <li>links moved to another shape: undo gives each link its old shape id, redo the new one.</li>
 * </ul>
 */
public class RangeCommandRecord extends Command {
    private DoorData data;
    /** True for an entry of a style table (put with putObject), false for a slot (replaceItem). */
    private boolean styleEntry;
    private int row;
    private int index;
    private Object oldValue;
    private Object newValue;

    private LinkRange range;
    private Vector oldRanges;
    private Vector newRanges;

    private Vector links;
    private int oldObjectId;
    private int newObjectId;

    /**
     * Records that the entry at (row, index) of data changed from oldValue to newValue.
     */
    public RangeCommandRecord(DoorData data, boolean styleEntry, int row, int index, Object oldValue,
            Object newValue) {
        this.data = data;
        this.styleEntry = styleEntry;
        this.row = row;
        this.index = index;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /**
     * Records that the position-index pairs of range changed from oldRanges (null when it had
     * none) to newRanges; both are copies the range does not hold. data, the document the range
     * lies in, is not needed to put the pairs back.
     */
    public RangeCommandRecord(DoorData data, LinkRange range, Vector oldRanges, Vector newRanges) {
        this.range = range;
        this.oldRanges = oldRanges;
        this.newRanges = newRanges;
    }

    /**
     * Records that the links (CellLink and LinkRange entries) were moved from the shape
     * oldObjectId to the shape newObjectId.
     */
    public RangeCommandRecord(Vector links, int oldObjectId, int newObjectId) {
        this.links = links;
        this.oldObjectId = oldObjectId;
        this.newObjectId = newObjectId;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        apply(oldValue, oldRanges, oldObjectId);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        apply(newValue, newRanges, newObjectId);
        return true;
    }

    private void apply(Object value, Vector pairs, int objectId) {
        if (range != null) {
            // setChildren keeps a copy; an empty list stands for the pairs a new range lacked.
            range.setChildren(pairs != null ? pairs : new Vector(0));
        } else if (links != null) {
            for (int i = 0; i < links.size(); i++) {
                Object link = links.get(i);
                if (link instanceof CellLink) {
                    ((CellLink) link).setShapeID(objectId);
                } else if (link instanceof LinkRange) {
                    ((LinkRange) link).setObjectId(objectId);
                }
            }
        } else if (data != null) {
            if (styleEntry) {
                data.putObject(row, index, value);
            } else {
                data.replaceItem(row, index, value);
            }
        }
    }

    @Override
    public void die() {
        super.die();
        data = null;
        oldValue = null;
        newValue = null;
        range = null;
        oldRanges = null;
        newRanges = null;
        links = null;
    }
}
