/*
 * Same pattern as DelayedRepaintScheduler but for a PageRenderer: a non-negative index queues a
 * RepaintTask on the Swing event thread.
 */
package app.transition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class RepaintScheduler implements ActionListener {
    int index;
    final PageRenderer view;

    public RepaintScheduler(PageRenderer view, int index) {
        this.view = view;
        this.index = index;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (this.index >= 0) {
            SwingUtilities.invokeLater(new RepaintTask(this));
        }

    }

}
