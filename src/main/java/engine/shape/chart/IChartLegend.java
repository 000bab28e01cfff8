package engine.shape.chart;

/**
 * The legend of a chart as the macro object model places it: its bounds within the chart area,
 * in the chart's own units.
 */
public interface IChartLegend {

    double getLeft();

    void setLeft(double left);

    double getTop();

    void setTop(double top);

    double getWidth();

    void setWidth(double width);

    double getHeight();

    void setHeight(double height);
}
