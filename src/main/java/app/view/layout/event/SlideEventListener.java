package app.view.layout.event;

import java.util.EventListener;

/**
 * Told of the slide events of a presentation document (a slide added, removed, moved, the current
 * page changed and so on, as the SlideEvent's type says).
 */
public interface SlideEventListener extends EventListener {

    void onSlideEvent(SlideEvent e);
}
