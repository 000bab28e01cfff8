package app.sheet.selection;

import java.util.EventObject;
import java.util.Vector;

/**
 * A change of the cell selection of a sheet, handed to the sheet's registered parts
 * (SheetView2.selectionChanged): its source is the selection that changed (a CellSelection),
 * with the selected ranges and the kind of change (a change mask as markDirty takes it).
 */
public class SelectionEvent extends EventObject {

    private final Vector ranges;

    private final long type;

    /**
     * @param source the selection that changed
     * @param ranges the selected ranges (CellRange each), or null
     * @param type the kind of change
     */
    public SelectionEvent(Object source, Vector ranges, long type) {
        super(source);
        this.ranges = ranges;
        this.type = type;
    }

    /** The selected ranges (CellRange each), or null. */
    public Vector getRanges() {
        return ranges;
    }

    /** The kind of change. */
    public long getType() {
        return type;
    }
}
