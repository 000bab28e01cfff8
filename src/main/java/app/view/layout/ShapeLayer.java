package app.view.layout;

import emo.interfaces.graphics.ISize;
import emo.interfaces.graphics.ShapeView;

/**
 * A group of tool windows laid out together beside one area: the lists of windows by type, the
 * area they stand beside, and the current window.
 */
public interface ShapeLayer {

    void setShapeList(int type, SizeList l);

    SizeList getShapeList(int type);

    int getShapeCount();

    int getShapeIndex();

    void setShapeIndex(int index);

    void setShapeSize(ISize sz);

    ISize getShapeSize();

    void addShapeView(ShapeView view, Object event);

    void clearShapes();

    void layoutShapes();
}
