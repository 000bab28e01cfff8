/*
 * Holds a workbook defined name: a label, a bound sheet index, a comment, and its formula either
 * as serialized bytes (data) or as parsed storage (source). Range resolution is lazy and cached:
 * resolveRanges walks the formula items once while state is 0, stores cloned CellRange objects,
 * and marks the name as resolved (1) or failed (-1); every setter that changes the formula resets
 * state to 0 so the next query recomputes. isCopyable, copyCell, copyRange and countItems all
 * build on that cache. On document open the bytes are decoded into source and dropped, and before
 * save source is encoded back into data, which getBytes writes after the label and sheet index.
 */
package app.names;

import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import app.dalsavia.RecordStream;
import emo.doors.CellRange;
import app.numfmt.ArgSeparator;
import app.sheet.edit2.SheetReference;
import app.sheet.fill.PrintNames;
import app.value.CellValue;
import game.commonkit.SheetUtils;
import emo.doors.Anchored;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import formula.eval.CellDrawing;
import formula.eval.FormulaFormatter;

import java.io.IOException;
import java.util.Vector;

/**
 * A workbook defined name. Stores a text label and a serialized formula
 * payload and resolves itself against live sheets to the ranges it
 * refers to.
 */
public class DefinedName implements DoorsObject, Anchored, Disposable, SheetClipboard {

    /** Label of the defined name. */
    private String name = "";

    /** Sheet index where the reference lives, or <code>-1</code> if unspecified. */
    private int index = -1;
    /**
     * Serialized formula payload; null whenever source has been set or rebuilt and not yet
     * re-serialized.
     */
    private byte[] data;
    /**
     * Parsed formula storage; resolveRanges, getPasteText and clone treat it as a CellValue.
     */
    private transient SheetStorage source;
    /**
     * Cached result of the last resolution; valid only while state is not 0.
     */
    private transient CellRange[] ranges;
    /**
     * Resolution state: 0 means not yet resolved, 1 means every range lies on one sheet of this
     * workbook, -1 means nothing was found or some range failed that test.
     */
    private transient byte state;
    /**
     * Cached comparison mode for isFormatSupported: 0 not yet computed, -1 when the label is
     * already in normalized form, 2 when it differs from its normalized form.
     */
    private transient byte matchMode;
    /**
     * Free-text comment exposed through setFormat and getFormat.
     */
    private String comment = "";

    public DefinedName() {}

    public DefinedName(String title, int sheet, SheetStorage reference) {
        this.name = title;
        this.index = sheet;
        this.source = reference;
    }

    /**
     * Returns the sheet index this name is bound to.
     */
    @Override
    public int getSize() {
        return index;
    }

    /**
     * Rebinds the name to a new sheet index.
     */
    @Override
    public void setSize(int size) {
        index = size;
    }

    @Override
    public String getText() {
        return getHtml();
    }

    /**
     * Returns the label of this defined name.
     */
    @Override
    public String getHtml() {
        return name;
    }

    @Override
    public void setText(String text) {
        setName(text);
    }

    /**
     * Replaces the Defined Name.
     */
    public void setName(String title) {
        name = title;
        // Resetting matchMode forces isFormatSupported to recompute its mode for the new label.
        matchMode = 0;
    }

    /**
     * Binds the name to a sheet index and gives it a new label.
     */
    public void equalsData(int sheetIndex, String title) {
        index = sheetIndex;
        setName(title);
    }

    @Override
    public boolean equalsData(String sheetName, String address) {
        SheetReference ref;
        try {
            // Any failure to parse the address is reported as a non-match rather than propagated.
            ref = new SheetReference(address);
        } catch (Exception e) {
            return false;
        }
        String sheet = ref.getSheetName();
        // A reference that names a different sheet is rejected; one without a sheet name is
        // accepted for any sheetName.
        if (sheet != null && !sheet.equals(sheetName)) {
            return false;
        }
        name = ref.getAddress();
        matchMode = 0;
        return true;
    }

