package g.api.chart;

import app.model.attr.AttributeSink;
import app.text.attrs.FontAttributes;

/**
 * The properties of a text element of a chart (a chart or axis title) as the object model reads
 * and sets them: its text, text style, font, border, fill, wrapping, rotation, its selection in
 * the chart, and its size and position in points.
 */
public interface ElementProperties {

    void setText(String str);

    String getText();

    /** Sets the style the text is shown in; null leaves it as it is. */
    void applyTextStyle(LabelStyle style);

    LabelStyle getTextStyle();

    void setFillColor(FontAttributes c);

    FontAttributes getFillColor();

    BorderSettings getBorderSettings();

    void setBorderSettings(BorderSettings b);

    AttributeSink getFillPaint();

    void setFillPaint(AttributeSink p);

    void setWrapText(boolean flag);

    boolean isWrapText();

    /** Selects (true) or deselects the element in its chart. */
    void setActive(boolean flag);

    boolean isActive();

    void onFocusChange(boolean focus);

    boolean isEditable();

    /** Slants the text up by 45 degrees, or back to level. */
    void setSlantedUp(boolean slanted);

    /** Slants the text down by 45 degrees, or back to level. */
    void setSlantedDown(boolean slanted);

    /** Selects the element and updates the chart's selection state. */
    void activate();

    /** The height of the element's bounds, in points. */
    double getBoundsHeightPoints();

    /** The width of the element's bounds, in points. */
    double getBoundsWidthPoints();

    /** The horizontal position relative to the chart's area, in points. */
    double getRelativeWidthPoints();

    void setRelativeWidthPoints(double width);

    /** The vertical position relative to the chart's area, in points. */
    double getRelativeHeightPoints();

    void setRelativeHeightPoints(double height);

    /** Sets the text direction: an angle or one of the object model's orientation codes. */
    void setRotationObject(Object rotationObject);

    /** The rotation angle of the text, in degrees. */
    int getAngle();
}
