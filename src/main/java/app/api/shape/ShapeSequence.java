package app.api.shape;

import app.layout5.ShapeSelection;

/**
 * A sequence of shape items at one depth of an animation list: counted, read by index or relative
 * to another item, searched, added to and removed from, and narrowed to a sub-sequence.
 */
public interface ShapeSequence {

    ShapeItem findItemInRange(ShapeSelection selection, int start, int end);

    ShapeItem findItem(ShapeSelection shapeFilter, int flags);

    int getCount();

    ShapeItem getItem(int index);

    int getDepth();

    int getLevelType();

    ShapeSequence createSubSequence(ShapeItem filter, ShapeSelection callback);

    ShapeItem getRelativeItem(ShapeItem shapeFilter, int count);

    void addItem(ShapeItem callback);

    void removeItem(ShapeItem param);

    void setCount(int count);

    void removeAt(int index);

    ShapeSelection getSelection();
}
