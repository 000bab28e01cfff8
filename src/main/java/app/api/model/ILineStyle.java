package app.api.model;

import java.awt.Color;

import app.api.chart.LineFormat;

/**
 * A line as the object model sets it: its width, style (dash), colour and transparency, read
 * through the chart's line format.
 */
public interface ILineStyle extends LineFormat {

    void setTransparency(int transparency);

    void setLineWidth(int width);

    void setColorRgb(int r, int g, int b);

    void setColor(Color color);

    void setLineStyle(int index);
}
