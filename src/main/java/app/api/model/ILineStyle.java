package app.api.model;

import java.awt.Color;

/**
 * A line as the object model sets it: its width, style (dash), colour and transparency.
 */
public interface ILineStyle {

    void setTransparency(int transparency);

    int getTransparency();

    void setLineWidth(int width);

    int getLineWidth();

    void setColorRgb(int r, int g, int b);

    void setColor(Color color);

    Color getColor();

    void setLineStyle(int index);

    int getLineStyle();
}
