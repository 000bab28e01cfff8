package app.commands;

import app.doc.attrs.undo.UndoableCommand;
import app.layout.page.ShapeNode;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;

/**
 * Undoable change of a table's extent or of one cell's object. With a table, kind 1 moves the
 * table's last row and kind 2 its last column from the old value to the new one; with a sheet, the
 * object of the cell at row and column goes from the old object to the new one. Undo puts the old
 * value back, execute (and so redo) the new one.
 */
public class ChartStyle extends UndoableCommand {

    /** The table's last row changes. */
    public static final int LAST_ROW = 1;

    /** The table's last column changes. */
    public static final int LAST_COLUMN = 2;

    private ShapeNode table;

    private int oldValue;

    private int newValue;

    private int kind;

    private SheetModel2 sheet;

    private int row;

    private int col;

    private Object oldObject;

    private Object newObject;

    public ChartStyle(ShapeNode table, int oldValue, int newValue, int kind) {
        this.table = table;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.kind = kind;
    }

    public ChartStyle(SheetModel2 sheet, int row, int col, Object oldObject, Object newObject) {
        this.sheet = sheet;
        this.row = row;
        this.col = col;
        this.oldObject = oldObject;
        this.newObject = newObject;
    }

    @Override
    public boolean execute() {
        if (canExecute()) {
            apply(newValue, newObject);
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (super.undo()) {
            apply(oldValue, oldObject);
            return true;
        }
        return false;
    }

    private void apply(int value, Object object) {
        if (table != null) {
            if (kind == LAST_ROW) {
                table.setLastRow(value);
            } else if (kind == LAST_COLUMN) {
                table.setLastCol(value);
            }
        } else if (sheet != null) {
            sheet.setCellObject(row, col, (CellData) object);
        }
    }

    @Override
    public void release() {
        super.release();
        table = null;
        sheet = null;
        oldObject = null;
        newObject = null;
    }
}
