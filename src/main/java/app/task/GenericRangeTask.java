package app.task;

import emo.interfaces.spreadsheet.SheetModel2;

/**
 * A block of cells (type 20), inserted or deleted by shifting the cells beside it.
 */
public class GenericRangeTask extends RangeData {

    public GenericRangeTask(SheetModel2 sheet, int startRow, int startColumn, int rowCount, int columnCount, boolean copy) {
        super(sheet, 20, startRow, startColumn, rowCount, columnCount, copy);
    }
}
