package app.commands;

import app.border2.TableHelper;
import app.doc.attrs.undo.UndoableCommand;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;

/**
 * Undoable clearing of one cell of a sheet: the cell loses its object attribute (32708) and its
 * cell object. Made before the cell is cleared, with what the cell held; undo puts the attribute's
 * pool index and the cell object back, execute (and so redo) clears them again.
 */
public class RangeUndo extends UndoableCommand {

    /** The cell attribute that holds the index of the cell's object in the sheet's pool. */
    private static final int OBJECT_ATTR = 32708;

    private SheetModel2 sheet;

    private final int row;

    private final int col;

    private Object oldObject;

    private final int oldAttr;

    /**
     * oldFormula is the object that oldAttr names in the sheet's pool; it comes back with the
     * index, so only the index is kept.
     */
    public RangeUndo(SheetModel2 sheet, int row, int col, Object oldFormula, Object oldObject, int oldAttr) {
        this.sheet = sheet;
        this.row = row;
        this.col = col;
        this.oldObject = oldObject;
        this.oldAttr = oldAttr;
    }

    @Override
    public boolean execute() {
        if (canExecute()) {
            TableHelper.setCellAttr(sheet, row, col, OBJECT_ATTR, -1);
            sheet.setCellObject(row, col, null);
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (super.undo()) {
            TableHelper.setCellAttr(sheet, row, col, OBJECT_ATTR, oldAttr);
            sheet.setCellObject(row, col, (CellData) oldObject);
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        super.release();
        sheet = null;
        oldObject = null;
    }
}
