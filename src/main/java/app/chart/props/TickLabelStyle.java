package app.chart.props;

import app.api.chart.TickLabelFormat;

/**
 * Plain holder for the tick labels of a chart axis, as AxisDescriptor.getTickLabels fills it from
 * the axis label record and setTickLabels writes it back. Every field starts at false or 0.
 */
public class TickLabelStyle
        implements TickLabelFormat
{
    private boolean autoRotation;
    private int rotation;
    private int alignment;
    private int displayValue;
    private int startValue;

    @Override
    public boolean isAutoRotation()
    {
        return this.autoRotation;
    }

    public void setAutoRotation(boolean autoRotation)
    {
        this.autoRotation = autoRotation;
    }

    @Override
    public int getRotation()
    {
        return this.rotation;
    }

    @Override
    public void setRotation(int rotation)
    {
        this.rotation = rotation;
    }

    @Override
    public int getAlignment()
    {
        return this.alignment;
    }

    public void setAlignment(int alignment)
    {
        this.alignment = alignment;
    }

    @Override
    public int getDisplayValue()
    {
        return this.displayValue;
    }

    public void setDisplayValue(int displayValue)
    {
        this.displayValue = displayValue;
    }

    @Override
    public int getStartValue()
    {
        return this.startValue;
    }

    public void setStartValue(int startValue)
    {
        this.startValue = startValue;
    }
}
