package tools.graphics.shape;

import java.awt.geom.Point2D;

/**
 * A shape the macro object model works on (vba.excel Shape, ChartObject, GroupShapes, Hyperlink):
 * its place and size, its visibility and selection, its names and alternative text, rotation,
 * flips and locks. app.clipboard.ShapeObject, the range of solid objects the macro objects wrap,
 * implements it; the wrappers cast to it for what goes beyond these members.
 */
public interface ShapeBase {

    /** Whether the shape stands on a sheet. */
    boolean isInSheet();

    /** The top left corner of the shape. */
    Point2D getLocation();

    float getWidth();

    float getHeight();

    void setWidth(float width);

    void setHeight(float height);

    float getLeft();

    float getTop();

    /** Moves the shape so that its left edge is at left, keeping its size. */
    void setLeft(float left);

    /** Moves the shape so that its top edge is at top, keeping its size. */
    void setTop(float top);

    /** Places the shape between the corners (x1, y1) and (x2, y2). */
    void setBounds(float x1, float y1, float x2, float y2);

    boolean isVisible();

    void setVisible(boolean visible);

    boolean isSelected();

    void setSelected(boolean selected);

    /** Selects the shape, adding it to the selection when addToSelection is set. */
    void select(boolean addToSelection);

    void delete();

    double getRotation();

    void setRotation(double angle);

    String getName();

    void setName(String name);

    String getTitle();

    void setTitle(String title);

    String getAlternativeText();

    void setAlternativeText(String text);

    /** The drawing record's shape type (1 rectangle, 2 rounded rectangle, 3 ellipse, ...). */
    int getShapeType();

    /** Changes the shape to the shape type. */
    void changeType(int type);

    int getShapeId();

    /** Whether the shape holds an embedded OLE object. */
    boolean isOleObject();

    boolean isPicture();

    /** Whether the shape is a straight line. */
    boolean isLine();

    /** -1 when the shape holds a chart, else 0. */
    int getHasChart();

    /** -1 when the shape is a JalsaLio (smart-art) object, else 0. */
    int getHasJalsaLio();

    /** Whether the shape is an ink (freehand) mark. */
    boolean isInkMark();

    /** The pen pressures of an ink stroke's points; null for other shapes. */
    double[] getPressValues();

    void setPressValues(double[] values);

    void scaleWidth(int percent, boolean relativeToOriginal);

    void scaleHeight(int percent, boolean relativeToOriginal);

    boolean isFlippedHorizontally();

    boolean isFlippedVertically();

    void flipHorizontal();

    void flipVertical();

    /** Whether the aspect ratio is kept when the shape is resized. */
    boolean isLockRatio();

    void setLockRatio(boolean lock);

    /** What the horizontal position is measured from (0 the margin, 1 the page, 2 the column). */
    int getRelativeHorizontalPosition();

    void setRelativeHorizontalPosition(int relative);

    /** What the vertical position is measured from (0 the margin, 1 the page, 2 the text). */
    int getRelativeVerticalPosition();

    void setRelativeVerticalPosition(int relative);

    /** Whether the shape's anchor is locked to its paragraph. */
    boolean isAnchorLocked();

    void setAnchorLocked(boolean locked);

    /** The object type of the shape. */
    int getObjectType();

    /** Whether the shape's position is locked. */
    boolean isLockLocation();

    void setLockLocation(boolean value);

    /** The shape's place in the drawing order (its layer index), 0 the bottom. */
    int getLayerIndex();

    /** Picks up the shape's format, as the format painter does. */
    void pickUpFormat();

    /** Pastes the format picked up last onto the shape. */
    void applyFormat();

    ShapeBase group();

    /** Ungroups the shape and gives the range of its members. */
    ShapeBase ungroup();

    /** The group that holds the shape, or null when no group holds it. */
    ShapeBase getParentGroup();
}
