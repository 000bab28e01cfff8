/*
 * Row-based scroll model: maps scroll values to rows, reports row and pixel extents and row names,
 * and selects or opens a row.
 */
package app.grid.header;

public interface RowHeaderModel extends ScrollConstants {
    int getOffsetY();

    int convertScrollValue(int v);

    void setScrollPosition(int r);

    int getScrollY();

    int getRowStart(int r);

    int getRowEnd(int r);

    int getRowSizeAt(int r);

    int getUnitSize();

    int getDocumentRow();

    int getRowCount();

    int getPixelTop(int y);

    int getPixelBottom(int y);

    String getRowName(int r);

    void setDocumentRow(int r);

    void openRow(int r);
}
