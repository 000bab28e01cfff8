/*
 * Walks the non-null values inside a rectangle of a SparseTileMap row by row, one chunk at a time.
 * setRange splits the corners into 64-row and 512-column blocks with offsets, clamps them to the
 * map and finds the first present chunk, so an empty range leaves curCell null and hasNext returns
 * false at once. hasNext asks the current chunk for the next occupied column offset in rowPos from
 * colPos. It then steps to the next column block, then the next row offset, then the next row
 * block. The value found arrives through the one-slot valueBuf, and the position stays in the
 * block and offset fields for startIndex and endIndex.
 */
package app.bitset;

class NonEmptyCellIterator implements RangeIterator {

    private int startRowBlock;
    private int endRowBlock;

    private int curRowBlock;
    
    private int startColBlock;
    private int endColBlock;
    private int curColBlock;

    private int rowPos;
    private int colPos;
    private int startRowOffset;
    private int endRowOffset;
    private int startColOffset;
    private int endColOffset;

    
    /**
     * The chunk that hasNext searches; null after setRange means the range holds no chunk.
     */
    private ChunkedSparseArray curCell;
    private Object value;
    private Object[] valueBuf;

    private int rowOffsetLimit;
    private int rowEndLimit;
    private int colEnd;

    final SparseTileMap sheet;

    NonEmptyCellIterator(SparseTileMap sheet, int row1, int col1, int row2, int col2) {
        this.sheet = sheet;
        this.valueBuf = new Object[1];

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

        rowPos = startRowOffset;
        colPos = startColOffset;

        // Row offset limit for the last row block; it becomes 63 when endRowBlock is cut to the
        // map's last row block, since that block is then taken whole.
        rowOffsetLimit = endRowOffset;

        int firstColumn = sheet.firstOccupiedColumn();
        
        // The value from firstOccupiedColumn() raises the starting row block; the start row offset
        // no longer applies then, so rowPos starts at 0.
        if (firstColumn > startRowBlock) {
            startRowBlock = firstColumn;
            rowPos = 0;
        }

        if (sheet.chunkIndex.length - 1 < endRowBlock) {
            endRowBlock = sheet.chunkIndex.length - 1;
            rowOffsetLimit = 63;
        }

        curCell = null;
        
        // Find first cell to iterate
        for (curRowBlock = startRowBlock; curRowBlock <= endRowBlock; curRowBlock++) {
            if (sheet.chunkIndex[curRowBlock] == null) {
                continue;
            }
            
            int limit = Math.min(sheet.chunkIndex[curRowBlock].length - 1, endColBlock);
            
            for (curColBlock = startColBlock; curColBlock <= limit; curColBlock++) {
                // A negative chunkIndex entry marks a missing chunk.
                if (sheet.chunkIndex[curRowBlock][curColBlock] >= 0) {
                    curCell = sheet.chunks.get(sheet.chunkIndex[curRowBlock][curColBlock]);
                } else {
                    curCell = null;
                }

                if (curCell == null) {
                    continue;
                }
                
                // Only the start column block begins at startColOffset; a first chunk further
                // right starts at column offset 0.
                if (curColBlock != startColBlock){
                    colPos = 0;
                }
                break;
            }
            
            if (curCell != null) {
                break;
            }
        }
        
        if (curCell != null) {
            if (curRowBlock > startRowBlock) {
                startRowBlock = curRowBlock;
                rowPos = 0;
            }
            
            colEnd = Math.min(sheet.chunkIndex[curRowBlock].length - 1, endColBlock);
            // rowEndLimit is the last row offset to visit in the current row block: rowOffsetLimit
            // in the end block and 63 elsewhere.
            rowEndLimit = (curRowBlock == endRowBlock) ? rowOffsetLimit : 63;
            
            // Backs colPos up by one because hasNext advances it before searching.
            colPos -= 1;
        }
        
    }

    public boolean hasNext() {
        if (curCell == null) {
            return false;
        }
        
        colPos += 1;
        
        do {
            // A non-negative result is the column offset of the value found within the chunk, and
            // the value itself is written to valueBuf[0].
            int rowIndex = curCell.findIndexInChunk(rowPos, colPos, valueBuf);

            if (rowIndex >= 0) {
                // Offsets past endColOffset in the end column block are rejected, and the search
                // moves on.
                if (curColBlock < endColBlock || (curColBlock == endColBlock && rowIndex <= endColOffset)) {

                    colPos = rowIndex;
                    value = valueBuf[0];
                    return true;
                }
            }
            
            do {
                if (curColBlock < colEnd) {
                    curColBlock++;
                    colPos = 0;
                } else {
                    // Past the last column block the scan wraps to the next row offset, starting
                    // again at startColBlock and startColOffset.
                    curColBlock = startColBlock;
                    rowPos += 1;
                    colPos = startColOffset;

                    if (rowPos > rowEndLimit) {
                        for (curRowBlock += 1; curRowBlock <= endRowBlock; curRowBlock++) {
                            if (sheet.chunkIndex[curRowBlock] == null) {
                                continue;
                            }
                            
                            int len = sheet.chunkIndex[curRowBlock].length;
                            
                            // A row block qualifies only if it reaches the start column block; for
                            // example, with startColBlock 2 a row holding two column blocks is
                            // skipped.
                            if (startColBlock < len) {
                                rowPos = 0;
                                colEnd = Math.min(len - 1, endColBlock);
                                rowEndLimit = (curRowBlock == endRowBlock) ? rowOffsetLimit : 63;
                                break;
                            }
                        }
                        
                        if (curRowBlock > endRowBlock) {
                            return false;
                        }
                    }
                }

                // After each move the loop keeps stepping until it lands on a present chunk.
                if (sheet.chunkIndex[curRowBlock][curColBlock] >= 0) {
                    curCell = sheet.chunks.get(sheet.chunkIndex[curRowBlock][curColBlock]);
                } else {
                    curCell = null;
                }
            } while (curCell == null);

        } while (true);

    }

    public int startIndex() {
        return (curRowBlock << 6) | rowPos;
    }

    public int endIndex() {
        return (curColBlock << 9) | colPos;
    }

    public Object next() {
        return value;
    }

    public void remove() {
    }
}
