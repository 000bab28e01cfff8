/*
 * On a double-click in the watch table, jumps the spreadsheet to that row's watched cell and
 * brings the watch window next to it with the row selected.
 */
package app.search;

import app.sheet.view.SheetView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 监视条目事件
 */
class WatchRowClickListener extends MouseAdapter {
    final ColumnTable table;

    private final SortDialog window;

    WatchRowClickListener(ColumnTable t, SortDialog swd) {
        table = t;
        window = swd;
    }

    /**
     * If the mouse is double-clicked on a row
     * Then get the range of this row and move the view
     *
     * @param e the mouse event
     */
    public void mouseClicked(MouseEvent e) {

        if (e.getClickCount() != 2)
            return;
        int index = table.rowAtPoint(e.getPoint());
        index = table.convertRowIndexToModel(index);
        // Keys and sheets are both read at the same model row index, which is bounds-checked
        // against the keys below.
        long ranges[] = window.getWatchManager().getCellKeys();
        SheetModel2 se[] = window.getWatchManager().getSheets();

        if (index >= 0 && index < ranges.length) {
            SheetModel2 se1 = se[index];
            if (se1.isDisposed()) {
                return;
            }
            long hc = ranges[index];
            // Each key packs the column in its high 32 bits and the row in its low 32; e.g. (3L <<
            // 32) | 7 gives column 3, row 7, which is then selected as a 1 by 1 range.
            int col = (int) (hc >> 32);
            int row = (int) hc;
            AppContext2 aContext1 = window.getApp();
            CellNavigator.selectCells(aContext1, se1.getSheet().getBookIndex(), se1.getIndex(), col, row, 1, 1);
            window.moveNear((SheetView) window.getApp().getActiveView());
            window.getWatchTable().changeSelection(index, 0, false, false);
            window.show();
        }
    }

}
