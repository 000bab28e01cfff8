/*
 * Holds a panel, a button array and a detail flag fixed at construction; each run passes those
 * same values to refreshRecentFiles on the panel.
 */
package emo.system;

import emo.ebeans.taskpane.ETPPathButton;

/** Runnable that refreshes the host panel's recent-file buttons. */
class RefreshTask implements Runnable {
    private final ETPPathButton[] buttons;
    private final boolean detailed;
    final RecentFilesPanel2 host;

    RefreshTask(RecentFilesPanel2 host, ETPPathButton[] buttons, boolean detailed) {
        this.host = host;
        this.buttons = buttons;
        this.detailed = detailed;
    }

    @Override
    public void run() {
        host.refreshRecentFiles(buttons, detailed);
    }
}