    @Override
    public void setPasteText(SpreadsheetView view, String reference) {
        SheetReference ref;
        try {
            ref = new SheetReference(reference);
        } catch (Exception e) {
            return;
        }
        String sheetName = ref.getSheetName();
        if (sheetName != null) {
            Vector sheets = view.getSheets();
            int sheetCount = sheets.size();
            for (int j = 0; j < sheetCount; ++j) {
                SheetModel2 sm = (SheetModel2) sheets.get(j);
                if (sheetName.equals(sm.getName())) {
                    // Binds to the first sheet whose name matches; if none matches, index keeps
                    // its previous value.
                    index = sm.getIndex();
                    break;
                }
            }
        }
        name = ref.getAddress();
        matchMode = 0;
    }

    /**
     * Returns whether the name is bound to a sheet index.
     */
    @Override
    public boolean isEmpty() {
        // True when index holds a sheet index, that is, anything other than -1.
        return index != -1;
    }

    @Override
    public Object getData() {
        return getBytes2();
    }

    @Override
    public byte[] getBytes2() {
        return data;
    }

    /**
     * Returns the formula storage of this name.
     */
    @Override
    public SheetStorage getStorage() {
        return source;
    }

    @Override
    public void pasteData(SpreadsheetView view, Object value) {
        // Byte arrays are kept as given, CellValue contributes its bytes, and any other value is
        // parsed as formula text through setRefersTo, which replaces source and clears data; value
        // must not be null.
        if (value instanceof byte[]) {
            data = (byte[]) value;
        } else if (value instanceof CellValue) {
            data = ((CellValue) value).getBytes3();
        } else {
            setRefersTo(view, value.toString());
        }
        state = 0;
    }

    @Override
    public void setBytes(byte[] bytes) {
        appendBytes(bytes);
    }

    /**
     * Sets the formula storage and drops the serialized bytes.
     */
    public void setSource(SheetStorage linked) {
        source = linked;
        // Dropping data makes serializeSource encode the new source on the next save.
        data = null;
        state = 0;
    }

    @Override
    public void appendBytes(byte[] bytes) {
        data = bytes;
        state = 0;
    }

    /**
     * Resets cached range data without dropping the raw formula.
     */
    @Override
    public void clear() {
        state = 0;
    }

    /**
     * Returns whether every referenced range resolves to a single sheet of
     * the given sheet's workbook.
     */
    @Override
    public boolean isCopyable(SheetModel2 sheet) {
        this.getRanges(sheet);
        return this.state == 1;
    }

    /**
     * Returns whether the given text matches this Defined Name.
     */
    @Override
    public boolean isFormatSupported(String text) {
        if (text == null) {
            return false;
        }
        if (this.matchMode == 0) {
            String normalized = ArgSeparator.normalize(this.name);
            // The first call records whether normalizing changes the label, so later calls pick a
            // comparison without normalizing the label again. Example: a label equal to its
            // normalized form gets -1 and later calls compare it case-insensitively against the
            // normalized text.
            this.matchMode = normalized.equals(this.name) ? (byte) -1 : 2;
            return normalized.equalsIgnoreCase(ArgSeparator.normalize(text));
        } else {
            return this.matchMode == 2
                    ? ArgSeparator.matches(this.name, text)
                    : this.name.equalsIgnoreCase(ArgSeparator.normalize(text));
        }
    }

    /**
     * Returns the index of the sheet the name refers to, or -1.
     */
    @Override
    public int countItems(SpreadsheetView view) {
        SheetModel2 sheet = this.copyCell(view.getActiveSheet());
        return sheet != null ? sheet.getIndex() : -1;
    }

