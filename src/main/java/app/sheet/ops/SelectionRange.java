package app.sheet.ops;

import engine.text.model.CellRangeModel;
import engine.text.model.SelectionHost;

/**
 * A block of cells of a table of a text document, as a selection gives it: the table that made it
 * (the host), the table that holds the host, and the first and last row and column,
 * both included.
 */
public class SelectionRange implements CellRangeModel {

    private final SelectionHost host;
    private final SelectionHost table;
    private int startRow;
    private int startColumn;
    private int endRow;
    private int endColumn;

    public SelectionRange(SelectionHost host, SelectionHost table, int startRow, int startColumn, int endRow, int endColumn) {
        this.host = host;
        this.table = table;
        this.startRow = Math.min(startRow, endRow);
        this.endRow = Math.max(startRow, endRow);
        this.startColumn = Math.min(startColumn, endColumn);
        this.endColumn = Math.max(startColumn, endColumn);
    }

    /** The selection the block was made from. */
    @Override
    public SelectionHost getHost() {
        return host;
    }

    /** The table that holds the host, or null. */
    public SelectionHost getTable() {
        return table;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public void setStartColumn(int column) {
        startColumn = column;
    }

    public void setEndColumn(int column) {
        endColumn = column;
    }

    public int getTop() {
        return startRow;
    }

    public int getLeft() {
        return startColumn;
    }

    public int getBottom() {
        return endRow;
    }

    public int getRight() {
        return endColumn;
    }

    public int getFirstRow() {
        return startRow;
    }

    public int getFirstColumn() {
        return startColumn;
    }

    public int getLastRow() {
        return endRow;
    }

    public int getLastColumn() {
        return endColumn;
    }

    public int getTopRow() {
        return startRow;
    }

    public int getBottomRow() {
        return endRow;
    }

    public int getLeftCol() {
        return startColumn;
    }

    public int getRightCol() {
        return endColumn;
    }

    public int getRowCount() {
        return endRow - startRow + 1;
    }

    public int getColumnCount() {
        return endColumn - startColumn + 1;
    }

    /** True when the block holds the cell. */
    public boolean contains(int row, int column) {
        return row >= startRow && row <= endRow && column >= startColumn && column <= endColumn;
    }

    @Override
    public String toString() {
        return "[" + startRow + "," + startColumn + " : " + endRow + "," + endColumn + "]";
    }
}
