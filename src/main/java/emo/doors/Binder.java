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

    /** Takes a table that is being disposed out of the document. */
    public default void removeDoor(DoorData door) {
        releaseObject(door);
    }

    /** The part (table) with the given id, made when it does not exist yet. */
    public default DoorData getPart(int id) {
        return getObject(id);
    }

    /** Takes a part out of the document. */
    public default void removePart(DoorData part) {
        releaseObject(part);
    }
}
