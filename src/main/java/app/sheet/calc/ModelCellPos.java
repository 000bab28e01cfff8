/*
 * Cell position tied to a SheetContent model and reporting kind 1. Equality also requires the same
 * model object, and the hash folds the model's size into the top bits. getStyle reads the sheet
 * through the model, so it needs a non-null model.
 */
package app.sheet.calc;

import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetContent;

public class ModelCellPos extends CellPos {
    SheetContent model;
    ModelCellPos() {
    }

    public ModelCellPos(SheetContent model, int row, int col) {
        super(row, col);
        this.model = model;
    }

    ModelCellPos(SheetContent model, int row, int col, boolean rowFlag, boolean colFlag) {
        super(row, col, rowFlag, colFlag);
        this.model = model;
    }

    void reset(SheetContent model, int row, int col) {
        this.model = model;
        this.row = row;
        this.col = col;
    }

    public int getKind() {
        return 1;
    }

    public int getRowIndex() {
        return this.row;
    }

    public int getColIndex() {
        return this.col;
    }

    public SheetContent getModel() {
        return this.model;
    }

    SpreadsheetView getStyle() {
        return this.model.getSheet();
    }

    /**
     * Accepts any CellPos and compares against its getModel, so a plain CellPos, whose model is
     * null, matches only when this model is also null.
     */
    public boolean equals(Object val) {
        if (this == val) {
            return true;
        } else {
            if (val instanceof CellPos) {
                CellPos key = (CellPos)val;
                if (this.row == key.row && this.col == key.col && this.model == key.getModel()) {
                    return true;
                }
            }

            return false;
        }
    }

    public int hashCode() {
        int r = (this.row & '\uffff') << 8 | this.col & 255;
        if (this.model != null) {
            // The model size fills bits 24 and up, above the row bits; a null model adds nothing.
            r |= this.model.size() << 24;
        }

        return r;
    }
}
