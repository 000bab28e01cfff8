/*
 * Background thread that hands queued document paths one by one to PrintJobListener jobs on the UI
 * thread, waits for each job to release its document, and can exit the application once the queue
 * is empty.
 */
package emo.file.print;

import emo.system.AppContext2;

import java.util.Vector;

class PrintQueueThread extends Thread {
    private AppContext2 app;
    private boolean closeWhenDone;
    /**
     * A Vector, so enqueue can add paths from other threads while run removes them.
     */
    private Vector queue;

    public PrintQueueThread(AppContext2 app, String value1, boolean value2) {
        this.app = app;
        this.closeWhenDone = value2;
        this.queue = new Vector();
        this.queue.add(value1);
        // The thread starts as soon as it is built, with the first path already queued.
        this.start();
    }

    public void enqueue(String value) {
        this.queue.add(value);
    }

    @Override
    public void run() {
        while (this.queue.size() > 0) {
            String path = (String) this.queue.remove(0);
            PrintJobListener job = new PrintJobListener();
            job.app = this.app;
            job.path = path;
            AppContext2.invokeLater(job);
            // wait while the job still holds its document
            while (job.document != null) {
                try {
                    sleep(1000);
                } catch (Throwable ignored) {
                }
            }
        }
        // Clearing the static reference lets the next enqueue call start a new thread.
        PrintJobListener.queueThread = null;
        if (this.closeWhenDone) {
            this.app.prepareExit();
            this.app.exit();
        }
    }
}
