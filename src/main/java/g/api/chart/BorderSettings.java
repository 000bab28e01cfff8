package g.api.chart;

import java.awt.Color;

/**
 * The border of a chart text element, as ChartTitle writes it into the element's line record
 * (27): its width (-155), dash (-154), style (-153) and colour (-151).
 */
public interface BorderSettings {

    int getWidth();

    int getDash();

    int getStyle();

    Color getColor();
}
