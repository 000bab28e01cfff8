package app.task;

import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;

/**
 * Whole rows of a sheet (type 30): their cells, and the line cells in column -1 that hold the
 * formats of the rows themselves.
 */
public class ColumnRange extends RangeData {

    private CellData[] lineCells;

    public ColumnRange(SheetModel2 sheet, int startRow, int rowCount, boolean copy) {
        super(sheet, 30, startRow, 0, rowCount, 16384, copy);
        lineCells = LineCells.take(sheet, startRow, -1, 1, 0, Math.min(rowCount, sheet.getLastRow() + 1 - startRow), copy);
    }

    /** The line cells from the first row on, up to the last one filled; null when none is. */
    public CellData[] getLineCells() {
        return lineCells;
    }

    @Override
    public void dispose() {
        super.dispose();
        lineCells = null;
    }
}
