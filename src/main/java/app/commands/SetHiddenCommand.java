/*
 * Undoable command that sets one property of a sheet model inside a batch on the given document.
 * execute passes null as the property value, and undo passes the stored hiddenFlags.
 */
package app.commands;

import app.doc.attrs.undo.UndoableCommand;
import app.doc.model.DocumentModel;
import emo.interfaces.spreadsheet.SheetModel2;

public class SetHiddenCommand extends UndoableCommand {

    private SheetModel2 view;

    private int[] hiddenFlags;

    private DocumentModel transaction;

    public SetHiddenCommand(SheetModel2 view, int[] hiddenFlags, DocumentModel transaction) {
        this.view = view;
        this.hiddenFlags = hiddenFlags;
        this.transaction = transaction;
    }

    @Override
    public boolean execute() {
        if (canExecute()) {

            setHidden(true);

            return true;
        }

        return false;
    }

    @Override
    public boolean undo() {
        if (canUndo()) {

            setHidden(false);

            return true;
        }

        return false;
    }

    private void setHidden(boolean hide) {
        // The array is passed by reference, and release nulls it, so undo works only before
        // release.
        int[] flags = hide ? null : hiddenFlags;
        try {
            transaction.beginBatch();
            // The beginBatch and endBatch pair in try/finally keeps the batch closed even if
            // setProperty throws.
            view.setProperty(210, 8, flags);
        } finally {
            transaction.endBatch();
        }
    }

    @Override
    public void release() {
        view = null;
        hiddenFlags = null;
        transaction = null;

    }
}
