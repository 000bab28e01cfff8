/*
 * Declares a page setup's state as setter and getter pairs, with lookups that turn a size or a
 * template of shorts into an index. setLeftOffset and setPrintOptions each set several values in
 * one call, and those values are read back through separate getters. setScope and setScopeNames
 * have no getter here.
 */
package app.api.model;

import app.columns.ColumnModel;
import app.text.attrs.FontAttributes;

/**
 * The page setup of a document section as the object model reads and applies it: paper, size and
 * margins, print options, the layout of several pages on a sheet, and the range it applies to.
 */
public interface PageSetupModel {

    void setOrientation(int orientation);

    int getOrientation();

    void setPaperIndex(int paperIndex);

    void setPaperName(String paperName);

    String getPaperName();

    int getPaperIndex();

    /**
     * Takes doubles while the width and height are stored through float setters; passing
     * getWidth() and getHeight() widens them from float to double without loss.
     */
    int findPaperIdBySize(double width, double height);

    void setWidth(float width);

    float getWidth();

    void setHeight(float height);

    float getHeight();

    void setMarginLeft(float left);

    float getMarginLeft();

    void setMarginRight(float right);

    float getMarginRight();

    void setMarginTop(float top);

    float getMarginTop();

    void setMarginBottom(float bottom);

    float getMarginBottom();

    /**
     * Takes a precision besides the offset and alignment, which setLeftOffsetRaw does not; the
     * offset reads back through getLeftOffset and the alignment through getAlignment.
     */
    void setLeftOffset(float offset, int precision, int alignment);

    void setLeftOffsetRaw(float offset, int alignment);

    float getLeftOffset();

    int getAlignment();

    void setColumns(int columns);

    int getColumns();

    void setRows(int rows);

    int getRows();

    void setFitToPage(boolean fit);

    boolean isFitToPage();

    void setCentered(boolean centered);

    boolean isCentered();

    void setReversed(boolean reversed);

    boolean isReversed();

    /**
     * setScale takes a float but getScale returns a double, and setScaleY and getScaleY do the
     * same; widening from float to double is exact, so the getter's type loses nothing the setter
     * accepted.
     */
    void setScale(float scale);

    double getScale();

    void setScaleY(float scaleY);

    double getScaleY();

    void setCopies(int copies);

    int getCopies();

    void setSortOrder(int sortOrder);

    int getSortOrder();

    void setStartPage(int startPage);

    int getStartPage();

    /**
     * No setter exists for any of these five values alone, so changing one means passing the other
     * four, for example as read from isCollate, getPageCount, getScaleFactor, getPrintRange and
     * getZoomType.
     */
    void setPrintOptions(boolean collate, int pageCount, double scaleFactor, int printRange, int zoomType);

    boolean isCollate();

    int getPageCount();

    double getScaleFactor();

    int getPrintRange();

    int getZoomType();

    void setSheetSide(int side);

    int getSheetSide();

    void setSheetIndex(int index);

    int getSheetIndex();

    void setRenderer(ColumnModel renderer);

    ColumnModel getRenderer();

    void setPagesPerSheet(int pagesPerSheet);

    int getPagesPerSheet();

    void setPagesPerRow(int pagesPerRow);

    int getPagesPerRow();

    void setRowHeight(float height);

    float getRowHeight();

    void setColumnCount(int columnCount);

    int getColumnCount();

    void setColumnWidth(float columnWidth);

    float getColumnWidth();

    void setPageTemplate(ContentBounds pageTemplate);

    ContentBounds getPageTemplate();

    void setCopyIndex(int index);

    int getCopyIndex();

    void setPageNames(String[] pageNames);

    String[] getPageNames();

    void setLineStyle(FontAttributes lineStyle);

    FontAttributes getLineStyle();

    String[] getChoices();

    void setChoices(String[] choices);

    double[][] getCoordinates();

    void setCoordinates(double[][] coordinates);

    void setTableIndex(int tableIndex);

    int getTableIndex();

    /**
     * These lookups take the template as a short array, not as the ContentBounds that
     * setPageTemplate stores.
     */
    int findIndexInTable(short[] pageTemplate);

    int getValueAt(int index, short[] pageTemplate);

    void setCurrentPage(int currentPage);

    int getCurrentPage();

    int findCurrentPageIndex(short[] pageTemplate);

    /**
     * Sets which of the scope names the setup applies to.
     */
    void setScope(int scope);

    /**
     * Sets the names of the ranges the setup may apply to (this section, the whole document...).
     */
    void setScopeNames(String[] names);
}
