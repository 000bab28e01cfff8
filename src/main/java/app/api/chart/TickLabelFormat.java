package app.api.chart;

/**
 * The tick labels of a chart axis: whether they rotate automatically, their rotation (degrees),
 * alignment, display value and start value.
 */
public interface TickLabelFormat {

    boolean isAutoRotation();

    int getRotation();

    void setRotation(int rotation);

    int getAlignment();

    int getDisplayValue();

    int getStartValue();
}
