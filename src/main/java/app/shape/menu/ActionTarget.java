package app.shape.menu;

import emo.ebeans.data.Methods;

import java.awt.Frame;
import java.awt.Rectangle;

/**
 * Base of the method managers whose window commands run later on the event thread: they put the
 * main frame into a window state (normal, maximized, iconified) and refresh its views.
 */
public abstract class ActionTarget extends Methods {

    /** The frame's bounds from when it last left the normal state; a return to normal restores them. */
    private Rectangle normalBounds;

    /**
     * Puts the main frame into the given extended state ({@link Frame#NORMAL},
     * {@link Frame#MAXIMIZED_BOTH}, ...).
     */
    public void applyFrameState(int state) {
        Frame frame = mainControl != null ? mainControl.getFrame() : null;
        if (frame == null) {
            return;
        }
        mainControl.setFrameState(frame, boundsFor(frame, state), state, 0);
    }

    /**
     * Puts the main frame into the given extended state, then lays its content out again and
     * repaints it for the new size.
     */
    public void applyFrameLayout(int state) {
        Frame frame = mainControl != null ? mainControl.getFrame() : null;
        if (frame == null) {
            return;
        }
        mainControl.applyLayout(frame, boundsFor(frame, state), state, 0);
    }

    /**
     * The bounds to set along with the state: the kept normal bounds when the frame returns to the
     * normal state, else none (the frame's own); a frame leaving the normal state keeps its bounds.
     */
    private Rectangle boundsFor(Frame frame, int state) {
        if (state == Frame.NORMAL) {
            Rectangle bounds = normalBounds;
            normalBounds = null;
            return bounds;
        }
        if (frame.getExtendedState() == Frame.NORMAL) {
            normalBounds = frame.getBounds();
        }
        return null;
    }

    /**
     * Refreshes the views of the main frame and repaints it.
     */
    public void refreshView() {
        if (mainControl != null) {
            mainControl.refresh();
        }
    }
}
