package app.template.ui;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs on its own thread when the recent panel's cloud list is not cached or a reload is forced:
 * fetches the cloud file list, merges it into the panel's date groups and shows the result
 * (RecentPanel.populateFromFileInfos), so the local items are shown without waiting for the
 * server.
 */
class TextLayout2 implements Runnable {
    final RecentPanel panel;
    private final CopyOnWriteArrayList todayItems;
    private final CopyOnWriteArrayList weekItems;
    private final CopyOnWriteArrayList earlierItems;
    private final boolean force;

    TextLayout2(RecentPanel panel, CopyOnWriteArrayList todayItems, CopyOnWriteArrayList weekItems,
            CopyOnWriteArrayList earlierItems, boolean force) {
        this.panel = panel;
        this.todayItems = todayItems;
        this.weekItems = weekItems;
        this.earlierItems = earlierItems;
        this.force = force;
    }

    public void run() {
        this.panel.populateFromFileInfos(this.todayItems, this.weekItems, this.earlierItems, this.force);
    }
}
