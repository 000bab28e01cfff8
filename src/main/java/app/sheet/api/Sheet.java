/*
 * Declares one worksheet: identity (name, title, code name, alias, index), bounds (row and column
 * counts, min and max row, used range), display and print settings, protection, and access to
 * cells, rows and its SheetView. Most members come as setter and getter pairs over one property.
 * Cell access returns Cell2 handles, page and print setup return Row2, and the copy methods return
 * new Sheet objects.
 */
package app.sheet.api;

import emo.interfaces.ss.ma.CellRange;

public interface Sheet {
    Object getOwner();

    void setSheetState(String text, boolean quiet);

    void setCellStyle(int state, int value, int format, String style);

    int getRowCount();

    String getSheetName();

    int getColumnCount();

    int getIndex();

    void setCellText(int value, String text);

    String getTitle();

    int getVisibleRows();

    void setTitle(String title);

    String getCodeName();

    void setCodeName(String text);

    String getFilterText();

    void clearContents();

    void setTabColor(int color);

    int getTabColor();

    String getPassword();

    /**
     * copySheet, duplicate and getSheetCopy all take no arguments and return a Sheet, and their
     * signatures alone do not tell them apart.
     */
    Sheet copySheet();

    /**
     * Page setup, print setup, page layout and print layout are each exposed as a Row2.
     */
    Row2 getPageSetup();

    SheetView getSheetView();

    void setHeaderCell(Cell2 cell);

    Cell2 getHeaderCell();

    void setHiddenColumns(String[] names);

    CellRange getUsedRange();

    int getMaxRow();

    void autoFit();

    void setProtected(boolean enabled);

    boolean isProtected();

    void setAutoFilter(boolean enabled);

    boolean hasAutoFilter();

    void setGridPrint(boolean enabled);

    boolean isGridPrint();

    void setHiddenFlag(boolean hidden);

    boolean isHiddenFlag();

    void setSelected(boolean selected);

    boolean isSelectedFlag();

    void setTabSelected(boolean selected);

    boolean isTabSelected();

    void setPassword(String password);

    String getPasswordHint();

    void setMaxRow(int value);

    int getMinRow();

    int getMaxColumn();

    Row2 getPrintSetup();

    /**
     * Cells are reached by int row or by String in several pairs here and further down (getRowRef,
     * getRowAt, getCellAtRow and their name forms), each returning Cell2.
     */
    Cell2 getCellByRow(int row);

    Cell2 getCellByAddress(String address);

    boolean isEmptySheet();

    CellRange getDrawingArea();

    void setColumnsHidden(boolean hidden);

    boolean hasComments();

    void setRowHeight(int height);

    int getRowHeight();

    void setRowsHidden(boolean hidden);

    boolean isRowsHidden();

    void setColWidth(int size);

    int getColWidth();

    long getDataSize();

    void setNotes(String notes);

    String getNotes();

    void setFooter(String text);

    String getFooter();

    String getSourceName();

    Cell2 getRowRef(int row);

    Cell2 getRowRefByName(String name);

    void setZoomLevel(int zoom);

    int getZoomLevel();

    Sheet duplicate();

    Row2 getPageLayout();

    Cell2 getRowAt(int index);

    Cell2 getRowByName(String name);

    Row2 getPrintLayout();

    Cell2 getCellAtRow(int row);

    Cell2 getCellAtName(String name);

    void setOutline(int level);

    int getOutline();

    void setFreezeRow(int row);

    int getFreezeRow();

    Sheet getSheetCopy();

    void setShowGrid(boolean show);

    boolean isShowGrid();

    void setShowHeaders(boolean show);

    boolean isShowHeaders();

    String getAlias();

    void setAlias(String alias);

    String getLinkTarget();

    void setLinkTarget(String text);

    String getSource();

    /**
     * Column flags are keyed by an int column and set and read through this pair.
     */
    void setColumnFlag(int col, boolean value);

    boolean isColumnFlag(int col);

    void setSourceName(String name);
}
