package emo.sheet.data;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;

/**
 * Moves the tracked cells of a SheetDataManager after rows, columns or cells of the given sheets
 * were inserted, removed or moved, and refreshes its table. It runs on the event thread after
 * the change that queued it.
 */
final class RefreshRunnable implements Runnable {

    private final SheetDataManager manager;
    private final int type;
    private final SheetModel2[] toSheets;
    private final CellRange[] toRanges;
    private final SheetModel2[] fromSheets;
    private final CellRange[] fromRanges;

    RefreshRunnable(SheetDataManager manager, int type, SheetModel2[] toSheets, CellRange[] toRanges,
            SheetModel2[] fromSheets, CellRange[] fromRanges) {
        this.manager = manager;
        this.type = type;
        this.toSheets = toSheets;
        this.toRanges = toRanges;
        this.fromSheets = fromSheets;
        this.fromRanges = fromRanges;
    }

    public void run() {
        manager.adjustCells(type, fromSheets, fromRanges, toSheets, toRanges);
    }
}
