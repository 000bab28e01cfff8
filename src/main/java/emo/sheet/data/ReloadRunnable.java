package emo.sheet.data;

/**
 * Rebuilds the rows of a SheetDataManager's table from its tracked cells, on the event thread
 * after a state change of a watched sheet.
 */
final class ReloadRunnable implements Runnable {

    private final SheetDataManager manager;

    ReloadRunnable(SheetDataManager manager) {
        this.manager = manager;
    }

    public void run() {
        manager.refreshTable();
    }
}
