package g.a9.a.menu;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.Timer;

import app.editor.input.DocumentPane;

/**
 * Repeats a mouse event while the mouse is held outside the visible area of a
 * component. One shared timer re-dispatches the last event to the component
 * until the mouse returns or the repeating is released.
 */
public class ClickRepeater implements ActionListener {

    /**
     * All state is static and shared, so only one component repeats at a time; start stops the
     * previous target first.
     */
    private static ClickRepeater INSTANCE = new ClickRepeater();
    //The timer that fires the repeated mouse events
    private static Timer timer;
    /**
     * Held in screen coordinates so the repeat stays correct if the target moves before the timer
     * fires.
     */
    private static MouseEvent lastEvent;
    private static JComponent target;

    public static void release(JComponent component) {

        INSTANCE.stop(component);

    }

    public static boolean isRepeating(JComponent component) {

        return INSTANCE.isTimerFor(component);

    }

    public static void handleMouse(MouseEvent event) {

        INSTANCE.dispatch(event);

    }

    ClickRepeater() {
    }

    /**
     * Converts the event to screen coordinates: a press at (5, 300) in a component at screen (100,
     * 50) is stored as (105, 350).
     */
    private void start(JComponent component, MouseEvent event) {

        Point loc = component.getLocationOnScreen();
        if (target != component) {
          stop(target);
        }
        target = component;
        //Keep the event in screen coordinates.
        lastEvent = new MouseEvent(target, event.getID(), event.getWhen(), 
                                   event.getModifiers(),
                                   event.getX() + loc.x, //X
                                   event.getY() + loc.y, //Y
                                   event.getClickCount(), event.isPopupTrigger());
        // The timer fires every 30 ms; it is made lazily because stop discards it.
        if (timer == null) {
            timer = new Timer(30, this);
        }
        if (!timer.isRunning()) {
            timer.start();
        }

    }

    /**
     * Does nothing unless the given component is the current target, so a stale release cannot
     * stop another component's repeating.
     */
    private void stop(JComponent component) {

        if (target == component) {
            if (timer != null) {
                timer.stop();
            }
            timer = null;
            lastEvent = null;
            target = null;
        }

    }

    private boolean isTimerFor(JComponent component) {

        if (component == target && timer != null && timer.isRunning()) {
            return true;
        }
        return false;

    }

    /**
     * Every mouse event passes through here. Inside the visible rectangle repeating stops; outside
     * it starts or refreshes the stored event.
     */
    private void dispatch(MouseEvent event) {

        //If the mouse is back on the component stop dispatching
        JComponent component = (JComponent)event.getComponent();

        boolean contains = component.getVisibleRect().contains(event.getX(), event.getY());

        if (contains) {
            stop(component);
        } else {
            start(component, event);
        }
    }

    /**
     * Stops itself once the target is gone or hidden, so the timer cannot outlive its component.
     */
    public void actionPerformed(ActionEvent event) {

        if (target == null || !target.isShowing() || lastEvent == null) {
            stop(target);//Make sure to stop the timer totally
            return;
        }

        //Turn from simple screen coordinates back into relative coordinates of the component.
        Point loc = target.getLocationOnScreen();

        // Reverses the conversion in start with the target's current screen location, giving
        // component-relative coordinates again.
        MouseEvent event2 = new MouseEvent(target, 
                                           lastEvent.getID(), 
                                           lastEvent.getWhen(), 
                                           lastEvent.getModifiers(), 
                                           lastEvent.getX() - loc.x, //X
                                           lastEvent.getY() - loc.y,//Y
                                           lastEvent.getClickCount(), 
                                           lastEvent.isPopupTrigger());
        //Hand the event back to the component.
        DocumentPane instance = (DocumentPane)target;

        // The target must be a DocumentPane, or the cast throws ClassCastException.
        instance.processMouseEvent(event2);

    }

}
