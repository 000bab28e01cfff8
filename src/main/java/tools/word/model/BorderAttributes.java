package tools.word.model;

import java.awt.Color;

/**
 * The borders of a piece of a text document (characters, paragraphs, table cells, the pages of a
 * section): each side's line style (from 0, -1 for none), width (in points) and color, which sides
 * are set, and what the borders apply to. Several names of the callers mean one setting; each of
 * them reads or writes the same one.
 */
public interface BorderAttributes {

    int getTopStyle();

    void setTopStyle(int style);

    int getLeftStyle();

    void setLeftStyle(int style);

    int getBottomStyle();

    void setBottomStyle(int style);

    int getRightStyle();

    void setRightStyle(int style);

    float getTopWidth();

    void setTopWidth(float width);

    float getLeftWidth();

    void setLeftWidth(float width);

    float getBottomWidth();

    void setBottomWidth(float width);

    float getRightWidth();

    void setRightWidth(float width);

    Color getTopColor();

    void setTopColor(Color color);

    Color getLeftColor();

    void setLeftColor(Color color);

    Color getBottomColor();

    void setBottomColor(Color color);

    Color getRightColor();

    void setRightColor(Color color);

    /**
     * Sets how the borders are set: 4 each side as given, -1 none.
     */
    void setBorderSetting(int setting);

    /**
     * @return the line style that all the sides share
     */
    int getLineStyle();

    /**
     * Gives the sides the default line.
     */
    void setDefaultLine();

    /**
     * Sets what the borders apply to: 0 the text, 1 the paragraphs, 3 the table.
     */
    void setApplyTo(int target);

    /**
     * @return the bits of the sides that have a line
     */
    int computeSides();

    void setSides(int sides);

    void setInherited(boolean inherited);

    void setEnabled(boolean enabled);
}
