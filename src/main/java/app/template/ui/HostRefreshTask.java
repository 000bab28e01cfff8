/*
 * Polls the panel's cancelLoad flag every 100 ms, for at most 30 rounds, until it turns false.
 * Then it has the panel call notifyChanged. An interrupt during sleep is printed, and polling goes
 * on.
 */
package app.template.ui;

class HostRefreshTask implements Runnable {
    final CloudDocHomePanel panel;

    HostRefreshTask(CloudDocHomePanel panel) {
        this.panel = panel;
    }

    public void run() {
        int i = 0;
        // 最多等待约3秒，直到取消标记被清除
        while (this.panel.cancelLoad) {
            if (i >= 30) {
                break;
            }
            i++;
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The flag is cleared both before and after notifyChanged, so it is false while that call
        // runs and after the task ends.
        this.panel.cancelLoad = false;
        this.panel.notifyChanged();
        this.panel.cancelLoad = false;
    }
}
