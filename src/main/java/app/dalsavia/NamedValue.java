/*
 * Saves and restores a name with an optional value as a record item. writeTo emits the name, then
 * a tag telling whether a value follows, then the value through the shared DocObjectCodec.
 * readFrom consumes the same sequence and returns this same instance, so the write and read order
 * must stay in step.
 */
package app.dalsavia;

import emo.doors.Document2;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;

import java.io.IOException;

/**
 * Record item that holds only a name and an optional value. All cell-position lookups return null,
 * and getFlags, getType and getCount return -1.
 */
public class NamedValue implements RecordItem {
    /**
     * Stays a single space until setEntry or readFrom replaces it.
     */
    private String name = " ";
    private Object value;

    /**
     * Accepts a null value; writeTo then records only the name and tag 0.
     */
    public void setEntry(String n, Object v) {
        this.name = n;
        this.value = v;
    }

    @Override
    public RecordItem readCellRange(RecordStream st, SheetModel2 m, int a) throws IOException {
        return null;
    }

    @Override
    public void readEnd(RecordStream st) throws IOException {
    }

    public void reset() {
    }

    @Override
    public DoorData lookupStyleAt(Document2 d, int a) {
        return null;
    }

    @Override
    public void readTail(RecordStream st) throws IOException {
    }

    @Override
    public RecordItem readRange(RecordStream st, SheetModel2 m, int a, int b) throws IOException {
        return null;
    }

    @Override
    public RecordItem readRangeAt(RecordStream st, SheetModel2 m, int a, int b) throws IOException {
        return null;
    }

    @Override
    public DoorData lookupStyle(Document2 d) {
        return null;
    }

    @Override
    public int getType() {
        return 0xFFFFFFFF;
    }

    @Override
    public int getCount() {
        return 0xFFFFFFFF;
    }

    @Override
    public int getFlags() {
        return 0xFFFFFFFF;
    }

    @Override
    public void readIndexed(RecordStream st, int a) throws IOException {
    }

    @Override
    public void writeTo(RecordStream st) throws IOException {
        st.writeString(name);

        // A null value writes tag 0 and nothing after it.
        if (value == null) {
            st.writeTag(0);
            return;
        } else {
            st.writeTag(1);
        }

        DocObjectCodec.instance.save(value, st, null);
    }

    @Override
    public RecordItem readFrom(RecordStream st) throws IOException {
        name = st.readString();

        // Any byte other than 1 leaves value as it was, so a reused instance keeps its earlier
        // value.
        if (st.readByte() == 1) {
            value = DocObjectCodec.instance.read(st, null);
        }

        return this;
    }
}
