package app.api.shape;

/**
 * The lines of the selected shapes as the line panels and menus read and set them: colour,
 * width, dash and shade, the arrows at either end, and for connectors the connector type and the
 * shapes (and their connection points) the ends are joined to.
 */
public interface ShapeLineSource {

    /** Joins the start of the connector to the shape of that name. */
    void setStartTarget(String name);

    String getStartTargetName();

    /** Joins the end of the connector to the shape of that name. */
    void setEndTarget(String name);

    String getEndTargetName();

    /** Joins the start to the connection point of that index; false when it has none such. */
    boolean setStartIndex(int index);

    int getStartIndex();

    /** Joins the end to the connection point of that index; false when it has none such. */
    boolean setEndIndex(int index);

    int getEndIndex();

    /** Whether the shapes are lines that can carry arrows. */
    boolean isArrowEnabled();

    void setLineShade(int shadeIndex);

    int getArrowType();

    void setLineColor(int color);

    int getLineType();

    void setLineWidth(float lineWidth);

    float getLineWidth();

    void setConnectorType(int type);

    int getConnectorType();

    void setBeginArrowStyle(int type);

    int getBeginArrowStyle();

    void setBeginArrowSize(int beginArrowSize);

    int getBeginArrowSize();

    void setEndArrowStyle(int type);

    int getEndArrowStyle();

    void setEndArrowSize(int endArrowSize);

    int getEndArrowSize();

    void setArrowCommand(int style);

    int getArrowCommand();
}
