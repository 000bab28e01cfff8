/*
 * Redo calls setRange on the view with the row, column and new value, and undo does the same with
 * the old value. Neither runs unless the base Command allows the step.
 */
package app.command2;

import sheet.edit.Command;
import doc.api.DocumentView;

/**
 * Sets a value at a row and column, restoring the old value on undo.
 */
public final class ValueSetCommand extends Command {
    private int row;
    private int column;
    private int newValue;
    private int oldValue;
    private DocumentView model;


    /**
     * index is stored as the row passed to setRange.
     */
    public ValueSetCommand(DocumentView model, int index, int column, int newValue, int oldValue) {
        this.model = model;
        this.row = index;
        this.column = column;
        this.newValue = newValue;
        this.oldValue = oldValue;
    }

    @Override
    public boolean redo() {
        if (super.redo()) {
             model.setRange(row, column, newValue);
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (super.undo()) {
             model.setRange(row, column, oldValue);
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        super.release();

        this.model = null;
    }
}
