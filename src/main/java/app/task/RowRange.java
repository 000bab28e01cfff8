package app.task;

import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;

/**
 * Whole columns of a sheet (type 10): their cells, and the line cells in row -1 that hold the
 * formats of the columns themselves.
 */
public class RowRange extends RangeData {

    private CellData[] lineCells;

    public RowRange(SheetModel2 sheet, int startColumn, int columnCount, boolean copy) {
        super(sheet, 10, 0, startColumn, 1048576, columnCount, copy);
        lineCells = LineCells.take(sheet, -1, startColumn, 0, 1, columnCount, copy);
    }

    /** The line cells from the first column on, up to the last one filled; null when none is. */
    public CellData[] getLineCells() {
        return lineCells;
    }

    @Override
    public void dispose() {
        super.dispose();
        lineCells = null;
    }
}
