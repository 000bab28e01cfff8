package app.transition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.EventListener;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * Timer run by TimerQueue that delivers ticks on the Swing event thread through TimerTick.
 */
public class ActionTimer implements Serializable {
    boolean queued = false;


    protected EventListenerList listeners = new EventListenerList();

    int initialDelay;

    int delay;

    boolean coalesce = true;

    boolean repeats = true;

    Runnable task = null;


    /**
     * Specifies whether or not we're logging timing events to
     * System.out -- by default this is false.
     *
     */
    static boolean logTimers;

    /**
     * expiration and next are used by TimerQueue to keep its timers in order.
     */
    long expiration;

    ActionTimer next;

    boolean restartPending;

    private String actionCommand;



    public ActionTimer(int delay, ActionListener listener) {
        super();

        this.delay = delay;

        this.initialDelay = delay;

        task = new TimerTick(this);

        if (listener != null) {
            addActionListener(listener);
        }
    }



    public void addActionListener(ActionListener l) {
        listeners.add(ActionListener.class, l);
    }



    public void removeActionListener(ActionListener l) {
        listeners.remove(ActionListener.class, l);
    }



    /**
     * Returns an array of all the <code>ActionListener</code>s added
     * to this ActionTimer with addActionListener().
     *
     * @return all of the <code>ActionListener</code>s added or an empty
     *         array if no listeners have been added
     */
    public ActionListener[] getActionListeners() {
        return (ActionListener[])listeners.getListeners(
                                                 ActionListener.class);
    }



