/*
 * Rectangle from (row, col) to (endRow, endCol), built on CellPos and reporting kind 2. The
 * constructors treat -1 for either end as the same as the start, so a span can describe a single
 * cell. Equality checks the four bounds and ignores the flags.
 */
package app.sheet.calc;

public class SpanPos extends CellPos {
    public int endRow;
    public int endCol;
    public boolean startFlag;
    public boolean endFlag;

    public SpanPos(int row, int col, int rowEnd, int colEnd) {
        super(row, col);
        // For example, new SpanPos(4, 7, -1, 9) covers row 4 only, columns 7 to 9.
        if (rowEnd == -1) {
            rowEnd = row;
        }

        if (colEnd == -1) {
            colEnd = col;
        }

        this.endRow = rowEnd;
        this.endCol = colEnd;
    }

    SpanPos(int row, int col, int rowEnd, int colEnd, boolean rowFlag, boolean colFlag, boolean startFlag, boolean endFlag) {
        super(row, col, rowFlag, colFlag);
        if (rowEnd == -1) {
            rowEnd = row;
        }

        if (colEnd == -1) {
            colEnd = col;
        }

        this.endRow = rowEnd;
        this.endCol = colEnd;
        this.startFlag = startFlag;
        this.endFlag = endFlag;
    }

    void setEndRow(int rowEnd) {
        this.endRow = rowEnd;
    }

    void setEndCol(int columnEnd) {
        this.endCol = columnEnd;
    }

    public int getKind() {
        return 2;
    }

    int getRowEnd() {
        return this.endRow;
    }

    boolean isStartFlag() {
        return this.startFlag;
    }

    int getColEnd() {
        return this.endCol;
    }

    boolean isEndFlag() {
        return this.endFlag;
    }

    public boolean equals(Object val) {
        if (this == val) {
            return true;
        } else {
            if (val instanceof SpanPos) {
                SpanPos key = (SpanPos)val;
                if (this.row == key.row && this.col == key.col && this.endRow == key.endRow && this.endCol == key.endCol) {
                    return true;
                }
            }

            return false;
        }
    }

    public int hashCode() {
        // Each bound contributes its low 8 bits, since the shift drops the higher row bits; e.g.
        // row 1, col 2, endRow 3, endCol 4 gives 1<<24 | 3<<16 | 2<<8 | 4.
        int r = this.row << 24 | (this.endRow & 255) << 16 | (this.col & 255) << 8 | this.endCol & 255;
        return r;
    }
}
