package app.render;

/**
 * Pixel sizes of the parts around a sheet's cells: the bar between split panes, the scroll bars,
 * the row of sheet tabs under the cells, and the fill handle at the corner of the selection.
 * A sheet tab is a trapezoid whose slanted sides run tabSlant across its height; neighbouring
 * tabs overlap by tabGap, so their slants cross.
 */
public interface HandleMetrics
{

    /** Thickness of the bar between split panes (a frozen edge is a 1-pixel line instead). */
    int splitterSize = 4;

    int splitWidth = splitterSize;
    int splitBarSize = splitterSize;
    int splitLineWidth = splitterSize;

    /** Room a split edge takes beyond the frozen position, when hit-testing the panes. */
    int margin = splitterSize;

    /** Width of the vertical scroll bar (and height of the horizontal one). */
    int scrollBarSize = 16;

    /** Height of the row under the cells that holds the sheet tabs and the horizontal scroll bar. */
    int tabHeight = 20;

    /** Room at the bottom of a sheet that an editor over the cells leaves to that row. */
    int bottomReserve = tabHeight;
    int bottomMargin = tabHeight;

    /** Horizontal run of a sheet tab's slanted side, from its top corner to its bottom corner. */
    int tabSlant = tabHeight / 2;

    /** Room from a tab's bottom corner to the slant of the neighbour it overlaps. */
    int tabInset = 4;

    /**
     * How far neighbouring tabs overlap (a slant and the inset); a tab's title starts this far
     * (and 2 more) past its left top corner.
     */
    int tabGap = tabSlant + tabInset;

    /** Room after a tab's title, inside its bottom edge. */
    int textPadding = 4;

    /**
     * Where the slant of a side that a neighbour overlaps ends: slantWidth across and slantHeight
     * down from the tab's top corner, on the slant.
     */
    int slantWidth = tabSlant / 2;
    int slantHeight = slantWidth * (tabHeight - 2) / tabSlant;

    /** Room kept free at the end of the tabs for the insert tab past the last tab shown. */
    int endMargin = 3 * tabGap;

    /** Width of the splitter between the sheet tabs and the horizontal scroll bar beside them. */
    int splitterWidth = 6;

    /** Least width of the name field in the list of sheets that the tab row pops up. */
    int controlWidth = 150;

    /** Side of the fill handle square at the corner of the selection. */
    int size = 5;
}
