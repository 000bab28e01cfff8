/*
 * Keeps line formatting for both ILineStyle and LegendStyle, so one instance can serve either
 * interface. Two pairs of accessors share storage: getPattern and setPattern use the lineStyle
 * field, and getWidth and setWidth use lineWidth, so a write through either name is seen by the
 * other.
 */
package app.chart.props;

import app.api.model.ILineStyle;
import app.model.chart.LegendStyle;

import java.awt.Color;

public class LineStyle
        implements ILineStyle, LegendStyle
{
    /**
     * Both start at 1, and reset restores that value.
     */
    private int lineWidth = 1;
    private int lineStyle = 1;
    /**
     * Null until a colour is set, so callers of getColor must allow for null on a fresh or reset
     * instance.
     */
    private Color color;
    private int transparency;
    private int weight;

    @Override
    public void setTransparency(int nVT)
    {
        this.transparency = nVT;
    }

    @Override
    public int getTransparency()
    {
        return this.transparency;
    }

    @Override
    public void setLineWidth(int width)
    {
        this.lineWidth = width;
    }

    @Override
    public int getLineWidth()
    {
        return this.lineWidth;
    }

    /**
     * Builds a new java.awt.Color from the three components; Color throws IllegalArgumentException
     * when any component lies outside 0 to 255.
     */
    @Override
    public void setColorRgb(int r, int g, int b)
    {
        this.color = new Color(r, g, b);
    }

    @Override
    public void setColor(Color color)
    {
        this.color = color;
    }

    @Override
    public Color getColor()
    {
        return this.color;
    }

    @Override
    public void setLineStyle(int index)
    {
        this.lineStyle = index;
    }

    @Override
    public int getLineStyle()
    {
        return this.lineStyle;
    }

    /** The line mode, kept as the line style. */
    @Override
    public int getPattern()
    {
        return this.lineStyle;
    }

    @Override
    public void setPattern(int pattern)
    {
        this.lineStyle = pattern;
    }

    @Override
    public int getWeight()
    {
        return this.weight;
    }

    @Override
    public void setWeight(int weight)
    {
        this.weight = weight;
    }

    @Override
    public int getWidth()
    {
        return this.lineWidth;
    }

    @Override
    public void setWidth(int width)
    {
        this.lineWidth = width;
    }

    /**
     * Puts transparency and weight back to 0, width and style back to 1, and drops the colour,
     * matching a new instance.
     */
    public void reset()
    {
        this.transparency = 0;
        this.weight = 0;
        this.lineWidth = 1;
        this.lineStyle = 1;
        this.color = null;
    }

    public void clearColor()
    {
        this.color = null;
    }
}
