/*
 * Abstract base that bundles the AWT key, mouse, mouse-motion, mouse-wheel and focus listener
 * interfaces into one type, with a reset hook for subclasses.
 */
package app.transition;

import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

public abstract class HostView implements KeyListener, MouseListener,
                                                      MouseMotionListener, MouseWheelListener, FocusListener{
    public abstract void reset();
}
