package engine.text.model;

/**
 * A block of cells of a table of a text document: the table it lies in and its first and last row
 * and column, both included. The ends go under several names in the callers (top, first row, top
 * row, start row ...); each of those names reads the same end.
 */
public interface CellRangeModel {

    /**
     * @return the table that the block lies in
     */
    SelectionHost getHost();

    int getStartRow();

    int getStartColumn();

    int getEndRow();

    int getEndColumn();

    void setStartColumn(int column);

    void setEndColumn(int column);

    default int getRowCount() {
        return getEndRow() - getStartRow() + 1;
    }

    default int getColumnCount() {
        return getEndColumn() - getStartColumn() + 1;
    }
}
