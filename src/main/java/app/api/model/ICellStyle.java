/*
 * Declares paired accessors: each setter has a getter of the same value type, so a caller can read
 * any cell format value and write it back. Rotation and margins are doubles, alignment, indent,
 * font size and border width are ints, and the rest are boolean flags.
 */
package app.api.model;

/**
 * The format of a cell as the object model sets it: alignment, indent, rotation, margins, font
 * styles and size, border width, wrapping and protection.
 */
public interface ICellStyle {

    /**
     * Rotation is a double, so fractional angles can be kept; the interface fixes no unit or
     * range.
     */
    double getRotation();

    void setRotation(double rotation);

    double getLeftMargin();

    void setLeftMargin(double margin);

    void setHidden(boolean hidden);

    boolean isHidden();

    int getAlignV();

    void setAlignV(int aV);

    double getTopMargin();

    void setTopMargin(double margin);

    double getRightMargin();

    void setRightMargin(double margin);

    double getBottomMargin();

    void setBottomMargin(double margin);

    int getAlignH();

    void setAlignH(int aH);

    int getBorderWidth();

    void setBorderWidth(int width);

    boolean isLocked();

    void setLocked(boolean b);

    boolean isStrikeout();

    void setStrikeout(boolean strikeout);

    boolean isItalic();

    void setItalic(boolean italic);

    boolean isUnderline();

    void setUnderline(boolean underline);

    boolean isBold();

    void setBold(boolean bold);

    /**
     * Font size, like border width and indent, is an int, so unlike the margins it holds whole
     * steps only.
     */
    int getFontSize();

    void setFontSize(int size);

    int getIndent();

    void setIndent(int indent);

    boolean isWrapText();

    void setWrapText(boolean b);

    boolean isShadow();

    void setShadow(boolean shadow);

    void setOutline(boolean oL);

    boolean isOutline();

    void setShrinkToFit(boolean stf);

    boolean isShrinkToFit();
}
