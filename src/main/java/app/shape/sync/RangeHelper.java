package app.shape.sync;

import app.sheet.view.SheetView;
import emo.interfaces.spreadsheet.SheetModel2;

import java.awt.Rectangle;

/**
 * Repaints the parts of a sheet's window that show cells or rows whose content, style or size
 * has changed. A sheet that no window shows has nothing to repaint.
 */
public class RangeHelper {

    private RangeHelper() {
    }

    /**
     * Repaints the block of rowCount rows and colCount columns whose top left cell is at row, col.
     */
    public static void repaintRange(int row, int col, int rowCount, int colCount, SheetModel2 sheet) {
        SheetView view = sheet == null ? null : sheet.getSheetView();
        if (view == null || rowCount <= 0 || colCount <= 0) {
            return;
        }
        view.repaintRegion(row, col, row + rowCount - 1, col + colCount - 1);
    }

    /**
     * Repaints rows startRow to endRow after their height or visibility changed. The rows below
     * them move with such a change, so the window is repainted from startRow down to its bottom.
     */
    public static void refreshRows(int startRow, int endRow, SheetModel2 sheet) {
        SheetView view = sheet == null ? null : sheet.getSheetView();
        if (view == null || startRow > endRow) {
            return;
        }
        Rectangle top = view.getCellBounds(startRow, 0);
        Rectangle last = view.getCellBounds(endRow, 0);
        int bottom = Math.max(last.y + last.height, view.getHeight());
        view.repaint(0, top.y, view.getWidth(), bottom - top.y);
    }

    /**
     * Repaints the listed rows after they were shown or hidden, from the first of them down to the
     * bottom of the window; the rows need not be in order.
     */
    public static void updateRows(int[] rows, SheetModel2 sheet) {
        if (rows == null || rows.length == 0) {
            return;
        }
        int first = rows[0];
        int last = rows[0];
        for (int i = 1; i < rows.length; i++) {
            first = Math.min(first, rows[i]);
            last = Math.max(last, rows[i]);
        }
        refreshRows(first, last, sheet);
    }
}
