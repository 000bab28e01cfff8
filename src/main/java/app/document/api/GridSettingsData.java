package app.document.api;

/**
 * The drawing grid of a text document, as the script object GridSettings reads and writes it:
 * snapping, the spacing of the grid (points between characters and between lines), where it
 * starts (from the page margins or from given distances to the page's left and top edges), and
 * whether the horizontal and vertical grid lines show, and every how many cells.
 */
public interface GridSettingsData {

    boolean isSnapToGrid();

    void setSnapToGrid(boolean snap);

    /** The distance between two characters of the grid. */
    float getHorizontalSpacing();

    void setHorizontalSpacing(float spacing);

    /** The distance between two lines of the grid. */
    float getVerticalSpacing();

    void setVerticalSpacing(float spacing);

    /** Whether the grid starts at the page margins (then the start distances are not used). */
    boolean isUsePageMargin();

    void setUsePageMargin(boolean use);

    /** The distance from the page's left edge to the first grid crossing. */
    float getHorizontalStart();

    void setHorizontalStart(float start);

    /** The distance from the page's top edge to the first grid crossing. */
    float getVerticalStart();

    void setVerticalStart(float start);

    boolean isHorizontalLineVisible();

    void setHorizontalLineVisible(boolean visible);

    boolean isVerticalLineVisible();

    void setVerticalLineVisible(boolean visible);

    /** Every how many grid cells a horizontal line shows. */
    int getHorizontalSpace();

    void setHorizontalSpace(int cells);

    /** Every how many grid cells a vertical line shows. */
    int getVerticalSpace();

    void setVerticalSpace(int cells);
}
