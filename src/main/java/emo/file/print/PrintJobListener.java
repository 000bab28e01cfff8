/*
 * Prints documents by path, one at a time: enqueue hands paths to a single PrintQueueThread, which
 * schedules one PrintJobListener per path on the UI thread. run opens the document, confirms it
 * may be printed and starts printing with itself as the change listener. stateChanged clears path
 * and schedules run again, and the null-path branch then closes the document. Documents that were
 * already open before the job stay open.
 */
package emo.file.print;

import app.dalsavia.AppState;
import app.util.io.DocumentOpenException;
import emo.doors.Document2;
import emo.system.AppContext2;
import emo.system.ComponentHelper;
import emo.system.MessageBox;

import java.io.IOException;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PrintJobListener implements ChangeListener, Runnable {
    Document2 document;
    AppContext2 app;
    String path;
    /**
     * True when the document was open before this job, which keeps closeDocument from closing it.
     */
    private boolean loaded;
    static PrintQueueThread queueThread;

    /**
     * Synchronized so two callers cannot both start a queue thread. With no thread running, a new
     * one starts only outside dialogs and when action 511 is enabled; otherwise the path is
     * dropped. value becomes the thread's close-when-done flag.
     */
    public static synchronized void enqueue(AppContext2 app, String path, boolean value) {
        if (queueThread != null) {
            queueThread.enqueue(path);
        } else if (!ComponentHelper.isInDialog() && app.getActionManager().isEnabled3(511)) {
            queueThread = new PrintQueueThread(app, path, value);
        }
    }

    @Override
    public void run() {
        if (this.path == null) {
            this.closeDocument();
        } else {
            try {
                // a document that is already open must stay open after printing
                this.document = this.app.getFileManager().findDocument(path);
                if (this.document != null) {
                    this.loaded = true;
                }
                this.document = this.app.getFileManager().openDocument(path, 0, 1);
                if (this.document != null && this.checkFile(path)) {
                    this.app.printService.print(true, this);
                } else {
                    this.closeDocument();
                }
            } catch (DocumentOpenException e) {
                this.closeDocument();
            } catch (IOException e) {
                this.closeDocument();
            }
        }
    }

    /**
     * Returns true at once for files AppState lets print directly; otherwise asks the user and
     * goes ahead only when the prompt returns 0.
     */
    private boolean checkFile(String value) {
        if (AppState.canPrintDirectly(value)) {
            return true;
        } else {
            return MessageBox.prompt("c21195") == 0;
        }
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        this.path = null;
        SwingUtilities.invokeLater(this);
    }

    /**
     * Clearing document also ends the queue thread's wait for this job.
     */
    private void closeDocument() {
        if (this.document != null && !this.loaded) {
            this.app.closeDocument(this.document, false, false);
        }

        this.document = null;
    }
}
