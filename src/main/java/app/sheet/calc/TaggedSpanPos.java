/*
 * Span labelled with an integer tag, also reporting kind 4; equality requires the same tag and the
 * same four bounds.
 */
package app.sheet.calc;

public class TaggedSpanPos extends SpanPos {
    public int tag;

    public TaggedSpanPos(int tag, int row, int col, int rowEnd, int colEnd) {
        super(row, col, rowEnd, colEnd);
        this.tag = tag;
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

    public boolean equals(Object val) {
        if (this == val) {
            return true;
        } else {
            if (val instanceof TaggedSpanPos) {
                TaggedSpanPos key = (TaggedSpanPos)val;
                if (this.tag == key.tag && this.row == key.row && this.col == key.col && this.endRow == key.endRow && this.endCol == key.endCol) {
                    return true;
                }
            }

            return false;
        }
    }

    public int hashCode() {
        // Uses the same 6-bit packing of the four bounds as StyledSpanPos, with the low 8 tag bits
        // in bits 24 to 31; e.g. tag 2 adds 2<<24.
        int r = (this.row & 63) << 18 | (this.endRow & 63) << 12 | (this.col & 63) << 6 | this.endCol & 63;
        r |= (this.tag & 255) << 24;
        return r;
    }
}
