package app.text.model;

/**
 * An undoable edit that can take the edit that follows it into itself, so that one undo step
 * covers both (ShapeSelectionCommand is one; so may be the child edits it holds).
 */
public interface LineChain {

    /**
     * Merges edit, which follows this one, into this edit. Returns true when it was taken in; the
     * caller must then no longer use edit. Returns false when the two cannot merge.
     */
    boolean mergeWith(LineChain edit);
}
