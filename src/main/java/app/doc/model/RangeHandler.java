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

    /** Drops the position kept under id. */
    default void removeMark(int id) {
        remove(id, getPosition(id));
    }

    /** Told when the document is opened. */
    void onOpen();

    /** Told when the document is closed. */
    void onClose();
}
