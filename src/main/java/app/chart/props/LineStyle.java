/*
 * Holds one line's appearance in plain mutable fields behind four interfaces, several of which
 * name the same value differently. Width and line width share one field, as do pattern and line
 * style, dash and dash style, and style and arrow style. A value written through one name is read
 * back through its alias. Setters store what they are given without checks.
 */
package app.chart.props;

import app.api.model.ILineStyle;
import app.model.chart.LegendStyle;
import app.model.shape.ColorSpec;
import g.api.chart.BorderSettings;

import java.awt.Color;

/**
 * Width and style default to 1, color to null and transparency to 0. reset() restores exactly
 * these values. The dash style and the arrow style are the line record's keys -154 and -153
 * (a chart title's border calls them dash and style, a series line dash style and arrow style).
 */
public class LineStyle
        implements ILineStyle, LegendStyle, BorderSettings, ColorSpec
{
    private int lineWidth = 1;
    private int lineStyle = 1;
    private Color color;
    private int transparency;
    /**
     * Weight is stored apart from the width, so setWeight changes neither getWidth nor
     * getLineWidth.
     */
    private int weight;
    private int dashStyle;
    private int arrowStyle;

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

    @Override
    public void setColorRgb(int r, int g, int b)
    {
        // Each call replaces the color with a new opaque Color; java.awt.Color throws
        // IllegalArgumentException for a component outside 0 to 255, leaving the old color in
        // place, and the transparency field is not applied here.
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
        // Writes the line style field, so setPattern(3) followed by getLineStyle() returns 3.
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

    @Override
    public int getDash()
    {
        return this.dashStyle;
    }

    /**
     * Writes the same field as setDashStyle, so whichever is called last decides both getters.
     */
    public void setDash(int dash)
    {
        this.dashStyle = dash;
    }

    @Override
    public int getDashStyle()
    {
        return this.dashStyle;
    }

    public void setDashStyle(int dashStyle)
    {
        this.dashStyle = dashStyle;
    }

    @Override
    public int getStyle()
    {
        return this.arrowStyle;
    }

    /**
     * Writes the same field as setArrowStyle, so getStyle and getArrowStyle always agree.
     */
    public void setStyle(int style)
    {
        this.arrowStyle = style;
    }

    @Override
    public int getArrowStyle()
    {
        return this.arrowStyle;
    }

    public void setArrowStyle(int arrowStyle)
    {
        this.arrowStyle = arrowStyle;
    }

    public void reset()
    {
        this.transparency = 0;
        // Weight, dash and arrow also return to 0, matching their field defaults, so a reset
        // object matches a new one field by field.
        this.weight = 0;
        this.dashStyle = 0;
        this.arrowStyle = 0;
        this.lineWidth = 1;
        this.lineStyle = 1;
        this.color = null;
    }

    public void clearColor()
    {
        // Only the color is cleared; width, styles, weight and transparency keep their values.
        this.color = null;
    }
}
