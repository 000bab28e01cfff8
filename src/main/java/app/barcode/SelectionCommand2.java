/*
 * Undo entry that only swaps two document items: redo writes a copy of the redo selection array
 * into item 77 and the redo state into item 78, and undo does the same with the undo values.
 */
package app.barcode;

import app.doc.attrs.undo.UndoableCommand;
import emo.doors.DoorData;

public class SelectionCommand2 extends UndoableCommand {

    DoorData document;

    Object redoSelection;
    Object redoState;
    Object undoSelection;
    Object undoState;

    public SelectionCommand2(DoorData document, Object rs, Object rst,
            Object us, Object ust) {
        this.document = document;

        redoSelection = rs;
        undoSelection = us;
        redoState = rst;
        undoState = ust;
    }

    @Override
    public boolean redo() {
        // Selections must be int[]; the clone keeps the stored array apart from the one the
        // document holds.
        document.replaceItem(77, 1, ((int[])redoSelection).clone());
        document.replaceItem(78, 1, redoState);
        return true;
    }

    @Override
    public boolean undo() {
        document.replaceItem(77, 1, ((int[])undoSelection).clone());
        document.replaceItem(78, 1, undoState);
        return true;
    }

    public void release() {
    }
}
