package app.task;

import app.layout.RangeExpander;
import emo.interfaces.spreadsheet.SheetModel2;

public class TaskFactory {

    public static RangeData create(RangeData t, boolean pageMode) {
        return createByType(t.getSheet(), t.getStartRow(), t.getStartColumn(), t.getRowCount(), t.getColumnCount(), pageMode);
    }

    public static RangeData createByType(SheetModel2 sheet, int startColumn, int startRow, int endColumn, int endRow, boolean pageMode) {
        int defaultSize = RangeExpander.getDefaultSize(endColumn, endRow);
        switch (defaultSize) {
            case 50:
                return new DefaultRangeTask(sheet, pageMode);
            case 10:
                return new RowRange(sheet, startRow, endRow, pageMode);
            case 30:
                return new ColumnRange(sheet, startColumn, endColumn, pageMode);
            default:
                return new GenericRangeTask(sheet, startColumn, startRow, endColumn, endRow, pageMode);
        }
    }

}
