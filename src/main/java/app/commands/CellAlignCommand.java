package app.commands;

import app.border2.TableHelper;
import app.doc.attrs.undo.UndoableCommand;
import emo.interfaces.spreadsheet.SheetModel2;

/**
 * Undoable change of one attribute of one sheet cell: the attribute (such as 32708, the index of
 * the cell's object in the sheet's pool) goes from the old value to the new one. Undo puts the old
 * value back, execute (and so redo) the new one; -1 leaves the attribute unset.
 */
public class CellAlignCommand extends UndoableCommand {

    private SheetModel2 sheet;

    private final int row;

    private final int col;

    private final int attr;

    private final int oldValue;

    private final int newValue;

    public CellAlignCommand(SheetModel2 sheet, int row, int col, int attr, int oldValue, int newValue) {
        this.sheet = sheet;
        this.row = row;
        this.col = col;
        this.attr = attr;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    public boolean execute() {
        if (canExecute()) {
            TableHelper.setCellAttr(sheet, row, col, attr, newValue);
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (super.undo()) {
            TableHelper.setCellAttr(sheet, row, col, attr, oldValue);
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        super.release();
        sheet = null;
    }
}
