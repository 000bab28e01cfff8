/*
 * Span tagged with a SpreadsheetView style plus layer and depth numbers, reporting kind 4. It
 * fills the style, layer and depth getters that the base CellPos leaves as null or -1. Equality
 * needs the same style object, equal layer and depth, and identical bounds.
 */
package app.sheet.calc;

import emo.interfaces.spreadsheet.SpreadsheetView;

public class StyledSpanPos extends SpanPos {
    SpreadsheetView style;
    int layer;
    int depth;

    public StyledSpanPos(SpreadsheetView style, int layer, int depth, int row, int col, int rowEnd, int colEnd) {
        super(row, col, rowEnd, colEnd);
        this.style = style;
        this.layer = layer;
        this.depth = depth;
    }

    StyledSpanPos(SpreadsheetView style, int layer, int depth, int row, int col, int rowEnd, int colEnd, boolean rowFlag, boolean colFlag, boolean startFlag, boolean endFlag) {
        super(row, col, rowEnd, colEnd, rowFlag, colFlag, startFlag, endFlag);
        this.style = style;
        this.layer = layer;
        this.depth = depth;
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
        return 4;
    }

    int getLayer() {
        return this.layer;
    }

    int getDepth() {
        return this.depth;
    }

    SpreadsheetView getStyle() {
        return this.style;
    }

    public boolean equals(Object val) {
        if (this == val) {
            return true;
        } else {
            if (val instanceof StyledSpanPos) {
                StyledSpanPos key = (StyledSpanPos)val;
                if (this.style == key.style && this.layer == key.layer && this.depth == key.depth && this.row == key.row && this.col == key.col && this.endRow == key.endRow && this.endCol == key.endCol) {
                    return true;
                }
            }

            return false;
        }
    }

    public int hashCode() {
        // Layer and depth take 4 bits each at the top, then row, endRow, col and endCol take 6
        // bits each. Only those low bits count, so rows 0 and 64 hash alike while equals still
        // tells them apart. The style is not hashed.
        int r = (this.layer & 15) << 28 | (this.depth & 15) << 24 | (this.row & 63) << 18 | (this.endRow & 63) << 12 | (this.col & 63) << 6 | this.endCol & 63;
        return r;
    }
}
