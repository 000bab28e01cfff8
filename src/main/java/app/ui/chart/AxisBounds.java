package app.ui.chart;

/**
 * Where an axis lies in its chart: its origin and its size.
 */
public interface AxisBounds {

    int getWidth();

    int getHeight();

    int getX();

    int getY();
}
