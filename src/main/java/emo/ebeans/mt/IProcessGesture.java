package emo.ebeans.mt;

/**
 * A component that takes touch gestures: the gesture dispatcher asks it whether it takes a
 * gesture of an id, and then hands it the gesture.
 */
public interface IProcessGesture {

	/**
	 * Handles the gesture, usually by replaying it as the mouse event of the same kind.
	 */
	void processGestureEvent(GestureEvent event);

	/**
	 * Whether the component takes gestures of the id (one of the GestureEvent ids).
	 */
	boolean canProcessGestureEvent(int id);
}
