package app.model.chart;

/**
 * The fill of a chart series or of one of its points, as the series' fill record holds it: whether
 * it is on, its colour, alpha, pattern and size (app.chart.props.BinderImpl reads and writes these
 * through CellVisitState).
 */
public interface FillInfo {

    boolean isEnabled();

    int getColor();

    int getAlpha();

    int getPattern();

    int getSize();
}
