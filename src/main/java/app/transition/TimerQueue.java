package app.transition;

/**
 * The queue that runs the ActionTimers: one daemon thread waits for the earliest expiry, posts
 * that timer's tick (ActionTimer.enqueue) and, for a repeating timer, schedules it again after its
 * delay. The timers are kept in a list ordered by expiration, linked through ActionTimer.next.
 */
class TimerQueue implements Runnable {

    private static TimerQueue instance;

    private ActionTimer first;
    private Thread thread;

    private TimerQueue() {
    }

    /** The one queue, with its thread started on first use. */
    static synchronized TimerQueue getInstance() {
        if (instance == null) {
            instance = new TimerQueue();
        }
        return instance;
    }

    /** Puts timer in the queue to expire at expiration (ms); a timer already queued is moved. */
    synchronized void schedule(ActionTimer timer, long expiration) {
        remove(timer);
        timer.expiration = expiration;
        ActionTimer previous = null;
        ActionTimer t = first;
        while (t != null && t.expiration <= expiration) {
            previous = t;
            t = t.next;
        }
        timer.next = t;
        if (previous == null) {
            first = timer;
        } else {
            previous.next = timer;
        }
        if (thread == null) {
            thread = new Thread(this, "ActionTimerQueue");
            thread.setDaemon(true);
            thread.start();
        }
        notifyAll();
    }

    /** Takes timer out of the queue. */
    synchronized void cancel(ActionTimer timer) {
        remove(timer);
        notifyAll();
    }

    synchronized boolean contains(ActionTimer timer) {
        for (ActionTimer t = first; t != null; t = t.next) {
            if (t == timer) {
                return true;
            }
        }
        return false;
    }

    private void remove(ActionTimer timer) {
        ActionTimer previous = null;
        for (ActionTimer t = first; t != null; previous = t, t = t.next) {
            if (t == timer) {
                if (previous == null) {
                    first = t.next;
                } else {
                    previous.next = t.next;
                }
                break;
            }
        }
        timer.next = null;
    }

    public synchronized void run() {
        try {
            while (true) {
                if (first == null) {
                    wait();
                    continue;
                }
                long wait = first.expiration - System.currentTimeMillis();
                if (wait > 0) {
                    wait(wait);
                    continue;
                }
                ActionTimer timer = first;
                remove(timer);
                timer.enqueue();
                if (timer.repeats) {
                    schedule(timer, System.currentTimeMillis() + Math.max(1, timer.delay));
                }
            }
        } catch (InterruptedException e) {
            thread = null;
        }
    }
}
