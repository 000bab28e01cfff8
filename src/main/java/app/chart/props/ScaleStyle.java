package app.chart.props;

import app.api.chart.AxisScale;

/**
 * Plain holder for the scale of a chart axis, as AxisDescriptor.getScale fills it from the axis
 * record and setScale writes it back. Every field starts at the Java default: false, 0 or 0.0.
 */
public class ScaleStyle
        implements AxisScale
{
    private boolean minimumAuto;
    private boolean maximumAuto;
    private boolean majorUnitAuto;
    private boolean minorUnitAuto;
    private boolean crossesAtAuto;
    private boolean logarithmic;
    private boolean reversed;
    private boolean crossesAtMaximum;
    private boolean betweenCategories;
    private double minimum;
    private double maximum;
    private double majorUnit;
    private double minorUnit;
    private double crossesAt;
    private int tickLabelSpacing;
    private int displayUnit;
    private int logBase;
    private int tickMarkSpacing;

    @Override
    public boolean isMinimumAuto()
    {
        return this.minimumAuto;
    }

    public void setMinimumAuto(boolean minimumAuto)
    {
        this.minimumAuto = minimumAuto;
    }

    @Override
    public boolean isMaximumAuto()
    {
        return this.maximumAuto;
    }

    public void setMaximumAuto(boolean maximumAuto)
    {
        this.maximumAuto = maximumAuto;
    }

    @Override
    public boolean isMajorUnitAuto()
    {
        return this.majorUnitAuto;
    }

    public void setMajorUnitAuto(boolean majorUnitAuto)
    {
        this.majorUnitAuto = majorUnitAuto;
    }

    @Override
    public boolean isMinorUnitAuto()
    {
        return this.minorUnitAuto;
    }

    public void setMinorUnitAuto(boolean minorUnitAuto)
    {
        this.minorUnitAuto = minorUnitAuto;
    }

    @Override
    public boolean isCrossesAtAuto()
    {
        return this.crossesAtAuto;
    }

    public void setCrossesAtAuto(boolean crossesAtAuto)
    {
        this.crossesAtAuto = crossesAtAuto;
    }

    @Override
    public boolean isLogarithmic()
    {
        return this.logarithmic;
    }

    public void setLogarithmic(boolean logarithmic)
    {
        this.logarithmic = logarithmic;
    }

    @Override
    public boolean isReversed()
    {
        return this.reversed;
    }

    public void setReversed(boolean reversed)
    {
        this.reversed = reversed;
    }

    @Override
    public boolean isCrossesAtMaximum()
    {
        return this.crossesAtMaximum;
    }

    public void setCrossesAtMaximum(boolean crossesAtMaximum)
    {
        this.crossesAtMaximum = crossesAtMaximum;
    }

    @Override
    public boolean isBetweenCategories()
    {
        return this.betweenCategories;
    }

    public void setBetweenCategories(boolean betweenCategories)
    {
        this.betweenCategories = betweenCategories;
    }

    @Override
    public double getMinimum()
    {
        return this.minimum;
    }

    public void setMinimum(double minimum)
    {
        this.minimum = minimum;
    }

    @Override
    public double getMaximum()
    {
        return this.maximum;
    }

    public void setMaximum(double maximum)
    {
        this.maximum = maximum;
    }

    @Override
    public double getMajorUnit()
    {
        return this.majorUnit;
    }

    public void setMajorUnit(double majorUnit)
    {
        this.majorUnit = majorUnit;
    }

    @Override
    public double getMinorUnit()
    {
        return this.minorUnit;
    }

    public void setMinorUnit(double minorUnit)
    {
        this.minorUnit = minorUnit;
    }

    @Override
    public double getCrossesAt()
    {
        return this.crossesAt;
    }

    public void setCrossesAt(double crossesAt)
    {
        this.crossesAt = crossesAt;
    }

    @Override
    public int getTickLabelSpacing()
    {
        return this.tickLabelSpacing;
    }

    public void setTickLabelSpacing(int tickLabelSpacing)
    {
        this.tickLabelSpacing = tickLabelSpacing;
    }

    @Override
    public int getDisplayUnit()
    {
        return this.displayUnit;
    }

    public void setDisplayUnit(int displayUnit)
    {
        this.displayUnit = displayUnit;
    }

    @Override
    public int getLogBase()
    {
        return this.logBase;
    }

    public void setLogBase(int logBase)
    {
        this.logBase = logBase;
    }

    @Override
    public int getTickMarkSpacing()
    {
        return this.tickMarkSpacing;
    }

    public void setTickMarkSpacing(int tickMarkSpacing)
    {
        this.tickMarkSpacing = tickMarkSpacing;
    }
}
