package app.task;

import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;

/**
 * Reads the line cells of whole rows or columns for RowRange and ColumnRange.
 */
final class LineCells {

    private LineCells() {
    }

    /**
     * The count cells from row, column on, stepping by rowStep and columnStep, cut after the last
     * filled one; null when none is filled.
     */
    static CellData[] take(SheetModel2 sheet, int row, int column, int rowStep, int columnStep, int count, boolean copy) {
        CellData[] cells = new CellData[Math.max(count, 0)];
        int filled = 0;
        for (int i = 0; i < cells.length; i++) {
            CellData cell = sheet.getCellObject(row + i * rowStep, column + i * columnStep);
            if (cell != null) {
                cells[i] = copy ? (CellData) cell.clone() : cell;
                filled = i + 1;
            }
        }
        if (filled == 0) {
            return null;
        }
        if (filled < cells.length) {
            CellData[] trimmed = new CellData[filled];
            System.arraycopy(cells, 0, trimmed, 0, filled);
            return trimmed;
        }
        return cells;
    }
}
