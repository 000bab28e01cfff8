/*
 * Holds a cell format made of a label and five boolean flags, and moves it between a spreadsheet
 * view's door values, record streams and clones. The handle field ties an instance to a stored
 * record. The full constructor sets it, save either writes through it or gets it from the view,
 * and release and clone reset it to 0. Every path lists the values in the same order: label,
 * enabled, visible, locked, printable, wrapped.
 */
package app.format;

import emo.doors.Anchored;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.dalsavia.RecordStream;
import app.chart.io.RecordReader;

import java.io.IOException;
import java.io.Serializable;

public class CellFormat implements Serializable, Anchored
{

    private boolean enabled = true;
    private boolean visible = true;
    private boolean locked = true;
    private boolean printable = true;
    private String label;
    private boolean wrapped;
    /**
     * A positive handle means the values have a stored record. A handle of 0 comes from the
     * no-argument constructor, release or clone, and makes the next save ask the view for an
     * index.
     */
    private int handle;
    
    public CellFormat() {
    }
    
    /**
     * The view must return at least six values in the field order, with a String first and then
     * five Booleans. A wrong type fails the cast, and a null Boolean fails on unboxing.
     */
    public CellFormat(SpreadsheetView view, int type, int range) {
        handle = range;
        Object[] value = view.getDoorValues(type, range);
        label = (String) value[0];
        enabled = (Boolean) value[1];
        visible = (Boolean) value[2];
        locked = (Boolean) value[3];
        printable = (Boolean) value[4];
        wrapped = (Boolean) value[5];
    }
    
    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean select) {
        this.enabled = select;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean getPrintable() {
        return printable;
    }

    public void setPrintable(boolean printable) {
        this.printable = printable;
    }
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
    
    public boolean getWrapped() {
        return wrapped;
    }

    public void setWrapped(boolean wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * Reads in the exact order writeTo writes, so the two must change together. It returns this so
     * a call can be chained after construction.
     */
    public CellFormat readFrom(RecordReader reader) throws IOException {
        label = reader.readString();
        enabled = reader.readBoolean();
        visible = reader.readBoolean();
        locked = reader.readBoolean();
        printable = reader.readBoolean();
        wrapped = reader.readBoolean();
        return this;
    }

    public void writeTo(RecordStream stream) throws IOException {
        stream.writeString(label);
        stream.writeBoolean(enabled);
        stream.writeBoolean(visible);
        stream.writeBoolean(locked);
        stream.writeBoolean(printable);
        stream.writeBoolean(wrapped);
    }
    
    /**
     * With a positive handle the record is overwritten in place. Otherwise the index the view
     * reports for these values is kept, so a second save writes through it.
     */
    public int save(SpreadsheetView view, int type) {
        if (handle > 0) {
            view.setDoorValues(type, handle, new Object[]{label, enabled, visible, locked, printable, wrapped});
        } else {
            handle = view.indexOfDoorValue(type, new Object[]{label, enabled, visible, locked, printable, wrapped});
        }
        return handle;
    }

    /**
     * Only acts on a stored record. Resetting the handle to 0 makes a later save request a fresh
     * index instead of reusing the removed range.
     */
    public void release(DoorData data) {
        if (handle > 0) {
            label = null;
            data.removeRange(handle);
            handle = 0;
        }
    }

    public static void discard(SpreadsheetView view, int type, int range) {
        Object[] value = view.getDoorValues(type, range);
        // Records whose value array is null or has fewer than five entries are left in place.
        if (value == null || value.length < 5) return;
        view.removeRecord(type, range);
    }
    
    @Override
    public Object clone() {
        try {
            CellFormat cp = ((CellFormat) super.clone());
            // a copy is not yet stored, so it gets no handle
            cp.handle = 0;
            return cp;
        } catch (CloneNotSupportedException ex) {
            // If cloning is refused, the same object is returned with its handle unchanged.
            return this;
        }
    }
}
