/*
 * Refers to one stored cell entry, either through a CellRange or through a sheet with a row and
 * column. getRange2 resolves the entry to a range, and remove deletes the matching entry from the
 * SheetDataManager.
 */
package app.sheet.selection2;

import emo.sheet.data.SheetDataManager;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.ss.ma.CellRange;

public class CellRangeRef {

    private int row;
    private int column;
    private SheetModel2 sheet;
    private SheetDataManager document;
    /**
     * When this is set, it takes precedence over sheet, row and column in both getRange2 and
     * remove.
     */
    private CellRange range;

    public CellRangeRef(SheetDataManager document, CellRange range) {
        this.document = document;
        this.range = range;
    }

    public CellRangeRef(SheetDataManager document, SheetModel2 sheet, int row, int column) {
        this.document = document;
        this.sheet = sheet;
        this.row = row;
        this.column = column;
    }

    public CellRange getRange2() {
        if (range != null) {
            return range;
        }
        // Looks the sheet up again by name through the binder's active sheet, then fetches a
        // one-cell range at row, column.
        SheetModel2 named = sheet.getBinder().getActiveSheet().getSheetByName(sheet.getName());
        return ((WorksheetImpl) named.getBookModel().getRowStore().getCellById(named.getIndex())).getRange(row, column, row, column);
    }

    public void remove() {
        if (range != null) {
            // Refreshes sheet, row and column from the range so the key is built from its current
            // position; this cast requires the range to be a CellSelection.
            sheet = ((CellSelection) range).getSheet2();
            row = range.getRow();
            column = range.getColumn();
        }
        // cell key: row in the high 32 bits, column in the low 32 bits
        long key = ((long) row << 32) | column;
        long[] keys = document.getCellKeys();
        SheetModel2[] sheets = document.getSheets();
        int count = document.getCount();
        for (int i = 0; i < count; i++) {
            if (keys[i] == key && this.sheet == sheets[i]) {
                // Only the first entry that matches is removed.
                document.removeIndices(new int[]{i});
                return;
            }
        }
    }

}
