package app.doc.table.api;

import app.props.ObjectProperties;
import style.gallery.CellSlot;

/**
 * The formatting of one cell of a table style: its style and group, its tooltip, the border
 * values, the colours of its runs (three values a position), its row and column span and the
 * slots that override single attributes. A value of -1 stands for unset.
 */
public interface CharacterRun {

    /**
     * The properties of the style set with setStyleId, or null when none is set.
     */
    ObjectProperties getProperties();

    void setStyleId(int styleId);

    int getGroupIndex();

    void setGroupIndex(int groupIdx);

    String getTooltip();

    void setTooltip(String tooltip);

    void setDirty(boolean dirty);

    boolean isDirty();

    int getBorderValue0();

    void setBorderValue0(int value);

    int getBorderValue2();

    void setBorderValue2(int value);

    int getBorderValue3();

    void setBorderValue3(int value);

    int getBorderValue7();

    void setBorderValue7(int value);

    int getBorderValue8();

    void setBorderValue8(int value);

    /**
     * Sets the run colours, three values a position.
     */
    void setRunColors(int[] runColors);

    int getRunFirst(int pos);

    int getRunSecond(int pos);

    int getRunThird(int pos);

    int getRowSpan();

    void setRowSpan(int rowSpan);

    int getColSpan();

    void setColSpan(int colSpan);

    /**
     * True when any of the three run colour values of the position is set.
     */
    boolean hasRunColor(int pos);

    /**
     * Drops the borders, run colours and overrides.
     */
    void clear();

    /**
     * The slot that overrides the attribute at index, or null.
     */
    CellSlot getOverride(int index);

    void putOverride(int index, CellSlot value);

    /**
     * The style id set with setStyleId, -1 when none is set.
     */
    int getStyleId();

    /**
     * Whether the style is shown in the gallery; visible styles are cached on the view, hidden
     * (grid) styles on the document.
     */
    boolean isVisible();

    void setVisible(boolean visible);

    /**
     * Sets the attribute ids of the thirteen table regions, three a region: index i*3 the fill,
     * i*3+1 the cell borders, i*3+2 the range; -1 where the region has none.
     */
    void setCellStyleIds(int[] cellStyleIds);

    /**
     * The fill attribute id of the region, or -1.
     */
    int getFillId(int region);

    /**
     * The cell border attribute id of the region, or -1.
     */
    int getCellAttrId(int region);

    /**
     * The range attribute id of the region, or -1.
     */
    int getRangeId(int region);

    /**
     * True when the region holds any attribute id.
     */
    boolean hasRegion(int region);
}
