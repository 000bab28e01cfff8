/*
 * Sends each of the four kinds of document change down its own fixed chain of default methods.
 * Each method hands the same event, unchanged, to the next one, and the last method of each chain
 * does nothing. An override ends the forwarding for the rest of its chain unless it calls the next
 * method itself. A listener that overrides nothing ignores every event.
 */
package app.doc.model;

import java.util.EventListener;

/**
 * Told of the changes of a text document. The document calls insertUpdate, removeUpdate,
 * changedUpdate and eventFired; each of these passes the event on to the next name of its chain
 * (the names listeners use), so a listener overrides whichever one it uses.
 */
public interface TextEventListener extends EventListener {
    default void insertUpdate(TextEvent e) {
        textInserted(e);
    }

    default void textInserted(TextEvent e) {
        onTextInserted(e);
    }

    default void onTextInserted(TextEvent e) {
        onInsert(e);
    }

    default void onInsert(TextEvent e) {
        onCompositionStarted(e);
    }

    default void onCompositionStarted(TextEvent e) {
        onCompositionBegin(e);
    }

    /**
     * End of the insert chain, five forwards after insertUpdate; it does nothing.
     */
    default void onCompositionBegin(TextEvent e) {
    }

    default void removeUpdate(TextEvent e) {
        textRemoved(e);
    }

    default void textRemoved(TextEvent e) {
        onTextRemoved(e);
    }

    default void onTextRemoved(TextEvent e) {
        onTextDeleted(e);
    }

    default void onTextDeleted(TextEvent e) {
        onRemove(e);
    }

    default void onRemove(TextEvent e) {
        onCompositionUpdated(e);
    }

    default void onCompositionUpdated(TextEvent e) {
        onCompositionEnd(e);
    }

    /**
     * End of the remove chain, six forwards after removeUpdate; it does nothing.
     */
    default void onCompositionEnd(TextEvent e) {
    }

    default void changedUpdate(TextEvent e) {
        textChanged(e);
    }

    default void textChanged(TextEvent e) {
        onTextChanged(e);
    }

    default void onTextChanged(TextEvent e) {
        onTextFormatted(e);
    }

    default void onTextFormatted(TextEvent e) {
        attributesChanged(e);
    }

    default void attributesChanged(TextEvent e) {
        attributeChanged(e);
    }

    default void attributeChanged(TextEvent e) {
        attributeUpdate(e);
    }

    default void attributeUpdate(TextEvent e) {
        textStyleChanged(e);
    }

    default void textStyleChanged(TextEvent e) {
        onCompositionCommitted(e);
    }

    default void onCompositionCommitted(TextEvent e) {
        onCompositionChange(e);
    }

    /**
     * End of the longest chain: after changedUpdate the event passes through eight more methods
     * before reaching this empty one.
     */
    default void onCompositionChange(TextEvent e) {
    }

    /** A batch of changes merged into one event. */
    default void eventFired(TextEvent e) {
        textReplaced(e);
    }

    default void textReplaced(TextEvent e) {
        replaceUpdate(e);
    }

    default void replaceUpdate(TextEvent e) {
        onTextUpdated(e);
    }

    default void onTextUpdated(TextEvent e) {
        textUpdated(e);
    }

    default void textUpdated(TextEvent e) {
        changeUpdate(e);
    }

    default void changeUpdate(TextEvent e) {
        onCompositionEnded(e);
    }

    default void onCompositionEnded(TextEvent e) {
        onCompositionCommit(e);
    }

    /**
     * End of the merged-batch chain. For example, an override of textUpdated keeps changeUpdate
     * and the methods after it from running unless it calls changeUpdate itself.
     */
    default void onCompositionCommit(TextEvent e) {
    }
}