    @Override
    public SheetModel2 copyCell(SheetModel2 sheet) {
        this.getRanges(sheet);
        // Only the first range decides the sheet; an empty sheet name means no specific sheet and
        // yields null.
        if (this.ranges != null && this.ranges[0] != null) {
            if (this.ranges[0].sheetName.length() == 0) {
                return null;
            } else {
                if (this.ranges[0].bookName.length() == 0) {
                    // An empty book name means the sheet belongs to the same workbook and is
                    // looked up by name in the sheet's own view.
                    return sheet.getSheet().getSheetByName(this.ranges[0].sheetName);
                }
                // Otherwise the external workbook is found by joining bookPath and bookName, and
                // null is returned if that document is not open.
                Document2 document = sheet.getContainer().getBinder().getDocuments()
                        .findDocument(this.ranges[0].bookPath + this.ranges[0].bookName);
                if (document == null) {
                    return null;
                }
                SpreadsheetView view = document.getActiveSheet();
                return view == null ? null : view.getSheetByName(this.ranges[0].sheetName);
            }
        }
        return null;
    }

    /**
     * Tests whether this name covers exactly the requested range.
     */
    @Override
    public boolean copyRange(SheetModel2 sheet, int row, int col, int lastRow, int lastCol) {
        if (!this.isCopyable(sheet)) {
            return false;
        } else if (this.ranges.length > 1) {
            return false;
        } else if (this.copyCell(sheet) != sheet) {
            return false;
        } else if (this.ranges[0].startRow == row && this.ranges[0].startColumn == col) {
            // An end of -1 marks a single cell, so the start doubles as the end. Example: start
            // (2,3) with end -1/-1 matches only copyRange(sheet, 2, 3, 2, 3).
            int endRow = this.ranges[0].endRow != -1 ? this.ranges[0].endRow : this.ranges[0].startRow;
            int endCol = this.ranges[0].endColumn != -1 ? this.ranges[0].endColumn : this.ranges[0].startColumn;
            return endRow == lastRow && endCol == lastCol;
        } else {
            return false;
        }
    }

    /**
     * Resolves the referenced ranges against the given sheet.
     */
    @Override
    public CellRange[] getRanges(SheetModel2 sheet) {
        return this.resolveRanges(sheet, 0, 0);
    }

    /**
     * Resolves the referenced ranges against the given sheet, shifted by the
     * given offsets.
     */
    public CellRange[] resolveRanges(SheetModel2 sheet, int rowOffset, int colOffset) {
        // Work happens only while state is 0, so the offsets of a later call are ignored until a
        // setter or clear resets the state.
        if (this.state == 0) {
            Vector found = CellDrawing.offsetCells(
                    this.source == null ? null : ((CellValue) this.source).getItems(), sheet, rowOffset, colOffset);
            int count = found != null ? found.size() : 0;
            // An empty result clears the cache and marks the name as failed, so isCopyable returns
            // false.
            if (count == 0) {
                this.ranges = null;
                this.state = -1;
                return this.ranges;
            }

            // The existing array is reused when the count is unchanged, to avoid reallocating on
            // each re-resolution.
            if (this.ranges == null || this.ranges.length != count) {
                this.ranges = new CellRange[count];
            }

            found.toArray(this.ranges);
            SpreadsheetView view = sheet.getSheet();
            for (int i = 0; i < count; ++i) {
                // Each range is cloned so the cache does not share objects with the vector
                // returned by offsetCells.
                this.ranges[i] = (CellRange) this.ranges[i].clone();
                Object[] span = view.getRefTarget(this.ranges[i].refIndex);
                // Only a range on one single sheet of this workbook counts as resolved.
                if (span == null || view != span[0]) {
                    this.state = -1;
                } else {
                    // span[1] holds the first and last sheet index of the reference; -1 or two
                    // different values mean it does not sit on exactly one sheet.
                    int[] sheets = (int[]) span[1];
                    if (sheets[0] == -1 || sheets[0] != sheets[1]) {
                        this.state = -1;
                    }
                }
            }

            // state was 0 on entry, so reaching here without a failure promotes it to 1.
            if (this.state != -1) {
                this.state = 1;
            }
        }

        return this.ranges;
    }

    @Override
    public String getPasteText(SpreadsheetView view) {
        if (this.source == null) {
            return "";
        } else {
            SheetModel2 sheet = view.getActiveSheet();
            if (sheet != null) {
                int row = sheet.getActiveRow();
                int col = sheet.getActiveColumn();
                // The formula text is rendered relative to the active cell of the active sheet.
                return FormulaFormatter.toTextShared(
                    ((CellValue) this.source).getItems(), sheet, row, col, true);
            } else {
                // With no active sheet, only the bare formula prefix is returned.
                return "=";
            }
        }
    }

