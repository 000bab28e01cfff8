package app.model.chart;

import java.awt.Color;

/**
 * The line around a chart legend: its pattern (the line mode: 0 automatic, 1 none, 2 set), its
 * weight (the dash), its width and colour, as the legend's line record holds them.
 */
public interface LegendStyle {

    int getPattern();

    void setPattern(int pattern);

    int getWeight();

    void setWeight(int weight);

    int getWidth();

    void setWidth(int width);

    Color getColor();

    void setColor(Color color);
}
