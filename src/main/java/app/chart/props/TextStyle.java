/*
 * Holds an index, a checked flag and a title behind ITextStyle, each stored and returned by plain
 * accessors; they start at 0, false and null.
 */
package app.chart.props;

import app.api.model.ITextStyle;

public class TextStyle
        implements ITextStyle
{
    private int index;
    private boolean checked;
    private String title;

    @Override
    public int getIndex()
    {
        return this.index;
    }

    @Override
    public void setIndex(int i)
    {
        this.index = i;
    }

    @Override
    public String getTitle()
    {
        return this.title;
    }

    @Override
    public void setTitle(String title)
    {
        this.title = title;
    }

    @Override
    public boolean isChecked()
    {
        return this.checked;
    }

    @Override
    public void setChecked(boolean b)
    {
        this.checked = b;
    }

    /**
     * Sets the title back to null without touching index or checked.
     */
    public void clearTitle()
    {
        this.title = null;
    }
}