    @Override
    public void setRefersTo(SpreadsheetView view, String formula) {
        setSource(PrintNames.parseReference(view.getActiveSheet(), formula));
    }

    @Override
    public void setFormat(String text) {
        comment = text;
    }

    @Override
    public String getFormat() {
        return comment;
    }

    @Override
    public Object clone() {
        try {
            // The shallow copy shares the data array and the label; source is cloned separately so
            // the two names can be edited apart.
            DefinedName copy = (DefinedName) super.clone();
            if (source != null) {
                copy.source = (CellValue) ((Anchored) source).clone();
            }

            // The copy drops the cached ranges and resets state, so it re-resolves against
            // whatever sheet it is used with.
            copy.ranges = null;
            copy.state = 0;
            return copy;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public DoorsObject clone(DoorData sourceDoor, int sourceIndex, DoorData targetDoor, int targetIndex, int flags) {
        return (DoorsObject) clone();
    }

    @Override
    public boolean sameAs(SheetClipboard other) {
        return data.equals(other.getBytes2());
    }

    @Override
    public void dispose() {
        SheetUtils.disposeAll(data);
        data = null;
    }

    @Override
    public int getDoorsObjectType() {
        return 3014656;
    }

    @Override
    public int getInternalType() {
        return 3014656;
    }

    /**
     * Rebuilds source from the stored bytes and reads its tokens against the door's binder, then
     * drops data so the parsed form is the only copy.
     */
    @Override
    public void adjustAfterOpen(DoorData door, int i, int j) {
        if (door != null) {
            source = new CellValue(6);
            source.setBytes(data);
            CellDrawing.readTokensOfDoor(door.getBinder(), source);
            data = null;
        }
    }

    public void serializeSource(Document2 document) {
        // Encoding runs only when no bytes are cached, so repeated saves without changes reuse the
        // same array.
        if (data == null) {
            CellDrawing.writeTokensOfDoor(document, source);
            data = source.getBytes3();
        }
    }

    @Override
    public void adjustBeforeSave(DoorData door, int i, int j) {
        if (door != null) {
            this.serializeSource(door.getBinder());
        }
    }

    @Override
    public void apply(DoorData door, int i, int j) {}

    @Override
    public long getLongValue(int i) {
        return 0L;
    }

    @Override
    public void blend(DoorData sourceDoor, int sourceIndex, DoorData targetDoor, int targetIndex, int i, int j) {}

    /**
     * Writes nothing to out and returns -1; the name's content travels through getBytes instead.
     */
    @Override
    public long writeSegment(RecordStream out, long position, DoorData door, int i, int j) throws IOException {
        return -1L;
    }

    @Override
    public long writeSegmentHeader(RecordStream out, DoorData door, int i, int j) throws IOException {
        return -1L;
    }

    @Override
    public long getSentinel() {
        return -10000L;
    }

    @Override
    public void setTimestamp(long time) {}

    @Override
    public long getCountOf(int i, int j, int k, int m, long value) {
        return -1L;
    }

    @Override
    public void adjustAfterSave(DoorData door, int i, int j) {}

    /**
     * Serializes the name, a 4-byte sheet index and the formula bytes.
     */
    @Override
    public byte[] getBytes(DoorData door, int i) {
        // Layout: the encoded label when it is non-null, then the sheet index in 4 bytes, then the
        // formula bytes when present. Example: an unbound name with no data produces the encoded
        // label followed by the 4 bytes for -1.
        ByteWriter writer = new ByteWriter();
        if (name != null) {
            writer.write(BinaryCodec.encodeString(name));
        }

        byte[] indexBytes = new byte[4];
        BinaryCodec.writeInt(indexBytes, 0, index);
        writer.write(indexBytes);
        if (data != null) {
            writer.write(data);
        }

        return writer.toByteArray();
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
