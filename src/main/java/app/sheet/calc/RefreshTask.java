/*
 * Command that, on both undo and redo, first runs the base undo and then asks FormulaRecalc to
 * recalculate every area the model reports.
 */
package app.sheet.calc;

import emo.interfaces.spreadsheet.CellArea;
import emo.spreadsheet.SheetContent;
import sheet.edit.Command;

class RefreshTask extends Command {
    SheetContent model;

    RefreshTask(SheetContent model) {
        this.model = model;
    }

    private boolean refresh(boolean forward) {
        super.undo();
        CellArea[] cells = this.model.getAreas();
        if (cells != null) {
            // Redo passes true as recalcAt's last argument and undo passes false; the areas are
            // visited from last to first.
            boolean forceClean = !forward;
            for(int i = cells.length - 1; i >= 0; --i) {
                CellArea cell = cells[i];
                int row = cell.getRow();
                int col = cell.getColumn();
                FormulaRecalc.recalcAt(this.model, row, col, cell, forceClean);
            }

            return true;
        } else {
            return true;
        }
    }

    public boolean undo() {
        return this.refresh(true);
    }

    public boolean redo() {
        return this.refresh(false);
    }
}
