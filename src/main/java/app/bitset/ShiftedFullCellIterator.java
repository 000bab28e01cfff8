/*
 * Reports every FullCellIterator position one lower, so stored index 1 comes out as 0.
 */
package app.bitset;

class ShiftedFullCellIterator extends FullCellIterator {
    
    final ChunkedBitSet sheet7;
    
    ShiftedFullCellIterator(ChunkedBitSet sheet) {
        super(sheet);
        this.sheet7 = sheet;
    }
    
    public int startIndex(){
        return super.startIndex() - 1;
    }
    
    public int endIndex(){
        return super.endIndex() - 1;
    }
}
