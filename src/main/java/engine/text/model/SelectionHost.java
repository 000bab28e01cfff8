package engine.text.model;

import app.doc.util.TextEditor;
import app.layout.page.PageLayout;
import tools.word.model.Host;

/**
 * A table of a text document as the macro object model works on it: its rows, columns and cells
 * (row and column numbers from 0), the offsets of its cells in the document, and the edits of its
 * structure. Cell blocks are given as start row, start column, end row, end column.
 */
public interface SelectionHost {

    String getName();

    void setName(String name);

    /**
     * @return the index of the table among the tables of its document
     */
    int getTableIndex();

    int getTableId();

    TextEditor getEditor();

    /**
     * @return the range of the document that the table holds
     */
    Host getHost();

    Host getRange();

    long getStartOffset();

    long getEndOffset();

    // ---- rows, columns and cells

    int getRowCount();

    int getColumnCount();

    /**
     * @return the index of the last row
     */
    int getLastRow();

    /**
     * @return the number of cells of row
     */
    int getColumnCountInRow(int row);

    /**
     * @return the number of rows that reach column
     */
    int getRowCountInColumn(int column);

    /**
     * @return the index of the last column of row
     */
    int getLastColumn(int row);

    PageLayout getCell(int row, int column);

    long getCellStartOffset(int row, int column);

    long getCellEndOffset(int row, int column);

    /**
     * @return the cells of row
     */
    CellRangeModel getRowRange(int row);

    // ---- selection

    void select();

    void select(int startRow, int startColumn, int endRow, int endColumn);

    void selectCells(int startRow, int startColumn, int endRow, int endColumn);

    void selectRange(int startRow, int startColumn, int endRow, int endColumn);

    // ---- structure

    /**
     * Inserts cells beside the selected ones: type 0 shifts the cells right, 1 down, 2 a whole
     * row, 3 a whole column.
     */
    void insertCells(int type);

    CellRangeModel insertCells(int type, int startRow, int startColumn, int endRow, int endColumn);

    /**
     * Inserts rows before (or after) the block's rows, as many as it has.
     */
    CellRangeModel insertRows(boolean before, int startRow, int startColumn, int endRow, int endColumn);

    CellRangeModel insertColumns(boolean before, int startRow, int startColumn, int endRow, int endColumn);

    void deleteCells(int startRow, int startColumn, int endRow, int endColumn);

    /**
     * Deletes the block's cells: type 0 shifts the cells left, 1 up, 2 deletes the rows, 3 the
     * columns.
     */
    void deleteCells(int type, int startRow, int startColumn, int endRow, int endColumn);

    void deleteColumns(int startRow, int startColumn, int endRow, int endColumn);

    void deleteRange(int type, int startRow, int startColumn, int endRow, int endColumn);

    void mergeCells(int startRow, int startColumn, int endRow, int endColumn);

    /**
     * Merges the cells that the offsets (in pairs) cover.
     */
    void mergeCells(long[] offsets);

    /**
     * Splits the block into rows by columns cells, merging it first when merge is true.
     */
    void splitCells(boolean merge, int rows, int columns, int startRow, int startColumn, int endRow,
            int endColumn);

    /**
     * Makes the rows of the block (rows true) or its columns of one size.
     */
    void distribute(boolean rows, int startRow, int startColumn, int endRow, int endColumn);

    void distributeColumnWidths(boolean all, int startRow, int startColumn, int endRow, int endColumn);

    void sortRows(boolean descending);
}
