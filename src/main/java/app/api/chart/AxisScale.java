package app.api.chart;

/**
 * The scale of a chart axis as it is read: which of its bounds, units and crossing are automatic,
 * whether it is logarithmic, reversed, crosses at the maximum or between categories, the bounds,
 * units and crossing value themselves, the tick label and tick mark spacing, the display unit and
 * the log base.
 */
public interface AxisScale {

    boolean isMinimumAuto();

    boolean isMaximumAuto();

    boolean isMajorUnitAuto();

    boolean isMinorUnitAuto();

    boolean isCrossesAtAuto();

    boolean isLogarithmic();

    boolean isReversed();

    boolean isCrossesAtMaximum();

    boolean isBetweenCategories();

    double getMinimum();

    double getMaximum();

    double getMajorUnit();

    double getMinorUnit();

    double getCrossesAt();

    int getTickLabelSpacing();

    int getDisplayUnit();

    int getLogBase();

    int getTickMarkSpacing();
}
