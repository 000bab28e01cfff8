/*
 * Undoable command that exchanges a CellAnchor's address with a stored one; after the base Command
 * accepts the step, undo and redo each swap again, restoring the address held before the previous
 * call.
 */
package app.pivot;

import sheet.edit.Command;
import app.props.CellAddress;
import app.filter.rule.CellAnchor;

public class ReplaceStateAction extends Command {
    private CellAnchor pageRef;
    private CellAddress savedState;

    public ReplaceStateAction(CellAnchor pageRef, CellAddress state) {
        this.pageRef = pageRef;
        this.savedState = state;
    }

    @Override
    public boolean redo() {
        if (!super.redo())
            return false;
        swapState();
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo())
            return false;
        swapState();
        return true;
    }

    /**
     * The current address is saved before restoring, so the next call reverses this one.
     */
    private void swapState() {
        CellAddress previous = pageRef.getAddress();
        pageRef.restoreState(savedState);
        savedState = previous;
    }
}
