package app.api.chart;

import java.awt.Color;

/**
 * The format of a line of a chart as it is read: its transparency, width, style (dash) and
 * colour. Axis lines, gridlines and the chart's border hand their line out as one.
 */
public interface LineFormat {

    int getTransparency();

    int getLineWidth();

    int getLineStyle();

    Color getColor();
}
