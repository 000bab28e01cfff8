/*
 * Walks the non-null values inside a rectangle of a SparseTileMap column by column. For each
 * 512-column block it takes every column offset and, for each offset, scans the row blocks from
 * top to bottom, letting the chunk's seekValue find the next value in that column from pos[0]. The
 * first sweep over the row blocks records the widest row's last column block to cut colLimit. The
 * first sweep of each column block records the highest getLastIndex among its chunks to cut
 * spanEnd. setRange splits the corners into blocks and offsets and clamps the row blocks, and
 * hasNext resumes from curRowBlock, curColBlock and pos.
 */
package app.bitset;

class SpanCellIterator implements RangeIterator {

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
    /**
     * Set true only by the constructor, so the cut of colLimit from the row lengths happens once
     * per instance; setRange leaves this flag alone.
     */
    private boolean firstRow;
    private int maxRowSeen;
    private int colLimit;
    private int startColOffset;
    private int endColOffset;
    /**
     * The first row block to scan: startRowBlock raised to the value from firstOccupiedColumn();
     * each new column offset restarts the row scan here.
     */
    private int lastRowBlock;

    boolean firstCol;
    int spanEnd;
    int maxSpan;

    public SpanCellIterator(SparseTileMap sheet, int row1, int col1, int row2, int col2) {
        this.sheet = sheet;
        this.firstRow = true;
        this.maxRowSeen = -1;
        this.lastRowBlock = -1;
        this.firstCol = true;
        this.spanEnd = -1;
        this.maxSpan = -1;

        setRange(row1, col1, row2, col2);

    }

    public void reset(int r1, int c1, int r2, int c2) {
        setRange(r1, c1, r2, c2);
    }

    private void setRange(int startRow, int startCol, int endRow, int endCol) {
        // Extract the corner offsets
        startRowBlock = startRow >> 6;
        startRowOffset = startRow & 0x3F;
        startColBlock = startCol >> 9;
        startColOffset = startCol & 0x1FF;
        endRowBlock = endRow >> 6;
        endRowOffset = endRow & 0x3F;
        endColBlock = endCol >> 9;
        endColOffset = endCol & 0x1FF;
        lastRowBlock = Math.max(startRowBlock, sheet.firstOccupiedColumn());
        curRowBlock = lastRowBlock;
        curColBlock = startColBlock;
        maxRowBlock = Math.min(endRowBlock, sheet.chunkIndex.length - 1);
        // A negative lastRowBlock leaves colLimit at -1, so hasNext visits no column block.
        colLimit = (lastRowBlock < 0) ? -1 : endColBlock;
        // pos[0] starts one before the first row because hasNext increments it before searching.
        pos = new int[] {lastRowBlock == startRowBlock ? startRowOffset -1 : -1, startColOffset};
    }

    public boolean hasNext() {
        pos[0]++;

        for (int x = curColBlock; x <= colLimit; x++) {
            if (firstCol) {
                spanEnd = (x != endColBlock) ? 511 : endColOffset;
            }

            while (pos[1] <= spanEnd) {
                for (int y = curRowBlock; y <= maxRowBlock; y++) {
                    if (firstRow) {
                        if (sheet.chunkIndex[y] != null && sheet.chunkIndex[y].length > 0) {
                            maxRowSeen = Math.max(maxRowSeen, sheet.chunkIndex[y].length - 1);
                        }

                        if (y == maxRowBlock) {
                            colLimit = Math.min(colLimit, maxRowSeen);

                            firstRow = false;
                        }
                    }

                    ChunkedSparseArray cell = sheet.chunkAt(y, x, false);

                    int lastIndex = (cell != null) ? cell.getLastIndex() : -1;

                    if (firstCol) {
                        maxSpan = Math.max(maxSpan, lastIndex);

                        if (y == maxRowBlock) {
                            spanEnd = Math.min(spanEnd, maxSpan);
                            firstCol = false;
                        }
                    }

                    if (pos[1] <= lastIndex) {
                        item = cell.seekValue(pos[1], pos);

                        // A row past endRowOffset in the end row block is rejected, and the scan
                        // moves on to the next row block.
                        if (item != null && (y < endRowBlock || y == endRowBlock && pos[0] <= endRowOffset)) {
                            curRowBlock = y;
                            curColBlock = x;

                            return true;
                        }
                    }

                    // A later row block is searched from row offset 0.
                    pos[0] = 0;
                }

                // For the next column offset, rows restart at startRowOffset when curRowBlock is
                // the start block and at 0 otherwise, and the row scan goes back to lastRowBlock.
                pos[0] = (curRowBlock == startRowBlock) ? startRowOffset : 0;
                pos[1]++;
                curRowBlock = lastRowBlock;
            }

            pos[0] = (curRowBlock == startRowBlock) ? startRowOffset : 0;
            // The next column block starts at column offset 0 and recomputes spanEnd.
            pos[1] = 0;
            firstCol = true;
            maxSpan = -1;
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
