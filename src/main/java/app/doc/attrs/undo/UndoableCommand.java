package app.doc.attrs.undo;

import sheet.edit.ActionList;

/**
 * A change put on a document's undo list that the undo manager can take back and do again.
 * Subclasses either do the change in {@link #execute()} (the undo manager's redo runs it again)
 * or override {@link #redo()} themselves; {@link #undo()} takes the change back, and
 * {@link #release()} lets go of what the command holds once it can no longer be undone.
 */
public abstract class UndoableCommand extends ActionList {

    /**
     * Does the change, the first time and on every redo.
     * @return false when the command can no longer run
     */
    public boolean execute() {
        return canExecute();
    }

    /** Whether the command can still run: it has not died or been released. */
    public boolean canExecute() {
        return alive;
    }

    /** Does the change again by running {@link #execute()}, marking it done so it can be undone. */
    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        return execute();
    }
}
