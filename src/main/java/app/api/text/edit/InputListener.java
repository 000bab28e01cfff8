package app.api.text.edit;

import java.awt.event.KeyEvent;

/**
 * Handles the key events of a text editor: answers whether it took the event.
 */
public interface InputListener {

    boolean handleKeyEvent(KeyEvent event, Object target);
}
