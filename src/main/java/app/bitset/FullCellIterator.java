/*
 * Visits every non-null value in a SparseTileMap, row by row. Within each 64-row block it walks
 * the row offsets and, for each offset, every column block, asking each chunk for the next value
 * from pos. hasNext keeps its place in curRowBlock, curColBlock and pos, so repeated calls
 * continue after the last value, and startIndex and endIndex rebuild the absolute row and column.
 */
package app.bitset;

class FullCellIterator implements RangeIterator {

    final SparseTileMap sheet;
    private int curRowBlock;

    private int curColBlock;

    private int[] pos;
    private Object value;

    FullCellIterator(SparseTileMap sheet) {
        super();
        this.sheet = sheet;
        // pos[1] starts at -1, so the first increment in hasNext searches from column offset 0.
        pos = new int[] {0, -1};
    }

    public boolean hasNext() {
        pos[1]++;
        
        for (int y = curRowBlock; y < sheet.chunkIndex.length; y++) {
            if (sheet.chunkIndex[y] == null) {
                continue;
            }

            int xs = sheet.chunkIndex[y].length;
            
            while (pos[0] < 64) {
                for (int x = curColBlock; x < xs; x++) {
    
                    ChunkedSparseArray cell = sheet.chunkAt(y,x, false);
                    
                    // A chunk whose last chunk index is below the current row offset holds nothing
                    // in that row and is skipped.
                    if (cell != null && pos[0] <= cell.getLastChunkIndex()) {
                        // Find the next occupied cell
                        value = cell.nextValueInChunk(pos[0], pos);
                        
                        // If a value was found, return true
                        if (value != null) {
                            curRowBlock = y;
                            curColBlock = x;
                            
                            return true;
                        }
                    }
                    
                    pos[1] = 0;
                }
                
                pos[0] += 1;
                pos[1] = 0;
                curColBlock = 0;
            }

            pos[0] = 0;
            pos[1] = 0;
        }

        return false;
    }


    public Object next() {
        return value;
    }
    
    public int startIndex() {
        return (curRowBlock << 6) | pos[0];
    }
    
    public int endIndex() {
        return (curColBlock << 9) | pos[1];
    }

    public void reset(int r1, int c1, int r2, int c2) {
    }

    public void remove() {
    }

}
