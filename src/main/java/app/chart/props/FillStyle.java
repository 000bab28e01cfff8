/*
 * Holds page-layout numbers behind IFillStyle: a page offset, an enabled flag, a scale, and a
 * count of pages wide by pages tall, each with a plain getter and setter that store values
 * unchecked.
 */
package app.chart.props;

import app.api.model.IFillStyle;

public class FillStyle
        implements IFillStyle
{
    private int pageOffset;
    /**
     * The field initializers give a new instance enabled true, scale 100, one page wide and one
     * page tall, with an offset of 0.
     */
    private boolean enabled = true;
    private int scale = 100;
    private int pagesWide = 1;
    private int pagesTall = 1;

    @Override
    public int getPageOffset()
    {
        return this.pageOffset;
    }

    @Override
    public void setPageOffset(int pageOffset)
    {
        this.pageOffset = pageOffset;
    }

    @Override
    public boolean isEnabled()
    {
        return this.enabled;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public int getScale()
    {
        return this.scale;
    }

    @Override
    public void setScale(int scale)
    {
        this.scale = scale;
    }

    @Override
    public int getPagesWide()
    {
        return this.pagesWide;
    }

    @Override
    public void setPagesWide(int pagesWide)
    {
        this.pagesWide = pagesWide;
    }

    @Override
    public int getPagesTall()
    {
        return this.pagesTall;
    }

    @Override
    public void setPagesTall(int pagesTall)
    {
        this.pagesTall = pagesTall;
    }

    /**
     * Writes back exactly the initializer values, so after reset the object reads the same as a
     * newly built one; for example, scale 75 and pagesWide 3 become 100 and 1.
     */
    public void reset()
    {
        this.enabled = true;
        this.pageOffset = 0;
        this.scale = 100;
        this.pagesWide = 1;
        this.pagesTall = 1;
    }
}
