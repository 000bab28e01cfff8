package doc.api.text.control;

import app.doc.model.TextEvent;

/**
 * Follows the edits of a text document: told of inserts, deletes, replacements and attribute
 * changes; it can be made active, reset, told that things changed and that editing ends, and keeps a
 * flag.
 */
public interface EditListener {

    void onInsert(TextEvent event);

    void onDelete(TextEvent event);

    void onReplace(TextEvent event);

    void setActive(boolean value);

    void notifyChanged();

    void reset();

    boolean isVisible();

    void onEnd();

    void onAttribute(TextEvent event);

    void setFlag(boolean emptyFlag);

    boolean getFlag();
}
