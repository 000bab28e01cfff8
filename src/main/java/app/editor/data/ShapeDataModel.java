package app.editor.data;

import app.model.shape.PathShape;
import app.solid.content.CachedLayoutEngine;

/**
 * The data of a shape whose paths and fills are edited one at a time, as the undo and redo of a
 * path edit (PathEditCommand) and of a fill edit (FillEditCommand) see it: a path or a fill is put
 * at an index of the shape's list, and the one at an index is taken out again.
 */
public interface ShapeDataModel {

    /**
     * Puts path into the shape at index; value is the value the edit recorded with it, -1 for
     * none.
     */
    void addShape(PathShape path, int index, int value);

    /**
     * Puts fill into the shape at index; value is the value the edit recorded with it.
     */
    void addShape(CachedLayoutEngine fill, int index, int value);

    /**
     * Takes the path or fill at index out of the shape; value is the value the edit recorded with
     * it.
     */
    void removeShape(int index, int value);
}
