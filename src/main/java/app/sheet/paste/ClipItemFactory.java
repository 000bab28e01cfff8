package app.sheet.paste;

import emo.interfaces.spreadsheet.SheetModel2;

/**
 * The sheet clipboard's shared state and helpers: whether cell edits that arrive from elsewhere
 * (another client's commands) are being applied, during which the paste checks are off, and the
 * size of a block of cells as it is copied as a picture.
 */
public class ClipItemFactory {

    /** Set while edits that arrive from elsewhere are applied. */
    private static boolean busy;

    /** Marks the start (true) and the end (false) of applying edits that arrive from elsewhere. */
    public static void setClipBusy(boolean flag) {
        busy = flag;
    }

    /** Whether the paste and protection checks are off: edits from elsewhere are being applied. */
    public static boolean isDisabled() {
        return busy;
    }

    /** The height, in pixels at the given scale, of rows first..last, hidden rows left out. */
    public static int computeRowsHeight(SheetModel2 sheet, int first, int last, float scale) {
        float total = 0;
        for (int row = first; row <= last; row++) {
            if (!sheet.isRowHidden(row)) {
                total += sheet.getRowHeight(row);
            }
        }
        return Math.round(total * scale);
    }

    /** The width, in pixels at the given scale, of columns first..last, hidden columns left out. */
    public static int computeColumnsWidth(SheetModel2 sheet, int first, int last, float scale) {
        float total = 0;
        for (int col = first; col <= last; col++) {
            if (!sheet.isColumnHidden(col)) {
                total += sheet.getColumnWidthFor(col, 1f);
            }
        }
        return Math.round(total * scale);
    }
}
