/*
 * Wraps ShiftedNonEmptyCellIterator with a SheetModel2 filter. When filtering is off, hasNext only
 * delegates. When it is on, each cell found is checked against filter.isRowHidden for its row and
 * against visibleFlags for its column, and the scan is restarted through reset or advanced through
 * further hasNext calls.
 */
package app.bitset;

import emo.interfaces.spreadsheet.SheetModel2;

class VisibleRangeCellIterator extends ShiftedNonEmptyCellIterator {

    private int startRow;
    private int startCol;
    private int endRow;
    private int endCol;
    private boolean filtering;
    private boolean[] visibleFlags;

    private SheetModel2 filter;
    final ChunkedBitSet sheet9;
    
    public VisibleRangeCellIterator(ChunkedBitSet sheet, SheetModel2 filter, int row1, int col1, int row2, int col2, boolean filtering) {
        super(sheet, row1, col1, row2, col2);
        this.sheet9 = sheet;
        this.filter = filter;
        this.startRow = row1;
        this.startCol = col1;
        this.endRow = row2;
        this.endCol = col2;
        this.filtering = filtering;
        if (filtering) {
            // Column visibility is read once here and kept in the array, so later filter changes
            // do not reach it.
            visibleFlags = buildVisibleFlags(startCol, endCol);
        }
    }

    public boolean hasNext() {
        boolean hasNext = true;
        if (filtering) {
            hasNext = super.hasNext();
            if (hasNext) {
                int curRow = super.startIndex();
                boolean lh = filter.isRowHidden(curRow);
                if (lh) {
                    reset(curRow + 2, startCol, endRow, endCol);
                    hasNext();
                }
                int coloffset = endIndex() - startCol + 1;
                lh = visibleFlags[coloffset];
                if (lh) {
                    hasNext();
                }
            }
        } else {
            hasNext = super.hasNext();
        }
        return hasNext;
    }
    
    private boolean[] buildVisibleFlags(int startcol, int endcol) {
        // One entry per column from startcol to endcol inclusive; startcol 3 and endcol 7 give 5
        // entries, with index 0 for column 3.
        boolean[] visibleFlags = new boolean[endcol - startcol + 1];
        for (int i = 0, col = startcol; col <= endcol; i++, col++) {
            visibleFlags[i] = filter.isColumnVisible(col);
        }
        return visibleFlags;
    }
}
