package app.task;

import emo.interfaces.spreadsheet.SheetModel2;

/**
 * The whole sheet (type 50), with the line cells of its rows and columns.
 */
public class DefaultRangeTask extends RangeData {

    public DefaultRangeTask(SheetModel2 sheet, boolean copy) {
        super(sheet, 50, 0, 0, 1048576, 16384, copy);
    }
}
