/*
 * Reports every ReverseCellIterator position one lower, so stored index 1 comes out as 0.
 */
package app.bitset;

class ShiftedReverseCellIterator extends ReverseCellIterator {
    
    final ChunkedBitSet sheet4;

    ShiftedReverseCellIterator(ChunkedBitSet sheet) {
        super(sheet);
        this.sheet4 = sheet;
    }
    
    public int startIndex(){
        return super.startIndex() - 1;
    }
    
    public int endIndex(){
        return super.endIndex() - 1;
    }
}
