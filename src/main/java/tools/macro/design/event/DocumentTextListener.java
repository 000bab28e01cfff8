package tools.macro.design.event;

import java.util.EventListener;

/**
 * Hears the text that a macro module receives from a document.
 */
public interface DocumentTextListener extends EventListener {

    void textReceived(DocumentTextEvent event);
}
