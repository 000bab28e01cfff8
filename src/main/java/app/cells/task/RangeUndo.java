package app.cells.task;

import emo.interfaces.spreadsheet.SheetModel2;
import sheet.edit.ActionList;

/**
 * Undo of a style change over a block of cells. It is made before the change and keeps the style
 * indexes of the rows, columns and cells of the block that the sheet holds; undo keeps the
 * indexes found then, for redo, and puts the old ones back. Whole-sheet bounds (0xfffff rows,
 * 0x3fff columns) are cut to the rows and columns in use.
 */
public class RangeUndo extends ActionList {
    private SheetModel2 model;
    private final int startRow;
    private final int startCol;
    private final int endRow;
    private final int endCol;
    private int[][] before;
    private int[][] after;

    public RangeUndo(SheetModel2 model, int startRow, int startCol, int endRow, int endCol) {
        this.model = model;
        this.startRow = startRow;
        this.startCol = startCol;
        this.endRow = endRow;
        this.endCol = endCol;
        this.before = capture();
    }

    /**
     * Row r of the result holds, for sheet row startRow + r, the row style at index 0 and the cell
     * styles from startCol on; the last row holds the column styles from startCol on.
     */
    private int[][] capture() {
        int lastRow = Math.min(this.endRow, this.model.getMaxRow());
        int lastCol = Math.min(this.endCol, this.model.getColumnCount() - 1);
        int rows = Math.max(0, lastRow - this.startRow + 1);
        int[][] styles = new int[rows + 1][];
        for (int r = 0; r < rows; r++) {
            int row = this.startRow + r;
            int rowLast = Math.min(lastCol, this.model.getLastColumnInRow(row));
            int cols = Math.max(0, rowLast - this.startCol + 1);
            int[] line = new int[cols + 1];
            line[0] = this.model.resolveIndex(row, -1);
            for (int c = 0; c < cols; c++) {
                line[c + 1] = this.model.resolveIndex(row, this.startCol + c);
            }
            styles[r] = line;
        }
        int cols = Math.max(0, lastCol - this.startCol + 1);
        int[] columns = new int[cols];
        for (int c = 0; c < cols; c++) {
            columns[c] = this.model.getColumnValue(this.startCol + c);
        }
        styles[rows] = columns;
        return styles;
    }

    private void restore(int[][] styles) {
        int rows = styles.length - 1;
        int[] columns = styles[rows];
        for (int c = 0; c < columns.length; c++) {
            this.model.setColumnEntry(this.startCol + c, columns[c]);
        }
        for (int r = 0; r < rows; r++) {
            int row = this.startRow + r;
            int[] line = styles[r];
            this.model.setRowEntry(row, line[0]);
            for (int c = 1; c < line.length; c++) {
                this.model.setCellEntry(row, this.startCol + c - 1, line[c]);
            }
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        this.after = capture();
        restore(this.before);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        restore(this.after);
        return true;
    }

    @Override
    public void die() {
        super.die();
        this.model = null;
        this.before = null;
        this.after = null;
    }
}
