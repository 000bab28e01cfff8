/*
 * Walks the non-null values of a SparseTileMap that fall inside a rectangle, row by row. For each
 * 64-row block it sweeps every row offset across the 512-column blocks in order, asking each chunk
 * for the next value from pos. setRange splits the corners into block and offset parts and clamps
 * the row blocks to the map. hasNext resumes from curRowBlock, curColBlock and pos, and next,
 * startIndex and endIndex then report the value and its absolute row and column. The first sweep
 * of each row block records the highest last chunk index among its chunks, so row offsets that no
 * chunk reaches are cut off.
 */
package app.bitset;

class ColumnSpanIterator implements RangeIterator {

    private int startRowBlock;
    private int endRowBlock;

    private int curRowBlock;
    private int curColBlock;
    private int startColBlock;
    private int endColBlock;

    private int[] pos;
    private Object item;

    private int startRowOffset;
    private int endRowOffset;

    final SparseTileMap sheet;
    private int maxRowBlock;
    private int startColOffset;
    private int endColOffset;

    /**
     * True until the first row offset of the current row block has been swept across every column
     * block; while it is true, maxSeen collects each chunk's last chunk index.
     */
    boolean firstPass;
    int maxOffset;
    int maxSeen;

    public ColumnSpanIterator(SparseTileMap sheet, int row1, int col1, int row2, int col2) {
        this.sheet = sheet;
        this.firstPass = true;
        this.maxOffset = -1;
        this.maxSeen = -1;

        setRange(row1, col1, row2, col2);

    }

    public void reset(int r1, int c1, int r2, int c2) {
        setRange(r1, c1, r2, c2);
    }

    private void setRange(int startRow, int startCol, int endRow, int endCol) {
        // Extract the corner offsets
        startRowBlock = startRow >> 6;
        startRowOffset = startRow & 0x3F;
        endRowBlock = endRow >> 6;
        endRowOffset = endRow & 0x3F;
        startColBlock = startCol >> 9;
        startColOffset = startCol & 0x1FF;
        endColBlock = endCol >> 9;
        endColOffset = endCol & 0x1FF;

        int firstColumn = sheet.firstOccupiedColumn();
        
        // Row blocks below the value from firstOccupiedColumn() are skipped; a negative value
        // forces endRowBlock to -1, so maxRowBlock is -1 and hasNext finds nothing.
        curRowBlock = Math.max(startRowBlock, firstColumn);
        if (firstColumn < 0) {
            endRowBlock = -1;
        }
        maxRowBlock = Math.min(endRowBlock, sheet.chunkIndex.length - 1);
        curColBlock = startColBlock;
        // pos[1] starts one left of the start column because hasNext increments it before
        // searching; a later starting row block begins at row offset 0.
        pos = new int[] {curRowBlock == startRowBlock ? startRowOffset : 0, startColOffset - 1};
    }

    public boolean hasNext() {
        pos[1]++;

        for (int y = curRowBlock; y <= maxRowBlock; y++) {
            if (sheet.chunkIndex[y] == null) {
                continue;
            }
            
            int lim = Math.min(endColBlock, sheet.chunkIndex[y].length - 1);

            if (firstPass) {
                maxOffset = (y != endRowBlock) ? 63 : endRowOffset;
            }

            while (pos[0] <= maxOffset) {
                for (int x = curColBlock; x <= lim; x++) {
                    ChunkedSparseArray cell = sheet.chunkAt(y, x, false);

                    int lastIndex = (cell != null) ? cell.getLastChunkIndex() : -1;

                    if (firstPass) {
                        maxSeen = Math.max(maxSeen, lastIndex);

                        if (x == lim) {
                            maxOffset = Math.min(maxOffset, maxSeen);

                            firstPass = false;
                        }
                    }

                    if (pos[0] <= lastIndex) {
                        item = cell.nextValueInChunk(pos[0], pos);

                        // A value past endColOffset in the end column block is not returned; the
                        // search moves to the next column block, where pos[1] restarts at 0.
                        if (item != null && (x < endColBlock || x == endColBlock && pos[1] <= endColOffset)) {
                            curRowBlock = y;
                            curColBlock = x;

                            return true;
                        }
                    }
                    pos[1] = 0;
                }

                pos[0]++;
                // The next row offset restarts at the first column block and at startColOffset.
                pos[1] = startColOffset;
                curColBlock = startColBlock;
            }

            // A new row block starts at row offset 0 and rebuilds maxOffset from scratch on its
            // first sweep.
            pos[0] = 0;
            pos[1] = startColOffset;
            firstPass = true;
            maxSeen = -1;
        }

        return false;
    }

    public Object next() {
        return item;
    }

    public int startIndex() {
        // Rejoins block and offset: block 2 with offset 5 gives (2 << 6) | 5 = 133.
        return (curRowBlock << 6) | pos[0];
    }

    public int endIndex() {
        return (curColBlock << 9) | pos[1];
    }

    public void remove() {
    }

}
