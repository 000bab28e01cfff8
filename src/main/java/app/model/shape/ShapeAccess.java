package app.model.shape;

import app.model.attr.AttributeSink;
import app.text.attrs.FontAttributes;

/**
 * The attributes of a shape as a format dialog reads and writes them: its font, line and fill
 * attributes, whether each part is selected, and whether the fill is independent.
 */
public interface ShapeAccess {

    void setFontAttributes(FontAttributes external);

    FontAttributes getFontAttributes();

    void setFontSelected(boolean flag);

    boolean isFontSelected();

    ColorSpec getLineStyle();

    void setLineStyle(ColorSpec paint);

    void setFillAttributes(AttributeSink source);

    AttributeSink getFillAttributes();

    boolean isFillIndependent();

    void setFillIndependent(boolean state);

    void setFillSelected(boolean flag);

    boolean isFillSelected();
}
