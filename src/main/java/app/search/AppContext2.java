/*
 * Keeps a single shared find/replace dialog in the static window field and routes every open
 * request through it, so later calls reuse it rather than build a new one. The three open methods
 * ask FindReplaceDialog2.showDialog for a dialog only while none exists; otherwise they switch its
 * tabbed pane to tab 0, 1 or 2. The first two open methods first give
 * DoorStateCache.reportPointOpening the active cell when the view's instant bar is open, and stop
 * if it returns true. Other callers refresh the dialog's locate list or close it while the sheet
 * is being edited.
 */
package app.search;

import java.awt.Frame;
import java.util.Vector;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import app.sheet.edit2.DoorStateCache;
import app.sheet.view.SheetView;

public class AppContext2 {
    public static FindReplaceDialog2 window;

    /**
     * True only for a vector holding exactly one range that covers a single cell, because size <=
     * 1 together with size != 0 means size == 1; null and empty vectors give false.
     */
    public static boolean isSingleCellSelection(Vector cells) {
        int size;
        if (cells != null && (size = cells.size()) <= 1 && size != 0) {
            return AppContext2.isSingleCell((CellRange) cells.get(0));
        }
        return false;
    }

    /**
     * Both corners must match, e.g. rows 3..3 and columns 5..5 give true, while rows 3..4 give
     * false.
     */
    public static boolean isSingleCell(CellRange range) {
        if (range.getStartRow() == range.getEndRow() && range.getStartCol() == range.getEndCol()) {
            return true;
        }
        return false;
    }

    public static void openFirstTab(Frame owner, SheetView sheetView) {
        SheetModel2 sheet = sheetView.getEditTarget();
        int row = sheet.getActiveRow();
        int col = sheet.getActiveColumn();
        if (sheetView.hasInstantBarOpen() && DoorStateCache.reportPointOpening(sheet, row, col)) {
            return;
        }
        // An existing dialog is reused and brought to the front; openSecondTab only switches the
        // tab and does not call toFront.
        if (window != null) {
            window.tabbedPane.setSelectedIndex(0);
            window.toFront();
        } else {
            // showDialog may return null, in which case window stays null and the next call tries
            // to create the dialog again.
            window = FindReplaceDialog2.showDialog(owner, sheetView, 0, null);
            if (window != null) {
                window.show();
            }
        }
    }

    public static void openSecondTab(Frame owner, SheetView sheetView) {
        SheetModel2 sheet = sheetView.getEditTarget();
        int row = sheet.getActiveRow();
        int col = sheet.getActiveColumn();
        if (sheetView.hasInstantBarOpen() && DoorStateCache.reportPointOpening(sheet, row, col)) {
            return;
        }
        if (window != null) {
            window.tabbedPane.setSelectedIndex(1);
        } else {
            window = FindReplaceDialog2.showDialog(owner, sheetView, 1, null);
            if (window != null) {
                window.show();
            }
        }
    }

    public static void openThirdTab(Frame owner, SheetView sheetView) {
        if (window != null) {
            window.tabbedPane.setSelectedIndex(2);
            window.toFront();
        } else {
            window = FindReplaceDialog2.showDialog(owner, sheetView, 2, null);
            if (window != null) {
                window.show();
            }
        }
    }

    public static void openThirdTabWithItems(Frame owner, SheetView sheetView, String[] items) {
        if (window != null) {
            window.tabbedPane.setSelectedIndex(2);
            window.toFront();
            window.controller.setLocateItems(items);
        } else {
            window = FindReplaceDialog2.showDialog(owner, sheetView, 2, null);
            if (window != null) {
                // The items are set before show, so the new dialog already holds them when it
                // appears.
                window.controller.setLocateItems(items);
                window.show();
            }
        }
    }

    public static void refreshWindow() {
        if (window != null) {
            window.refreshLocateList();
        }
    }

    public static void updateWindow(SheetView sheetView) {
        if (sheetView == null || window == null) {
            return;
        }
        SheetModel2 sheet = sheetView.getEditTarget();
        // The dialog is closed only when the edit target exists and its sheet reports editing; a
        // null edit target leaves it open.
        if (sheet != null && sheet.getSheet().isEditing()) {
            window.closeDialog();
        }
    }

    public static FindReplaceDialog2 getWindow() {
        return window;
    }
}
