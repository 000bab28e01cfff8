package app.sheet.tablestyle;

import emo.doors.DoorsUtil;

/**
 * What a table style gives one cell, as StyleUtil.buildBorderStyle works it out from the parts of
 * the style that cover the cell (whole table, bands, first and last row and column, corners; a
 * later part overrides what an earlier one set): the text attribute index, the fill index in the
 * style library and the four border values.
 * <p>
 * Indexes are -1 and borders {@link DoorsUtil#NONE} while no part has set them.
 */
public class StyleResult {

    /** Border slots: left, right, top and bottom edge of the cell. */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOP = 2;
    public static final int BOTTOM = 3;

    private int textIndex = -1;
    private int fillIndex = -1;
    private final int[] borders = {DoorsUtil.NONE, DoorsUtil.NONE, DoorsUtil.NONE, DoorsUtil.NONE};

    public int getTextIndex() {
        return textIndex;
    }

    public void setTextIndex(int textIndex) {
        this.textIndex = textIndex;
    }

    /** The fill entry in the style library, -1 for none. */
    public int getFillIndex() {
        return fillIndex;
    }

    public void setFillIndex(int fillIndex) {
        this.fillIndex = fillIndex;
    }

    /** The border value of a slot ({@link #LEFT} to {@link #BOTTOM}); NONE when it is not set. */
    public int getBorder(int slot) {
        return borders[slot];
    }

    public void setBorder(int slot, int value) {
        borders[slot] = value;
    }
}
