package emo.doors;

/**
 * The document that the data (DoorData) of a workbook belong to: the workbook document with its
 * attribute table, application and state (Document2).
 */
public interface Binder extends Document2 {

    /** Whether the tables of the document may be changed. */
    public default boolean isEditable() {
        return !isReadOnly();
    }

    /** Whether the document holds the exclusive mark, which the next change of documents clears on all. */
    public boolean isMarked();

    public void setMarked(boolean marked);
}
