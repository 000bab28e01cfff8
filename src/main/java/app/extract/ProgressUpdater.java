/*
 * Swing timer listener that copies a TextExtractor's progress into a ProgressMonitor. Once the
 * user cancels or extraction is done, it closes the monitor, cancels the extractor, beeps and
 * stops its own timer.
 */
package app.extract;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ProgressMonitor;
import javax.swing.Timer;

public class ProgressUpdater implements ActionListener {


    private TextExtractor extractor;
    private ProgressMonitor monitor;
    private Timer timer;

    ProgressUpdater(TextExtractor extractor, ProgressMonitor monitor) {
        this.extractor = extractor;
        this.monitor = monitor;
    }

    void setTimer(Timer timer) {
        this.timer = timer;
    }

    public void actionPerformed(ActionEvent e) {
        monitor.setProgress(extractor.getCurrentPage());
        // A null note is skipped, so the note last shown stays on screen.
        String note = extractor.getProgressNote();
        if (note != null) {
            monitor.setNote(note);
        }
        if (monitor.isCanceled() || extractor.isDone()) {
            monitor.close();
            extractor.cancel();
            Toolkit.getDefaultToolkit().beep();
            timer.stop();
        }
    }


}
