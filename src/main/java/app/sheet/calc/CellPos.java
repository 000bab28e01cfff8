/*
 * Base cell address with a row, a column and flags, reporting kind 0. Subclasses override getKind,
 * getModel, getStyle, getLayer and getDepth to add a model, a span or a style; this base returns
 * null or -1 for those.
 */
package app.sheet.calc;

import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetContent;

public class CellPos implements Cloneable{
    public int row;
    public int col;
    public boolean rowFlag;
    public boolean colFlag;
    public boolean extraFlag;

    public CellPos() {
    }

    public CellPos(int row, int col) {
        this.row = row;
        this.col = col;
    }

    CellPos(int row, int col, boolean rowFlag, boolean colFlag) {
        this.row = row;
        this.col = col;
        this.rowFlag = rowFlag;
        this.colFlag = colFlag;
    }

    void setRow(int row) {
        this.row = row;
    }

    void setCol(int col) {
        this.col = col;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    int getRow() {
        return this.row;
    }

    int getCol() {
        return this.col;
    }

    /**
     * A single cell ends where it starts, so both end getters return the start row and column.
     */
    int getRowEnd() {
        return this.row;
    }

    int getColEnd() {
        return this.col;
    }

    public int getKind() {
        return 0;
    }

    boolean isRowFlag() {
        return this.rowFlag;
    }

    boolean isColFlag() {
        return this.colFlag;
    }

    SheetContent getModel() {
        return null;
    }

    SpreadsheetView getStyle() {
        return null;
    }

    int getLayer() {
        return -1;
    }

    int getDepth() {
        return -1;
    }

    /**
     * Only row and column are compared and the flags are ignored, so positions that differ only in
     * their flags are equal.
     */
    public boolean equals(Object val) {
        if (this == val) {
            return true;
        } else {
            if (val instanceof CellPos) {
                CellPos key = (CellPos)val;
                if (this.row == key.row && this.col == key.col) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * The low 16 row bits land in bits 8 to 23 and the low 8 column bits in bits 0 to 7; e.g. row
     * 1, col 3 gives 256 | 3 = 259, and col 3 and col 259 hash alike.
     */
    public int hashCode() {
        return (this.row & '\uffff') << 8 | this.col & 255;
    }
}
