package emo.interfaces.graphics;


/**
 * Told when the state of the shapes changes (selection, editing, attributes).
 */
public interface ShapeChangeListener {
	void stateChanged(Object o);
}
