/*
 * Runnable that an ActionTimer posts to the Swing event thread. When run, it logs if timer logging
 * is on, then fires the timer's action event only while the timer is still marked queued.
 */
package app.transition;

import java.awt.event.ActionEvent;
import java.io.Serializable;

/*
 * Fires the action event of an ActionTimer on the event thread.
 */
class TimerTick implements Runnable, Serializable {

    final ActionTimer timer;

    ActionTimer getTimer() {
        return timer;
    }


    TimerTick(ActionTimer timer) {
        this.timer = timer;
    }


    public void run() {
        if (ActionTimer.logTimers) {
            System.out.println("Timer ringing: " + timer);
        }
        if (timer.queued) {
            timer.fireActionPerformed(new ActionEvent(timer, 0,
                                                      timer.getActionCommand(),
                                                      System.currentTimeMillis(),
                                                      0));


            // Clearing queued lets enqueue post the next tick for a repeating timer.
            if (timer.repeats) {
                timer.markUnqueued();
            }
        }
    }

}
