package app.view.layout.event;

import java.util.EventListener;

/**
 * Told of the events of a presentation document (slides added, removed, moved, the current page
 * changed and so on). The document hands each event to handleEvent; a listener implements
 * onSlideEvent, and the other names lead there.
 */
public interface AnimationPaneListener extends EventListener {

    void onSlideEvent(SlideEvent event);
}
