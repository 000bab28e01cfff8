package engine.text.model;

import app.api.table.SortSettings;
import app.api.table.TableSearch;
import app.bridge.TextRange3;
import app.doc.util.TextEditor;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import emo.doors.CellRange;
import engine.doc.table.Selection2;
import tools.word.model.Host;

import java.awt.Point;

/**
 * A table of a text document as the macro object model and the table commands work on it: its
 * rows and cells, the selection of blocks of cells in it, their formatting and the edits of its
 * structure. A block of cells is given by the indexes of its first cell and of its last cell, in
 * the order the parameters name.
 */
public interface SelectionHost {

    // ---- the table and its cells

    /**
     * @return the table that holds this one, or null when it is not nested in a table
     */
    SelectionHost duplicate();

    CellRangeModel selectRow(int rowIndex);

    CellRangeModel selectColumnRange(int startRow, int endRow, int column);

    CellRangeModel selectPreviousRow(int rowIndex);

    CellRangeModel selectNextRow(int rowIndex);

    CellRangeModel selectPreviousColumn(int startRow, int endRow, int column);

    CellRangeModel selectNextColumn(int startRow, int endRow, int column);

    /**
     * @return the number of usable cells of the row (a locked last cell is left out)
     */
    int getRowEnd(int rowIndex);

    int getTableRowCount();

    int getLastRowIndex();

    void selectCell();

    void applyStyle(boolean ascending);

    void sortRange(boolean ascending, int startColumn, int startRow, int endColumn, int endRow);

    void sortByKey(SortSettings settings, int startColumn, int startRow, int endColumn, int endRow);

    void applyFormula(int row, int col, String formula);

    void applyAlignment(int alignment);

    /**
     * @return the alignment of the cell at the caret: horizontal slot plus 3 times the vertical one, or -1
     */
    int getSelectionState();

    int getSheetIndex();

    ShapeNode getModel();

    String getName();

    // ---- selection and formatting

    void setName(String name);

    long getStartPosition();

    long getEndPosition();

    /**
     * @return the formatting of the whole table
     */
    Selection2 getSelection();

    /**
     * @return the formatting of the block of cells
     */
    Selection2 selectRange(int startColumn, int startRow, int endColumn, int endRow);

    void setSelection(Selection2 newSelection);

    void setRangeSelection(int startColumn, int startRow, int endColumn, int endRow, Selection2 selObj);

    void applyToIndexes(int[] indices);

    void selectGroup();

    void selectSpan(int startColumn, int startRow, int endColumn, int endRow);

    void selectCurrentRow();

    void selectArea(int startColumn, int startRow, int endColumn, int endRow);

    void selectActiveCell();

    void selectRegion(int startColumn, int startRow, int endColumn, int endRow);

    // ---- structure

    CellRangeModel insertRows(boolean before);

    CellRangeModel insertRowsAt(boolean insertBefore, int startColumn, int startRow, int endColumn, int endRow);

    CellRangeModel insertColumns(boolean before);

    CellRangeModel insertColumnsAt(boolean before, int startColumn, int startRow, int endColumn, int endRow);

    CellRangeModel insertByType(int type);

    CellRangeModel insertByTypeAt(int type, int startColumn, int startRow, int endColumn, int endRow);

    CellRangeModel insertCells(int type, int startColumn, int startRow, int endColumn, int endRow);

    void insertText(int row, int col, int offset, String text);

    void deleteRows();

    void deleteRowRange(int startColumn, int startRow, int endColumn, int endRow);

    void deleteColumns();

    void deleteColumnRange(int startColumn, int startRow, int endColumn, int endRow);

    void deleteByType(int type);

    void formatTableProperty(int type, int startColumn, int startRow, int endColumn, int endRow);

    int applyTableProperty(int startColumn, int startRow, int endColumn, int endRow);

    void setSelectionArray(long[] ranges);

    /**
     * @return the start and end offsets of the block, in pairs
     */
    long[] getRangeArray(int startColumn, int startRow, int endColumn, int endRow);

    boolean isSelectionValid(long[] ranges);

    void fillRegion(boolean mergeFirst, int rows, int columns, int startColumn, int startRow, int endColumn, int endRow);

    void setAlignment(int startColumn, int startRow, int endColumn, int endRow);

    void setBorderStyle(int style);

    void setBorderVisible(boolean visible, int startColumn, int startRow, int endColumn, int endRow);

    void toggleHeaderRow(boolean enabled);

    // ---- text of the cells

    long getCellStart(int row, int col);

    long getCellEnd(int row, int col);

    String getText(int row, int col);

    void setText(int row, int col, String text);

    void clearText(int row, int col);

    boolean setNameIfValid(String name);

    Point getCellPoint();

    String getCellText();

    void replaceText(String text);

    void applyOptions(int type, String text, String[] items);

    void resizeTable(int width, int height);

    TextEditor getEditor();

    /**
     * @return the range of the document that the table holds, from its start to its end offset
     */
    default Host getRange() {
        return new TextRange3(getEditor(), getStartPosition(), getEndPosition());
    }

    PageLayout getCellNode(int row, int col);

    CellRangeModel getMergedRange(int startRow, int startColumn, int endRow, int endColumn);

    CellRangeModel getSpanRange(int startRow, int startColumn, int endRow, int endColumn);

    boolean isRectangular(int startRow, int startColumn, int endRow, int endColumn);

    boolean isSimpleRow(int rowIndex);

    boolean isSimpleColumn(int column);

    /**
     * @return the block of cells that the selection covers
     */
    CellRange getSelectedArea();

    int countUnlockedCells(int column);

    void insertBreak(boolean after);

    TableSearch createFinder();

    void toggleLocked(boolean locked);

    void setRowsBreakable(boolean breakable);

    boolean isRowsBreakable();

    void setWrapped(boolean wrapped);

    boolean isWrapped();

    boolean isAutoFit();
}
