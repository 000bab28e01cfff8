package emo.ebeans.mt;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * A touch gesture at a point of a component. Its id is one of the gesture ids (GESTURE_DRAGGED,
 * GESTURE_PRESSED, GESTURE_RELEASED), which the receivers turn into the mouse events of the same
 * kind; it can also carry a plain mouse event id, for a gesture replayed as a mouse event.
 */
public class GestureEvent extends MouseEvent {

	private static final long serialVersionUID = 1L;

	/** The finger moves while down. */
	public static final int GESTURE_DRAGGED = 4098;
	/** The finger comes down. */
	public static final int GESTURE_PRESSED = 4099;
	/** The finger goes up. */
	public static final int GESTURE_RELEASED = 4100;

	/** How far the finger has moved, across and down, since it came down. */
	private final int panDistanceX;
	private final int panDistanceY;

	public GestureEvent(Component source, int id, long when, int modifiers, int x, int y, int clickCount,
			boolean popupTrigger) {
		this(source, id, when, modifiers, x, y, clickCount, popupTrigger, 0, 0);
	}

	/** A gesture whose finger has moved by panX, panY since it came down. */
	public GestureEvent(Component source, int id, long when, int modifiers, int x, int y, int clickCount,
			boolean popupTrigger, int panX, int panY) {
		super(source, id, when, modifiers, x, y, clickCount, popupTrigger);
		panDistanceX = panX;
		panDistanceY = panY;
	}

	/** The distance moved across since the finger came down (negative to the left). */
	public int getPanDistanceX() {
		return panDistanceX;
	}

	/** The distance moved down since the finger came down (negative upwards). */
	public int getPanDistanceY() {
		return panDistanceY;
	}
}
