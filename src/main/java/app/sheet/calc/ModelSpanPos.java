/*
 * Rectangular span bound to a SheetContent model and reporting kind 3. Equality needs the same
 * model object and identical start and end rows and columns, and getStyle reaches the sheet
 * through the model.
 */
package app.sheet.calc;

import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetContent;

public class ModelSpanPos extends SpanPos {
    SheetContent model;

    public ModelSpanPos(SheetContent model, int row, int col, int rowEnd, int colEnd) {
        super(row, col, rowEnd, colEnd);
        this.model = model;
    }

    public ModelSpanPos(SheetContent model, int row, int col, int rowEnd, int colEnd, boolean rowFlag, boolean colFlag, boolean startFlag, boolean endFlag) {
        super(row, col, rowEnd, colEnd, rowFlag, colFlag, startFlag, endFlag);
        this.model = model;
    }

    int getRow() {
        return this.row;
    }

    int getCol() {
        return this.col;
    }

    int getRowEnd() {
        return this.endRow;
    }

    int getColEnd() {
        return this.endCol;
    }

    public int getKind() {
        return 3;
    }

    SheetContent getModel() {
        return this.model;
    }

    SpreadsheetView getStyle() {
        return this.model.getSheet();
    }

    public boolean equals(Object val) {
        if (this == val) {
            return true;
        } else {
            if (val instanceof ModelSpanPos) {
                ModelSpanPos key = (ModelSpanPos)val;
                if (this.model == key.model && this.row == key.row && this.col == key.col && this.endRow == key.endRow && this.endCol == key.endCol) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Packs the low 7 bits of row, endRow, col and endCol into four 7-bit fields, with the model
     * size from bit 28 up; e.g. rows 1..2 and cols 3..4 give 1<<21 | 2<<14 | 3<<7 | 4. The model
     * must be non-null here.
     */
    public int hashCode() {
        int r = (this.row & 127) << 21 | (this.endRow & 127) << 14 | (this.col & 127) << 7 | this.endCol & 127;
        r |= this.model.size() << 28;
        return r;
    }
}
