package app.chart.props;

import app.api.model.ILineStyle;

import java.awt.Color;

/**
 * Width and style default to 1, color to null and transparency to 0. reset() restores exactly
 * these values.
 */
public class LineStyle
        implements ILineStyle
{
    private int lineWidth = 1;
    private int lineStyle = 1;
    private Color color;
    private int transparency;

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
     * java.awt.Color throws IllegalArgumentException for any component outside 0..255. The
     * previous color then stays in place.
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

    public void reset()
    {
        this.transparency = 0;
        this.lineWidth = 1;
        this.lineStyle = 1;
        this.color = null;
    }

    /**
     * After this, getColor() returns null until a new color is set.
     */
    public void clearColor()
    {
        this.color = null;
    }
}
