package app.render;

/**
 * Pixel sizes of the parts around a sheet's cells: the bar between split panes, the scroll bars,
 * the row of sheet tabs under the cells, and the fill handle at the corner of the selection.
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

    /** Side of the fill handle square at the corner of the selection. */
    int size = 5;
}
