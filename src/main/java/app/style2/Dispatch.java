package app.style2;

import app.attrs.CellHelper;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import emo.doors.DoorData;

/**
 * Reads and writes the values kept in the rows and slots of a document's stores, under the
 * names the style classes call them by. The work is CellHelper's.
 */
public final class Dispatch {
    private Dispatch() {
    }

    /** The value in row, slot of store. */
    public static Object get(DoorData store, int row, int slot) {
        return CellHelper.getValueAt(store, row, slot);
    }

    /** The text run in row, slot of store. */
    public static TextRun itemAt(DoorData store, int row, int slot) {
        return CellHelper.getItemAt(store, row, slot);
    }

    /** The number of values in row of store. */
    public static int size(DoorData store, int row) {
        return CellHelper.getValueCount(store, row);
    }

    /** Puts value into row, slot of store, a store of doc. */
    public static void set(DocumentModel doc, DoorData store, int row, int slot, Object value) {
        CellHelper.setValue(doc, store, row, slot, value);
    }

    /** Puts value into row, slot of the store of doc that holds the text at pos. */
    public static void storeAt(DocumentModel doc, long pos, DoorData store, int row, int slot, Object value) {
        CellHelper.setValueAt(doc, pos, store, row, slot, value);
    }
}
