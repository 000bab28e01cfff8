/*
 * Stores a cell's formatting under the ICellStyle interface: two alignment codes, lock and hidden
 * flags, indent, font and text-effect flags, border width, font size, four margins and a rotation.
 * Each property is its own field, read and written by a matching getter and setter with no
 * validation, conversion or side effects, so a value read back is exactly the last one set.
 * Nothing is initialized explicitly, so a new instance reports 0, 0.0 or false for everything.
 */
package app.chart.props;

import app.api.model.ICellStyle;

public class CellStyle
        implements ICellStyle
{
    /**
     * Alignment codes are kept as plain ints and passed through unchanged; no range is checked
     * here, so any int that is set is returned as is.
     */
    private int alignH;
    private int alignV;
    private boolean locked;
    private boolean hidden;
    /**
     * Starts at 0; negative values are stored as given.
     */
    private int indent;
    /**
     * The font and effect flags are independent of each other, so setting bold never touches
     * italic, underline or any of the others.
     */
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean strikeout;
    private boolean shadow;
    private boolean wrapText;
    private boolean outline;
    private boolean shrinkToFit;
    /**
     * Width and font size start at 0 and are not clamped; 0 is what a fresh instance reports until
     * a setter runs.
     */
    private int borderWidth;
    private int fontSize;
    /**
     * Each margin is a separate double, so changing one side leaves the other three untouched.
     */
    private double topMargin;
    private double bottomMargin;
    private double leftMargin;
    private double rightMargin;
    /**
     * Stored without normalizing, so setting 450.0 returns 450.0 rather than 90.0.
     */
    private double rotation;


    @Override
    public double getRotation()
    {
        return this.rotation;
    }

    @Override
    public void setRotation(double aRotation)
    {
        this.rotation = aRotation;
    }

    @Override
    public double getLeftMargin()
    {
        return this.leftMargin;
    }

    @Override
    public void setLeftMargin(double margin)
    {
        this.leftMargin = margin;
    }

    @Override
    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    @Override
    public boolean isHidden()
    {
        return this.hidden;
    }

    @Override
    public int getAlignV()
    {
        return this.alignV;
    }

    @Override
    public void setAlignV(int aV)
    {
        this.alignV = aV;
    }

    @Override
    public double getTopMargin()
    {
        return this.topMargin;
    }

    @Override
    public void setTopMargin(double margin)
    {
        this.topMargin = margin;
    }

    @Override
    public double getRightMargin()
    {
        return this.rightMargin;
    }

    @Override
    public void setRightMargin(double margin)
    {
        this.rightMargin = margin;
    }

    @Override
    public double getBottomMargin()
    {
        return this.bottomMargin;
    }

    @Override
    public void setBottomMargin(double margin)
    {
        this.bottomMargin = margin;
    }

    @Override
    public int getAlignH()
    {
        return this.alignH;
    }

    @Override
    public void setAlignH(int aH)
    {
        this.alignH = aH;
    }

    @Override
    public int getBorderWidth()
    {
        return this.borderWidth;
    }

    @Override
    public void setBorderWidth(int width)
    {
        this.borderWidth = width;
    }

    @Override
    public boolean isLocked()
    {
        return this.locked;
    }

    /**
     * Only records the flag; nothing in this class stops the other setters from changing values
     * while locked is true.
     */
    @Override
    public void setLocked(boolean b)
    {
        this.locked = b;
    }

    @Override
    public boolean isStrikeout()
    {
        return this.strikeout;
    }

    @Override
    public void setStrikeout(boolean strikeout)
    {
        this.strikeout = strikeout;
    }

    @Override
    public boolean isItalic()
    {
        return this.italic;
    }

    @Override
    public void setItalic(boolean italic)
    {
        this.italic = italic;
    }

    @Override
    public boolean isUnderline()
    {
        return this.underline;
    }

    @Override
    public void setUnderline(boolean underline)
    {
        this.underline = underline;
    }

    @Override
    public boolean isBold()
    {
        return this.bold;
    }

    @Override
    public void setBold(boolean bold)
    {
        this.bold = bold;
    }

    @Override
    public int getFontSize()
    {
        return this.fontSize;
    }

    @Override
    public void setFontSize(int size)
    {
        this.fontSize = size;
    }

    @Override
    public int getIndent()
    {
        return this.indent;
    }

    @Override
    public void setIndent(int indent)
    {
        this.indent = indent;
    }

    @Override
    public boolean isWrapText()
    {
        return this.wrapText;
    }

    @Override
    public void setWrapText(boolean b)
    {
        this.wrapText = b;
    }

    @Override
    public boolean isShadow()
    {
        return this.shadow;
    }

    @Override
    public void setShadow(boolean shadow)
    {
        this.shadow = shadow;
    }

    @Override
    public void setOutline(boolean oL)
    {
        this.outline = oL;
    }

    @Override
    public boolean isOutline()
    {
        return this.outline;
    }

    @Override
    public void setShrinkToFit(boolean stf)
    {
        this.shrinkToFit = stf;
    }

    @Override
    public boolean isShrinkToFit()
    {
        return this.shrinkToFit;
    }
}
