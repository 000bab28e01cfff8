/*
 * Declares how a sheet is shown: zoom, gridlines, headings, frozen panes, right-to-left, ruler,
 * scroll position by top row and left column, split row, and active cell or index. Most members
 * are setter and getter pairs, and getPane leads back to a Sheet.
 */
package app.sheet.api;

public interface SheetView {
    Object getOwner();

    /**
     * Sets zoom for a named page, next to the plain int zoom handled by setZoom.
     */
    void setZoomFor(String page, int percent);

    String getSelection();

    String getTopLeft();

    void clearSelection();

    void setGridlines(boolean enabled);

    boolean isGridlines();

    void setHeadings(boolean enabled);

    boolean isHeadings();

    void setFrozen(boolean enabled);

    boolean isFrozen();

    void setRightToLeft(boolean enabled);

    boolean isRightToLeft();

    void setZoomVisible(boolean enabled);

    boolean isZoomVisible();

    void setRuler(boolean enabled);

    boolean isRuler();

    boolean isSelected();

    void setZoom(int value);

    int getZoom();

    void setTopRow(int row);

    int getTopRow();

    void setLeftCol(int col);

    int getLeftCol();

    String getActiveCell();

    void setActiveIndex(int index);

    int getActiveIndex();

    Sheet getPane();

    void setSplitRow(int value);

    int getSplitRow();

    void setSplitVisible(boolean visible);

    boolean isSplitVisible();

    String getViewName();
}
