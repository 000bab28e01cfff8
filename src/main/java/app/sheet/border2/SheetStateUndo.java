/*
 * Saves and restores the SheetNumber row records of rows startRow to endRow. Undo and redo both
 * call apply, which writes the saved rows and clears rows past them up to endRow. apply keeps the
 * rows it replaced for the next call, then for each set flag resets the matching cached fields of
 * the sheet content and marks the sheet dirty. The updating field is true while this runs.
 */
package app.sheet.border2;

import sheet.edit.Command;
import app.shape.sync.RangeHelper;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetNumber;
import emo.spreadsheet.SheetContent;

public class SheetStateUndo extends Command {

    public static final byte FLAG_CONTENT = 0x1;
    public static final byte FLAG_STYLE = 0x2;
    public static final byte FLAG_LAYOUT = 0x4;
    public static final byte FLAG_BORDER = 0x8;
    public static final byte FLAG_SIZE = 0x10;
    private SheetModel2 sheet;
    private int startRow;
    private int endRow;
    private byte flags;
    private SheetNumber[] datas;

    public SheetStateUndo(SheetModel2 sheet, int startRow, int endRow) {
        // With flags 0 only the rows are swapped, and no cache is reset or marked dirty.
        this(sheet, startRow, endRow, (byte) 0);
    }

    public SheetStateUndo(SheetModel2 sheet, int startRow, int endRow, byte flags) {
        this.sheet = sheet;
        this.startRow = startRow;
        this.endRow = endRow;
        this.flags = flags;
        datas = getSheetNumbers();
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        apply();

        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        apply();

        return true;
    }

    private void apply() {
        ((SheetContent) sheet).updating = true;
        // Read before writing so that the next call can restore the rows as they are now.
        SheetNumber[] curDatas = getSheetNumbers();
        int length = datas != null ? datas.length : 0;
        for (int i = 0; i < length; i++) {
            // Null entries inside the saved array set that row to null.
            sheet.setRowNumber(startRow + i, datas[i]);
        }
        // For example, startRow=10 with 3 saved rows gives curEndRow=12, so rows 13 through
        // min(endRow, rowCount-1) are cleared. With no saved rows, curEndRow is startRow-1 and the
        // whole range is cleared.
        int curEndRow = startRow + length - 1;
        // clear rows past the restored block
        int lastRow = Math.min(endRow, sheet.getRowCount() - 1);
        for (int i = lastRow; i > curEndRow; i--) {
            sheet.setRowNumber(i, null);
        }
        datas = curDatas;

        if ((flags & FLAG_CONTENT) != 0) {
            ((SheetContent) sheet).rowScanState = 0;
            ((SheetContent) sheet).cachedRowCount = 0;
            ((SheetContent) sheet).cachedHeight = -1;
            sheet.markDirty(16L);
        }
        if ((flags & FLAG_STYLE) != 0) {
            ((SheetContent) sheet).colScanState = 0;
            ((SheetContent) sheet).cachedColCount = 0;
            ((SheetContent) sheet).cachedCol = -1;
            sheet.markDirty(32L);
        }
        if ((flags & FLAG_LAYOUT) != 0) {
            ((SheetContent) sheet).cachedHeight = -1;
            RangeHelper.refreshRows(startRow, endRow, sheet);
            sheet.markDirty(4L);
        }
        if ((flags & FLAG_BORDER) != 0) {
            ((SheetContent) sheet).cachedCol = -1;
            sheet.markDirty(8L);
        }
        ((SheetContent) sheet).updating = false;
    }

    /**
     * Scans down from min(endRow, usedRowCount-1) to startRow. The array is sized by the highest
     * non-null row, so empty rows at the end are not counted. For example, with rows 11 and 12 set
     * and 13 empty, the length is 3 and entry 0 (row 10) may be null. If no row is set, the result
     * is null.
     */
    private SheetNumber[] getSheetNumbers() {
        SheetNumber[] result = null;

        int lastRow = sheet.getUsedRowCount() - 1;
        lastRow = Math.min(endRow, lastRow);
        SheetNumber datas;
        for (int i = lastRow; i >= startRow; i--) {
            datas = sheet.getRowNumber(i);
            if (datas != null) {
                if (result == null) {
                    result = new SheetNumber[i - startRow + 1];
                }
                result[i - startRow] = datas;
            }
        }

        return result;
    }

    @Override
    public void dispose() {
        super.dispose();
        sheet = null;
    }
}
