package app.document.event;

import java.util.EventListener;

/**
 * Hears the changes of a document. A listener that answers false vetoes the change (a close or a
 * save, say), and the listeners after it are not asked.
 */
public interface DocumentListener extends EventListener {

    boolean handleEvent(DocumentEvent event);
}
