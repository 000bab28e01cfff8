/*
 * Shifts SpanCellIterator by one: reset adds one to every corner before delegating, and startIndex
 * and endIndex subtract one, so caller column 9 is stored column 10. The constructor passes its
 * corners unchanged.
 */
package app.bitset;

class ShiftedSpanCellIterator extends SpanCellIterator {
    
    final ChunkedBitSet sheet5;
    
    public ShiftedSpanCellIterator(ChunkedBitSet sheet, int row1, int col1, int row2, int col2) {
        super(sheet, row1, col1, row2, col2);
        this.sheet5 = sheet;
    }

    public void reset(int r1, int c1, int r2, int c2) {
        super.reset(r1 + 1, c1 + 1, r2 + 1, c2 + 1);
    }
    
    public int startIndex(){
        return super.startIndex() - 1;
    }
    
    public int endIndex(){
        return super.endIndex() - 1;
    }
}
