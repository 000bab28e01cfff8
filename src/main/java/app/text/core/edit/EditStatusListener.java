package app.text.core.edit;

/**
 * Follows the state of a text editor for a status display: told when the caret moves and when the
 * editor's status (its input mode, its edit state) changes.
 */
public interface EditStatusListener {

    /** The caret has moved to the document offset dot. */
    void caretMoved(long dot);

    /** The editor's status has changed. */
    void statusChanged();

    /** Lets go of the editor; called when the editor is disposed. */
    void dispose();
}
