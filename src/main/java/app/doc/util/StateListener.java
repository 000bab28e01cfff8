/*
 * Listener interface with enter, exit, change and reset callbacks, each receiving a TextEvent.
 */
package app.doc.util;

import app.doc.model.TextEvent;

import java.util.EventListener;

public interface StateListener extends EventListener {
    void onStateEnter(TextEvent event);

    void onStateExit(TextEvent event);

    void onStateChange(TextEvent event);

    void onStateReset(TextEvent event);
}
