package app.api.editor.handler;

import app.doc.model.TextEvent;

/**
 * Listens to the edits of a text document: the insert, remove and change events, and the events
 * dispatched to it; it can be made active and enabled, cleared, told to refresh the whole
 * document, and finished.
 */
public interface EditListener {

    void insertUpdate(TextEvent e);

    void removeUpdate(TextEvent e);

    void changedUpdate(TextEvent e);

    void setActive(boolean active);

    void refreshAll();

    void clear();

    boolean isActive();

    void finish();

    void eventDispatched(TextEvent e);

    void setEnabled(boolean enable);

    boolean isEnabled();
}
