package app.cells.task;

import emo.interfaces.spreadsheet.SheetModel2;
import sheet.edit.ActionList;

/**
 * Undo of one style index change: a cell (row and column given), a whole row (column -1) or a whole
 * column (row -1). It is made before the change with the old index; undo reads the new index back
 * so that redo can put it again.
 */
public class CellUndo extends ActionList {
    private SheetModel2 model;
    private final int row;
    private final int col;
    private final int oldStyle;
    private int newStyle;

    public CellUndo(SheetModel2 model, int row, int col, int oldStyle) {
        this.model = model;
        this.row = row;
        this.col = col;
        this.oldStyle = oldStyle;
    }

    private int current() {
        if (this.row == -1) {
            return this.model.getColumnValue(this.col);
        }
        return this.model.resolveIndex(this.row, this.col);
    }

    private void apply(int style) {
        if (this.row == -1) {
            this.model.setColumnEntry(this.col, style);
        } else if (this.col == -1) {
            this.model.setRowEntry(this.row, style);
        } else {
            this.model.setCellEntry(this.row, this.col, style);
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        this.newStyle = current();
        apply(this.oldStyle);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        apply(this.newStyle);
        return true;
    }

    @Override
    public void die() {
        super.die();
        this.model = null;
    }
}
