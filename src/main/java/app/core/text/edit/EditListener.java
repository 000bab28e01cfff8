package app.core.text.edit;

import app.doc.model.TextEvent;

/**
 * Follows the edits of a text document: told when an edit starts, updates and ends, and of the
 * events forwarded to it; it can be made active, reset, told to take all, and closed.
 */
public interface EditListener {

    void onEditStart(TextEvent ev);

    void onEditUpdate(TextEvent ev);

    void onEditEnd(TextEvent ev);

    void onActiveChanged(boolean b);

    void selectAll();

    void reset();

    boolean isAccepting();

    void onClose();

    void forwardEvent(TextEvent ev);

    void setActive(boolean b);

    boolean isActive();
}
