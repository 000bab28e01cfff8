package emo.interfaces.graphics;

import java.util.EventListener;


/**
 * Told when the state of the shapes changes (selection, editing, attributes).
 */
public interface ShapeChangeListener extends EventListener {
	void stateChanged(Object o);
}
