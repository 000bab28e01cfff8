package app.api.control;

import app.api.shape.ShapeRef;

/**
 * The drawing objects of a text document, by position: read at a position or over a range, the
 * previous and next one, their count and all of them, the one being edited, and the author whose
 * objects are selected.
 */
public interface DrawingAccess {

    ShapeRef getObjectAt(long start, long length);

    void updateRange(long position, long length);

    void insertAt(long pos);

    ShapeRef findPreviousObject(long pos);

    ShapeRef findNextObject(long pos);

    int getObjectCount();

    ShapeRef[] getAllObjects();

    ShapeRef getObjectForPosition(long pos);

    void selectAuthor(String author);

    String getSelectedAuthor();

    ShapeRef[] getObjectsInRange(long start, long end);

    ShapeRef getEditingObject();
}
