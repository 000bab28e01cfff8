/*
 * Polls the owning dialog every 100 ms until its print job reports busy. It then turns on the
 * preview's page cache, repaints it, refreshes the page info and interrupts itself, so the next
 * sleep throws and the loop returns.
 */
package g.a9.d.print;

// Waits until the print job is ready, then repaints the preview once.
class RepaintTask implements Runnable {
    final PrintSettingsDialog owner;

    RepaintTask(PrintSettingsDialog owner) {
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public void run() {
        while (true) {
            try {
                if (this.owner.printJob.isBusy()) {
                    this.owner.previewPanel.setCacheEnabled(true);
                    this.owner.previewPanel.repaint();
                    this.owner.updatePageInfo(this.owner.printParams.getPageInfo());
                    Thread.currentThread().interrupt();
                }
                Thread.currentThread();
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
