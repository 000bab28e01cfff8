/*
 * On each action event with a non-negative delay, queues a DelayedRepaintTask on the Swing event
 * thread, which moves the frame's controller to that step.
 */
package app.transition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class DelayedRepaintScheduler implements ActionListener {
    int delay;
    final SlideShowFrame view;

    public DelayedRepaintScheduler(SlideShowFrame view, int delay) {
        this.view = view;
        this.delay = delay;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // A negative delay means there is no step to go to, so the event is ignored.
        if (this.delay >= 0) {
            SwingUtilities.invokeLater(new DelayedRepaintTask(this));
        }

    }

}
