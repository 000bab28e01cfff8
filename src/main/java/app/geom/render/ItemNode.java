/*
 * Declares a layout node that sits at a point on the page and can be moved or offset in scaled or
 * unscaled units. It also holds a row and column place, attached data and a one-byte mark, and can
 * take formatting from an editor and font settings.
 */
package app.geom.render;

import app.doc.util.TextEditor;
import app.doc.model.DocumentModel;
import emo.commonkit.font.FontConfig;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public interface ItemNode extends LayoutNode {
    Point2D getPoint();

    /**
     * The mode and relative flag choose how the given point is applied; their meaning rests with
     * each implementer.
     */
    void movePoint(Point2D point, int mode, boolean relative);

    void setPoint(Point2D point);

    LevelMargins getMargins();

    float getOffsetX(boolean scaled);

    float getOffsetY(boolean scaled);

    void setOffset(float dx, float dy, boolean scaled);

    void translate(Point2D point, float dx, float dy);

    Rectangle2D.Float getRect();

    float getSize(byte side);

    int getRowIndex();

    void setRowIndex(int row);

    int getColumnIndex();

    void setColumnIndex(int column);

    Object getData();

    void setData(Object data);

    void setMark(byte mark);

    byte getMark();

    boolean isAnchored();

    void applyFormat(TextEditor editor, FontConfig fontConfig, LayoutParams params, float scale);

    boolean isValidFor(DocumentModel model);

    /**
     * Writes the item's place and size into bounds and returns it (each implementer has it).
     */
    Bounds getBounds(Bounds bounds);
}
