/*
 * Walks the non-null values of a SparseTileMap inside a rectangle, one row block at a time and
 * within it one column block at a time. Each chunk's nextValue advances pos through its rows and
 * columns. A value left of the start column makes the scan move pos[1] forward, and a value right
 * of the end column makes it drop to the next row at the start column. Row and column blocks
 * outside chunkIndex, or below zero, are skipped during the walk instead of being clamped in
 * setRange.
 */
package app.bitset;

class RangeCellIterator implements RangeIterator {

    final SparseTileMap sheet;
    private int curRowBlock;
    private int startRowBlock;
    
    private int endRowBlock;
    
    private int startColBlock;
    private int endColBlock;
    private int curColBlock;

    private int[] pos;
    private Object item;
    
    private int startRowOffset;
    private int endRowOffset;
    
    private int startColOffset;
    private int endColOffset;

    public RangeCellIterator(SparseTileMap sheet, int row1, int col1, 
            int row2, int col2) {
        this.sheet = sheet;

        setRange(row1, col1, row2, col2);
    }

    public void reset(int r1, int c1, int r2, int c2) {
        setRange(r1, c1, r2, c2);
    }
    
    public void setRange(int row1, int col1, int row2, int col2) {
        
        startRowBlock = row1 >> 6;
        startRowOffset = row1 & 0x3F;
        startColBlock = col1 >> 9;
        startColOffset = col1 & 0x1FF;
        endRowBlock = row2 >> 6;
        endRowOffset = row2 & 0x3F;
        endColBlock = col2 >> 9;
        endColOffset = col2 & 0x1FF;
        
        curRowBlock = startRowBlock;
        curColBlock = startColBlock;
        // pos[1] starts one before startColOffset because hasNext increments it first.
        pos = new int[] {startRowOffset, startColOffset - 1};
    }

    public boolean hasNext() {
        pos[1]++;
        
        for (int y = curRowBlock; y <= endRowBlock; y++) {
            if (y >= sheet.chunkIndex.length || y < 0) {
                pos[0] = 0;
                continue;
            }
            
            if (sheet.chunkIndex[y] == null) {
                pos[0] = 0;
                continue;
            }
            
            for (int x = curColBlock; x <= endColBlock; x++) {
                
                if (x < 0) {
                    pos[1] = 0;
                    continue;
                }
                
                ChunkedSparseArray cell = sheet.chunkAt(y,x, false);
                
                if (cell != null) {
                    // Column window for this block: the whole span 0 to 511, except in the first
                    // and last column blocks, where the range's own offsets apply.
                    int end = (x == endColBlock) ? endColOffset : 511;
                    int start = (x == startColBlock) ? startColOffset : 0;
                    
                    // Find the next occupied cell
                    while ((item = cell.nextValue(pos)) != null) {
                        
                        // Exit iteration if past right bottom corner
                        if (curRowBlock == endRowBlock && pos[0] > endRowOffset) {
                            return false;
                        }
                        
                        // For a value left of the window, the scan jumps to the window's start in
                        // the same row and searches again.
                        if (pos[1] < start) {
                            pos[1] = start;
                            continue;
                        }
                        
                        if (pos[1] <= end) {
                            curRowBlock = y;
                            curColBlock = x;
                            
                            return true;
                        } else {
                            // A value right of the window ends this row for this block, and the
                            // search continues at the next row offset from the start column.
                            pos[0] += 1;
                            pos[1] = start;
                        }
                    }
                }
                
                // The next column block restarts at column offset 0, at the range's first row in
                // the start row block, and at row 0 in later blocks.
                pos[0] = (y != startRowBlock) ? 0 : startRowOffset;
                pos[1] = 0;
            }

            // A new row block starts at startColBlock, row offset 0 and startColOffset.
            curColBlock = startColBlock;
            pos[0] = 0;
            pos[1] = startColOffset;
        }
        
        return false;
    }


    public Object next() {
        return item;
    }
    
    public int startIndex() {
        return (curRowBlock << 6) | pos[0];
    }
    
    public int endIndex() {
        return (curColBlock << 9) | pos[1];
    }


    public void remove() {
    }
}
