/*
 * Gathers, one row at a time, the slices of chunk rows that lie inside a rectangle of a
 * SparseTileMap, so a caller can read whole runs of values instead of single cells. setRange
 * splits the corners into 64-row and 512-column blocks, clamps them to the map and finds the first
 * present chunk; when there is none, it marks the collector empty. Each collect call advances to
 * the next row that yields at least one slice. It fills results with the row arrays and
 * resultSpans with packed start and end indices into them, and getLastPos then reports that row.
 */
package app.bitset;

public class SpanCollector {

	private int startRowBlock;
	private int endRowBlock;
	private int curRowBlock;

	private int curColBlock;
	private int startColBlock;
	private int endColBlock;
	
	private int rowPos;
	private int startRowOffset;
	private int endRowOffset;
	private int startColOffset;
	private int endColOffset;

	private int rowOffsetLimit;
	private int rowEndLimit;
	
	final SparseTileMap sheet;
	private boolean empty;
	private int colEnd;
	private int[] buf;

	/**
	 * Row arrays from the last collect call, one per column block that contributed; the array is
	 * reused across calls and has room for 65 entries.
	 */
	public Object[][] results;
	/**
	 * Each entry packs a half-open slice of the matching results array as (start << 16) | end.
	 */
	public int[] resultSpans;
	public int resultCount;

	SpanCollector(SparseTileMap sheet, int row1, int col1, int row2, int col2) {
		super();
		this.sheet = sheet;
		this.buf = new int[1];
		this.results = new Object[65][];
		this.resultSpans = new int[65];

		setRange(row1, col1, row2, col2);
	}

	public void reset(int r1, int c1, int r2, int c2) {
		setRange(r1, c1, r2, c2);
	}

	private void setRange(int startRow, int startCol, int endRow, int endCol) {
		// Extract the corner offsets

		startRowBlock = startRow >> 6;
		startRowOffset = startRow & 63;
		startColBlock = startCol >> 9;
		startColOffset = startCol & 0x1FF;

		endRowBlock = endRow >> 6;
		endRowOffset = endRow & 0x3F;
		endColBlock = endCol >> 9;
		endColOffset = endCol & 0x1FF;

		rowPos = startRowOffset;
		rowOffsetLimit = endRowOffset;

		int firstColumn = sheet.firstOccupiedColumn();

		if (firstColumn > startRowBlock) {
			startRowBlock = firstColumn;
			rowPos = 0;
		}

		if (sheet.chunkIndex.length - 1 < endRowBlock) {
			endRowBlock = sheet.chunkIndex.length - 1;
			rowOffsetLimit = 63;
		}

		ChunkedSparseArray cell = null;

		// Find first cell to iterate
		for (curRowBlock = startRowBlock; curRowBlock <= endRowBlock; curRowBlock++) {
			if (sheet.chunkIndex[curRowBlock] == null) {
				continue;
			}

			int limit = Math.min(sheet.chunkIndex[curRowBlock].length - 1,
					endColBlock);

			for (curColBlock = startColBlock; curColBlock <= limit; curColBlock++) {
				if (sheet.chunkIndex[curRowBlock][curColBlock] >= 0) {
					cell = sheet.chunks
							.get(sheet.chunkIndex[curRowBlock][curColBlock]);
				} else {
					cell = null;
				}

				if (cell != null) {
					break;
				}
			}

			if (cell != null) {
				break;
			}
		}

		if (cell == null) {
			empty = true;
		} else {
			empty = false;
			if (curRowBlock > startRowBlock) {
				startRowBlock = curRowBlock;
				rowPos = 0;
			}

			colEnd = Math.min(sheet.chunkIndex[curRowBlock].length - 1,
					endColBlock);
			
			// The range reaches past the last column block, so take that block up to its end
			if (colEnd < endColBlock) {
				endColOffset = 511;
			}
			
			rowEndLimit = (curRowBlock == endRowBlock) ? rowOffsetLimit : 63;

			// rowPos is backed up by one because collect advances it before reading.
			rowPos -= 1;
		}

	}

	public boolean collect() {
		
		// Earlier results are overwritten, so a caller must read them before the next collect
		// call.
		resultCount = 0;
		int resultNum = 0;
		
		if (empty) {
			return false;
		}

		do {
			rowPos++;

			if (rowPos > rowEndLimit) {
				for (curRowBlock += 1; curRowBlock <= endRowBlock; curRowBlock++) {
					if (sheet.chunkIndex[curRowBlock] == null) {
						continue;
					}

					int len = sheet.chunkIndex[curRowBlock].length;

					if (startColBlock < len) {
						rowPos = 0;
						colEnd = Math.min(len - 1, endColBlock);
						rowEndLimit = (curRowBlock == endRowBlock) ? rowOffsetLimit
								: 63;
						break;
					}
				}

				if (curRowBlock > endRowBlock) {
					return false;
				}
			}

			for (curColBlock = startColBlock; curColBlock <= colEnd; curColBlock++) {

				ChunkedSparseArray cell = null;

				if (sheet.chunkIndex[curRowBlock][curColBlock] >= 0) {
					cell = sheet.chunks.get(sheet.chunkIndex[curRowBlock][curColBlock]);
				}

				if (cell == null) {
					continue;
				}
				
				// Returns the chunk's array for rowPos and puts in buf[0] the column offset of its
				// first element, so array index i is column offs + i.
				Object[] values = cell.chunkAt(rowPos, buf);
				
				if (values != null) {
					int offs = buf[0];
					int len = values.length;

					int	start = 0;
					int	end = len;
					
					// Example: startColOffset 100 with offs 96 skips the first 4 elements.
					if (curColBlock == startColBlock && startColOffset > offs) {
						start = startColOffset - offs;
					}
					
					// In the last column block the slice stops at endColOffset: with offs 96,
					// endColOffset 110 and 20 elements, e is 14 and end is 15, giving (4 << 16) |
					// 15 = 262159 when start is 4. An array that starts past endColOffset gets end
					// 0 and is dropped.
					if (curColBlock == colEnd) {
						if (endColOffset >= offs) {
							int	e = endColOffset - offs;
							
							if (e < len) {
								end = e + 1;
							}
						} else {
							end = 0;
						}
					}
						
					if (start < end) {
                        results[resultCount++] = values;
                        resultSpans[resultNum++] = (start << 16) | end;
					}
				}
			}

		} while (resultCount <= 0);

		return true;
	}

	public int getLastPos() {
		// The collected row is (curRowBlock << 6) | rowPos, and this returns one less; block 1
		// with offset 3 gives 67 - 1 = 66.
		return ((curRowBlock << 6) | rowPos) - 1;
	}
}
