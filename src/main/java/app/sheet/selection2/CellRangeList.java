/*
 * Keeps a list of single-cell entries in the SheetDataManager obtained from getInstance, where
 * each entry is a sheet plus a packed 64-bit cell key, and hands out CellRangeRef handles to them.
 * add registers the top-left cell of a selection. get finds an entry by its position or by a
 * selection, and clear empties the store.
 */
package app.sheet.selection2;

import emo.sheet.data.SheetDataManager;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.spreadsheet.SheetContent;

public class CellRangeList {

    /**
     * Holds parallel arrays of cell keys and sheets, indexed from 0 to getCount()-1.
     */
    private SheetDataManager ranges;

    public CellRangeList() {
        ranges = SheetDataManager.getInstance();
    }

    /**
     * Only a CellSelection is handled, and any other argument returns null.
     */
    public CellRangeRef add(Object range) {
        int count = ranges.getCount();
        if (range instanceof CellSelection) {
            CellSelection cellSelection = (CellSelection) range;
            emo.doors.CellRange cellRange = new emo.doors.CellRange(0, 0, -1, -1);
            cellRange.startRow = cellSelection.getFirstRow();
            cellRange.startColumn = cellSelection.getFirstColumn();
            SheetContent sheet = (SheetContent) cellSelection.getSheet2();
            ranges.addRanges(new emo.doors.CellRange[]{cellRange}, sheet);
            // A rise in the count is how a successful add is detected, so null is returned when
            // the manager did not grow.
            if (ranges.getCount() > count) {
                return new CellRangeRef(ranges, cellSelection);
            }
        }
        return null;
    }

    public int size() {
        return ranges.getCount();
    }

    public void clear() {
        int count = size();
        if (count == 0) {
            return;
        }
        // Every position is listed and removed in one call, so no index shifts partway through the
        // removal.
        int[] indices = new int[count];
        for (int i = 0; i < count; i++) {
            indices[i] = i;
        }
        ranges.removeIndices(indices);
    }

    public CellRangeRef get(Object indexOrRange) {
        if (indexOrRange instanceof Integer) {
            int index = (Integer) indexOrRange;
            if (index >= ranges.getCount()) {
                return null;
            }
            // Unpacks the key: the row comes from the high 32 bits and the column from the low 32
            // bits. For example, key 12884901893 gives row 3 and column 5.
            long[] keys = ranges.getCellKeys();
            SheetModel2 sheet = ranges.getSheets()[index];
            long cell = keys[index];
            return new CellRangeRef(ranges, sheet, (int) (cell >> 32), (int) cell);
        }
        if (indexOrRange instanceof CellSelection) {
            int count = ranges.getCount();
            if (count == 0) {
                return null;
            }
            CellSelection cellSelection = (CellSelection) indexOrRange;
            int row = cellSelection.getFirstRow();
            int column = cellSelection.getFirstColumn();
            SheetModel2 sheet = cellSelection.getSheet2();
            // cell key: row in the high 32 bits, column in the low 32 bits
            long key = ((long) row << 32) | column;
            long[] keys = ranges.getCellKeys();
            SheetModel2[] sheets = ranges.getSheets();
            for (int i = 0; i < count; i++) {
                // Sheets are compared by identity, and on a match the returned ref wraps the
                // caller's selection rather than the stored entry.
                if (keys[i] == key && sheet == sheets[i]) {
                    return new CellRangeRef(ranges, cellSelection);
                }
            }
        }
        return null;
    }

}
