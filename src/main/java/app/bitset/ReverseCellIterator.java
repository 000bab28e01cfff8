/*
 * Walks the values of a SparseTileMap backwards, from the last row block and its last column block
 * towards block (0, 0). It drains each chunk through previousValue before moving to the chunk
 * before it. lastRow and lastCol name the current chunk and cellPos the position inside it, and
 * both feed startIndex and endIndex.
 */
package app.bitset;

class ReverseCellIterator implements RangeIterator {

    final SparseTileMap sheet;
    private int lastRow;
    private int lastCol;

    private int[] cellPos;
    private Object value;
    private ChunkedSparseArray block;

    ReverseCellIterator(SparseTileMap sheet) {
        super();
        this.sheet = sheet;
        lastRow = (sheet.chunkIndex.length - 1);
        // lastCol starts one past the last column block because findNextBlock decrements it before
        // searching; a null last row gives 0, so the search begins on the row block before it.
        lastCol = sheet.chunkIndex[lastRow] != null ? sheet.chunkIndex[lastRow].length : 0;
        // Positions one past the largest offsets, 63 and 511, so that previousValue starts from
        // the end of a chunk.
        cellPos = new int[] {64,512};
    }

    public boolean hasNext() {
        if (block != null) {
            // Stepping the column back by one before searching keeps the value just returned from
            // being found again.
            cellPos[1]--;
            value = block.previousValue(cellPos);
            
            if (value != null) {
                return true;
            }
        }

        do {
            block = findNextBlock();
            
            if (block == null) {
                return false;
            }

            
            // Calculate the indices for the highest occupied
            // cell in the next block
            cellPos[0] = 64;
            cellPos[1] = 512;
            
            value = block.previousValue(cellPos);
        } while (value == null);
        
        return true;
    }

    // Locates the next block with data in reverse
    private ChunkedSparseArray findNextBlock() {
        // The search starts left of the chunk last used, so that chunk is not returned a second
        // time.
        lastCol--;

        for (int row = lastRow; row >= 0; row--) {
            for (int col = lastCol; col >= 0; col--) {
                block = sheet.chunkAt(row, col, false);

                if (block != null) {
                    lastRow = row;
                    // Saved so the next search resumes left of this chunk, and so startIndex and
                    // endIndex use its block numbers.
                    lastCol = col;
                    return block;
                }
            }
            
            // Continue from the last column block of the previous row
            if (row > 0 && sheet.chunkIndex[row - 1] != null) {
                lastCol = sheet.chunkIndex[row - 1].length - 1;
            }
        }
        
        return null;
    }

    public Object next() {
        return value;
    }

    public int startIndex() {
        return (lastRow << 6) | cellPos[0];
    }

    public int endIndex() {
        return (lastCol << 9) | cellPos[1];
    }

    public void reset(int r1, int c1, int r2, int c2) {
    }

    public void remove() {
    }

}
