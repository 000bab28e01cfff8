/*
 * Runs on a background thread to merge the signed-in user's cloud files into the local recent-file
 * rows and to rebuild the dialog's table. It first waits for an earlier loader to clear the shared
 * cancelLoad flag, then fetches the cloud list. Next it adds one row per file, sorts the rows,
 * trims them to the recent-file limit and installs a new table model. Between steps it checks
 * cancelLoad and returns early, resetting the flag, so a newer load can take over.
 */
package app.recent;

import game.commonkit.WebOfficeHelper;
import emo.net.SimpleFileinfo;

import app.cloud.account.CloudAccount;

import java.util.ArrayList;
import java.util.List;

class RecentFileLoader implements Runnable {

    /**
     * The list built by RecentFilePanel.loadRecords, already holding one row per local recent
     * file.
     */
    private final ArrayList rows;
    final RecentFilePanel panel;

    RecentFileLoader(RecentFilePanel panel, ArrayList rows) {
        this.panel = panel;
        this.rows = rows;
    }

    public void run() {
        int count = 0;
        int i = 0;
        // give a previous loader up to about 3 seconds to notice the cancel request
        while (panel.dialog.cancelLoad && i < 30) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            i++;
        }
        panel.dialog.cancelLoad = false;
        if (panel.dialog.cancelLoad) {
            panel.dialog.cancelLoad = false;
            return;
        }
        // This fetch can take a while, so cancelLoad is checked again right after it.
        List list = WebOfficeHelper.fetchRootFileList(CloudAccount.getUserProperties());
        if (panel.dialog.cancelLoad) {
            panel.dialog.cancelLoad = false;
            return;
        }
        if (list != null) {
            count = list.size();
        }
        if (0 != count) {
            for (int j = 0; j < count; j++) {
                final SimpleFileinfo info = (SimpleFileinfo) list.get(j);
                // Cloud rows use the same four-column layout as local rows, with the file id in
                // column 3 where local rows hold null.
                rows.add(new Object[]{null, info.getFileName(), info.getModifiedTime(), info.fileId});
            }
        }
        // Rows are sorted first and then cut from the end, so only the first max rows in
        // comparator order are kept; with a limit of 10 and 14 rows, the last 4 are dropped.
        rows.sort(new LoadedRowComparator(this));
        final int max = panel.dialog.fileManager.getOptions().getRecentFileLimit();
        while (rows.size() > max) {
            rows.remove(rows.size() - 1);
        }
        if (rows != null) {
            final Object[][] roundData = new Object[rows.size()][];
            for (int k = 0; k < rows.size(); k++) {
                roundData[k] = (Object[]) rows.get(k);
            }
            if (panel.dialog.cancelLoad) {
                panel.dialog.cancelLoad = false;
                return;
            }
            panel.dialog.tableModel = new RecentFileTableModel(roundData, panel.dialog.columnNames);
        }
        if (panel.dialog.cancelLoad) {
            panel.dialog.cancelLoad = false;
            return;
        }
        // A new table is built from the new model and replaces the panel's previous contents.
        panel.initTable();
        panel.updateUI();
        panel.dialog.cancelLoad = false;
    }

}
