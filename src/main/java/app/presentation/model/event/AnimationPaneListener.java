package app.presentation.model.event;

import app.view.layout.event.DropEvent;

import java.util.EventListener;

/**
 * Told of the shape events of a presentation document: the state of its shapes changed, or shapes
 * were dropped onto (added to or removed from) a slide.
 */
public interface AnimationPaneListener extends EventListener {

    /**
     * The state of the shapes that the event carries changed.
     */
    void onStateChanged(DropEvent e);

    /**
     * Shapes were dropped on a slide; the event's type says what happened to them.
     */
    void onDrop(DropEvent e);
}
