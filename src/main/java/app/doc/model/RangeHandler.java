package app.doc.model;

/**
 * The position table of a text document: offsets kept under int keys and moved along as text is
 * inserted and removed, so that marks, fields and objects stay where they were put.
 */
public interface RangeHandler {
    void attach(DocumentModel doc);

    Object[] getValues();

    void setValues(Object[] values);

    void setFlags(Object[] flags);

    /** The keys of the positions from pos to pos + range. */
    int[] findRange(long pos, long range);

    int insertFirst(long pos, boolean isDrawing);

    /** Keeps pos under a new key and returns the key. */
    int insert(long pos, boolean isDrawing);

    int[] insertAll(long[] positions, boolean[] flags);

    void putId(int id, long pos);

    void remove(int id, long position);

    void removeAll(int[] ids, long position);

    void update(int id, long position);

    /** The offset now kept under key id. */
    long getPosition(int id);

    int setSign(int id, boolean isDrawing, long pos);

    void shiftRows(long position, long offset);

    void applyShift(long pos, long len);

    void moveForward(DocumentModel doc, long at, long len, int ids, int ide);

    void moveBackward(DocumentModel doc, long at, long len, int ids, int ide);

    long startOf(TextRun range, DocumentModel doc);

    long endOf(TextRun range, DocumentModel doc);

    void onBeforeEdit(DocumentModel doc, int op, int kind, int attr, TextRun[] oldRuns, TextRun[] newRuns, TextEvent edit);

    void onAfterEdit(DocumentModel doc, int op, int kind, int attr, TextRun[] oldRuns, TextRun[] newRuns, TextEvent edit);

    boolean isSuspended();

    void setSuspended(boolean suspend);

    boolean isEnabled();

    void setEnabled(boolean enable);

    default int addPosition(long pos) {
        return insert(pos, false);
    }

    default long getOffset(int id) {
        return getPosition(id);
    }

    default int mapOffset(long pos, boolean isDrawing) {
        return insert(pos, isDrawing);
    }

    default int register(long pos, boolean isDrawing) {
        return insert(pos, isDrawing);
    }

    default int addMark(long pos, boolean isDrawing) {
        return insert(pos, isDrawing);
    }

    default int toIndex(long pos, boolean isDrawing) {
        return insert(pos, isDrawing);
    }

    default long unmapOffset(int id) {
        return getPosition(id);
    }

    default long getMarkOffset(int id) {
        return getPosition(id);
    }

    default long findOffset(int id) {
        return getPosition(id);
    }

    /** Drops the position kept under id. */
    default void releaseOffset(int id) {
        remove(id, getPosition(id));
    }

    default void removeMark(int id) {
        releaseOffset(id);
    }

    /** Drops the positions kept under ids. */
    default void release(int[] ids, long position) {
        removeAll(ids, position);
    }

    // ---- more names callers use for keeping and reading positions ----

    default int addMarker(long pos, boolean isDrawing) {
        return insert(pos, isDrawing);
    }

    default int createMark(long pos, boolean isDrawing) {
        return insert(pos, isDrawing);
    }

    default int createMarker(long pos, boolean isDrawing) {
        return insert(pos, isDrawing);
    }

    default int indexOf(long pos, boolean isDrawing) {
        return insert(pos, isDrawing);
    }

    default int indexAt(long pos, boolean isDrawing) {
        return insert(pos, isDrawing);
    }

    default int findIndex(long pos, boolean isDrawing) {
        return insert(pos, isDrawing);
    }

    default int track(long pos, boolean isDrawing) {
        return insert(pos, isDrawing);
    }

    default int storeOffset(long pos, boolean isDrawing) {
        return insert(pos, isDrawing);
    }

    default void setMarkPosition(int id, long pos) {
        update(id, pos);
    }

    default void setMarker(int id, long pos) {
        update(id, pos);
    }

    default int indexOfRun(long pos, boolean isDrawing) {
        return insert(pos, isDrawing);
    }

    default long runStartAt(int id) {
        return getPosition(id);
    }
}