    /**
     * Notify all listeners that have registered interest for
     * notification on this event type.
     *
     * @param e the event of interest
     *
     * @see EventListenerList
     */
    protected void fireActionPerformed(ActionEvent e) {
        // The list holds class and listener pairs, so the loop steps by two, last added first.
        Object[] listeners = this.listeners.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==ActionListener.class) {
                ((ActionListener)listeners[i+1]).actionPerformed(e);
            }
        }
    }



    /**
     * Returns an array of all the objects currently registered
     * as <code><em>Foo</em>Listener</code>s
     * upon this <code>ActionTimer</code>.
     *
     * If no such listeners exist, this method returns an empty array.
     *
     * @param listenerType the type of listeners requested; this parameter
     *          should specify an interface that descends from
     *          <code>java.util.EventListener</code>
     * @return an array of all objects registered as
     *          <code><em>Foo</em>Listener</code>s on this timer,
     *          or an empty array if no such
     *          listeners have been added
     *
     * @see #getActionListeners
     */
    public EventListener[] getListeners(Class listenerType) {
        return listeners.getListeners(listenerType);
    }



    TimerQueue getTimerQueue() {
        return TimerQueue.getInstance();
    }



    /**
     * If <code>flag</code> is <code>true</code>,
     * ringing timers are logged to System.out.
     * The default is <code>false</code>.
     *
     * @param flag a boolean indicating whether or not to log timer events
     */
    public static void setLogTimers(boolean flag) {
        logTimers = flag;
    }



    /**
     * Returns <code>true</code> if log timer events is enabled;
     * otherwise, returns <code>false</code>.
     *
     * @return a boolean indicating whether or not timer events are logged
     *
     * @see #setLogTimers
     */
    public static boolean getLogTimers() {
        return logTimers;
    }



    /**
     * Sets the <code>Timer</code>'s delay, the number of milliseconds
     * between successive action events.  This does not affect the
     * initial delay property, which can be set by the
     * <code>setInitialDelay</code> method.
     *
     * @see #setInitialDelay
     */
    public void setDelay(int delay) {
        // Negative delays are rejected; zero is allowed.
        if (delay<0) throw new IllegalArgumentException("Invalid delay: " +
                                                        delay);
        else this.delay = delay;
    }



    /**
     * Returns the <code>Timer</code>'s delay.
     *
     * @return the <code>Timer</code>'s delay property
     *
     * @see #setDelay
     */
    public int getDelay() {
        return delay;
    }



    /**
     * Sets the <code>Timer</code>'s initial delay, the time
     * to wait after <code>start</code> is called before
     * the timer fires the first event.
     *
     * @param initialDelay initial delay in milliseconds
     * @see #getInitialDelay
     */
    public void setInitialDelay(int initialDelay) {
        if (initialDelay<0) {
            throw new IllegalArgumentException("Invalid initial delay: " +
                                               initialDelay);
        } else this.initialDelay = initialDelay;
    }



    /**
     * Returns the <code>Timer</code>'s initial delay.
     *
     * @return the <code>Timer</code>'s initial delay property
     *
     * @see #setInitialDelay
     */
    public int getInitialDelay() {
        return initialDelay;
    }



    /**
     * Sets whether the <code>Timer</code> coalesces multiple pending action events.
     *
     * @param flag specify <code>false</code> to turn off event coalescing
     */
    public void setCoalesce(boolean flag) {
        coalesce = flag;
    }



    /**
     * Returns <code>true</code> (the default) if the <code>Timer</code> coalesces
     * multiple pending action events.
     *
     * @return true if the Timer will coalesce multiple pending action events
     *
     * @see #setCoalesce
     */
    public boolean isCoalesce() {
        return coalesce;
    }



    /**
     * Sets whether the <code>Timer</code> repeats. Switching it on
     * marks the timer as not queued.
     *
     * @param flag specify <code>false</code> for a timer that does not repeat
     */
    public void setRepeats(boolean flag) {
        boolean old = repeats;
        repeats = flag;
        // Turning repeats on clears queued so the next expiry posts a tick even if one was
        // pending.
        if (!old && repeats) {
            markUnqueued();
        }
    }



    /**
     * Returns <code>true</code> (the default)
     * if the <code>Timer</code> repeats.
     *
     * @return true if the <code>Timer</code> repeats
     *
     * @see #setRepeats
     */
    public boolean isRepeats() {
        return repeats;
    }



    /**
     * Sets the string to be used as the command for the action event.
     * The default is <code>null</code>.
     *
     * @param command the String that identifies the generated event
     * @see #getActionCommand
     */
    public void setActionCommand(String command) {
        actionCommand = command;
    }



    /**
     * Gets the string to be used as the command for the action event.
     * The default is <code>null</code>.
     *
     * @return  the String that identifies the generated event
     *
     * @see #setActionCommand
     */
    public String getActionCommand() {
        return actionCommand;
    }



    /**
     * Starts the <code>Timer</code>; it is scheduled to fire
     * after its initial delay.
     *
     * @see #stop
     */
    public void start() {
        // A start while already scheduled hands TimerQueue a new expiry time.
        getTimerQueue().schedule(this,
                           System.currentTimeMillis()+getInitialDelay());
    }



    /**
     * Returns <code>true</code> if the <code>Timer</code> is running.
     *
     * @return <code>true</code> if the timer queue holds this timer;
     *          otherwise <code>false</code>
     * @see #start
     */
    public boolean isRunning() {
        return getTimerQueue().contains(this);

    }



    /**
     * Stops the <code>Timer</code>,
     * causing it to stop sending action events
     * to its listeners.
     *
     * @see #start
     */
    public void stop() {
        // Clears queued after cancelling so a tick already posted to the event thread does
        // nothing.
        getTimerQueue().cancel(this);
        markUnqueued();
    }



    /**
     * Restarts the <code>Timer</code>,
     * canceling any pending firings and causing
     * it to fire with its initial delay.
     *
     * @see #start
     */
    public void restart() {
        stop();
        start();
    }



    /**
     * Marks the Timer as not being in the queue.
     */
    synchronized void markUnqueued() {
        queued = false;
    }



    /**
     * Marks the timer as queued and posts its task to the event thread,
     * unless it is already queued and repeating.
     */
    synchronized void enqueue() {
        // A repeating timer with a tick already pending posts no second one, which merges missed
        // ticks; a one-shot timer always posts.
        if (!queued || !repeats) {
            this.queued = true;
            SwingUtilities.invokeLater(task);
        }
    }
}
