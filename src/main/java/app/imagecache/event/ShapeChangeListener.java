package app.imagecache.event;

import java.util.EventListener;

import app.view.layout.event.DropEvent;

/**
 * Told when shapes of a presentation's page are added (200), removed (201) or otherwise changed;
 * the document hands each such event to its registered listeners.
 */
public interface ShapeChangeListener extends EventListener {
	void shapeChanged(DropEvent event);
}
