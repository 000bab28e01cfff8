package app.beans.event;

import java.util.EventListener;

/**
 * Hears the events of a document that its macros answer (activate, close, print, save, open ...).
 */
public interface BeanListener extends EventListener {

    /**
     * @return false when the event was not handled
     */
    boolean handleEvent(BeanEvent event);
}
