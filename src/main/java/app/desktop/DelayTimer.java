package app.desktop;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * A one-shot delay of the macro editor: a task waits out its delay on a Swing timer, and a
 * pending task can be run at once (flush) when the layout changes under it.
 */
public final class DelayTimer {

    private static Runnable task;

    private static final Timer timer = new Timer(0, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            flush();
        }
    });

    static {
        timer.setRepeats(false);
    }

    private DelayTimer() {
    }

    /**
     * On, a waiting task waits its delay again; off, the waiting task is dropped (the window it was
     * meant for closes, iconifies or maximizes).
     */
    public static void setActive(boolean on) {
        if (on && task != null) {
            timer.restart();
        } else {
            timer.stop();
            task = null;
        }
    }

    /** Whether a task waits to run. */
    public static boolean isPending() {
        return task != null;
    }

    /** Runs the waiting task now, if there is one. */
    public static void flush() {
        timer.stop();
        Runnable r = task;
        task = null;
        if (r != null) {
            r.run();
        }
    }
}
