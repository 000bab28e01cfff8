/*
 * Calls task.search(false) repeatedly, sleeping task.limit minutes before each call. Any
 * exception, including an interrupt during the sleep, ends the thread.
 */
package app.sheet.selection2;

class AutoSaveThread extends Thread {
    final SearchTask task;

    AutoSaveThread(SearchTask searchTask) {
        super();
        this.task = searchTask;
    }

    @Override
    public void run() {
        while (true) {
            try {
                sleep(this.task.limit * 1000L * 60L);
                this.task.search(false);
            } catch (Exception e) {
                return;
            }
        }
    }
}
