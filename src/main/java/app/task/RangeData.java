package app.task;

import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;

/**
 * The cells of a rectangle of a sheet, taken when the range is made, for an edit that inserts,
 * deletes or rewrites the rectangle to put back. The type says what the rectangle is: 10 whole
 * columns, 20 a block of cells, 30 whole rows, 50 the whole sheet. Only the used part of the
 * sheet is read.
 */
public class RangeData {

    private SheetModel2 sheet;
    private final int type;
    private final int startRow;
    private final int startColumn;
    private final int rowCount;
    private final int columnCount;
    /** The cells by row and column offset from the first cell taken; empty when none is filled. */
    private CellData[][] cells;

    /**
     * @param copy whether the cells are taken as copies, so that later changes to the cells of
     *        the sheet leave them as they were
     */
    protected RangeData(SheetModel2 sheet, int type, int startRow, int startColumn, int rowCount, int columnCount, boolean copy) {
        this.sheet = sheet;
        this.type = type;
        this.startRow = startRow;
        this.startColumn = startColumn;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        // The whole sheet is taken from row and column -1, with the line cells that hold the
        // formats of whole rows and columns.
        int first = type == 50 ? -1 : 0;
        cells = capture(startRow + first, startColumn + first, rowCount - first, columnCount - first, copy);
    }

    private CellData[][] capture(int row0, int col0, int rows, int cols, boolean copy) {
        int endRow = Math.min(row0 + rows - 1, sheet.getLastRow());
        int used = endRow - row0 + 1;
        if (used <= 0) {
            return new CellData[0][];
        }
        CellData[][] taken = new CellData[used][];
        int filled = 0;
        int endCol = Math.min(col0 + cols, sheet.getLastColumn() + 1);
        if (endCol <= col0) {
            return new CellData[0][];
        }
        for (int i = 0; i < used; i++) {
            CellData[] line = new CellData[endCol - col0];
            boolean any = false;
            for (int j = 0; j < line.length; j++) {
                CellData cell = sheet.getCellObject(row0 + i, col0 + j);
                if (cell != null) {
                    line[j] = copy ? (CellData) cell.clone() : cell;
                    any = true;
                }
            }
            if (any) {
                taken[i] = line;
                filled = i + 1;
            }
        }
        if (filled < used) {
            CellData[][] trimmed = new CellData[filled][];
            System.arraycopy(taken, 0, trimmed, 0, filled);
            return trimmed;
        }
        return taken;
    }

    public SheetModel2 getSheet() {
        return sheet;
    }

    /** 10 whole columns, 20 a block of cells, 30 whole rows, 50 the whole sheet. */
    public int getType() {
        return type;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * The cells taken, by row and column offset; an empty array when the rectangle held no
     * cell.
     */
    public CellData[][] getCells() {
        return cells;
    }

    public void dispose() {
        cells = null;
        sheet = null;
    }
}
