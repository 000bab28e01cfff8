package app.undo.actions;

import sheet.edit.ActionList;
import app.doc.util.StateHolder;

/**
 * Undo entry that sets one of two int values on its target:
 * the first on undo, the second on redo.
 */
public class SetValueAction extends ActionList {

    private StateHolder target;
    private int onValue;
    private int offValue;

    public SetValueAction(StateHolder target, int onValue, int offValue) {
        this.target = target;
        this.onValue = onValue;
        this.offValue = offValue;
    }

    @Override
    public boolean undo() {
        // Returns false without touching the target when the base class reports nothing to undo.
        if (!canUndo()) return false;
        // Undo installs onValue even though the name suggests the "on" state; the pairing is fixed
        // by the constructor's argument order.
        target.setState(onValue);
        return true;
    }

    @Override
    public boolean redo() {
        if (!canRedo()) return false;
        target.setState(offValue);
        return true;
    }

    @Override
    public void die() {
        // Dropping the target lets it be collected; undo or redo after this would fail on the null
        // target.
        target = null;
    }
}
