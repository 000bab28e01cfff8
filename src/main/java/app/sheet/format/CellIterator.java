/*
 * Iterates over the values in a CellStore whose first key lies between startCol and limitCol and
 * whose second key lies between endCol and limitRow, row by row from firstRow to lastRow. spans
 * holds two ints per row: an offset from the row's base and a slot index that gives the entry
 * count. Within a row, entries are sorted by the key in column 0. Each entry lists second keys at
 * odd columns, each followed by its value. hasNext finds and stores the next match, and next only
 * returns it.
 */
package app.sheet.format;

import app.bitset.RangeIterator;

public class CellIterator implements RangeIterator {

	private int row;

	private int startCol;

	private int endCol;

	private int startValue;

	private int endValue;

	private int limitCol;

	private int limitRow;

	private int pos;

	private int base;

	private int span;

	private int index;

	private int[] spans;

	private boolean flagged;

	final CellStore owner;

	private int rowIndex;

	private int lastRow;

	private Object value;

	/**
	 * range supplies, in order, the rowIndex passed to getRowStart, then firstRow, then lastRow.
	 */
	CellIterator(CellStore owner, int[] range, int firstCol, int lastCol, int maxCol, int maxRow) {
		this.owner = owner;
		load(range[0], range[1], range[2]);
		reset(firstCol, lastCol, maxCol, maxRow);
	}

	public void load(int rowIndex, int firstRow, int lastRow) {
		row = owner.getRowStart(rowIndex);
		// A TRUE in column 5 of the start row moves the first entry one row further down.
		flagged = (owner.table.get(row, 5) == Boolean.TRUE);
		spans = owner.getSpans(rowIndex);
		this.rowIndex = firstRow;
		this.lastRow = lastRow;
	}

	@Override
	public void reset(int firstCol, int lastCol, int maxCol, int maxRow) {
		startCol = firstCol;
		endCol = lastCol;
		limitCol = maxCol;
		limitRow = maxRow;
		// -1 means there is no current match, so the next hasNext starts a fresh scan at rowIndex.
		startValue = -1;
		endValue = -1;
	}

	// Walks the entries from pos up to limit and stops at the first one inside the bounds.
	private boolean seekInRow(int limit) {
		while (pos < limit) {
			int col = ((Integer) owner.table.get(pos, 0)).intValue();
			if (col > limitCol) {
				break;
			}
			int blockLen = CellStore.getRowLength(owner.table, pos);
			int minRow = ((Integer) owner.table.get(pos, 1)).intValue();
			int maxRow = ((Integer) owner.table.get(pos, blockLen - 2)).intValue();
			// The entry qualifies only if its second keys, which run from minRow to maxRow,
			// overlap the range from endCol to limitRow.
			if (limitRow >= minRow && endCol <= maxRow) {
				if (endCol <= minRow) {
					index = 1;
				} else if (endCol == maxRow) {
					index = blockLen - 2;
				} else {
					index = owner.searchInRow(pos, 1, blockLen, endCol);
					if (index < 0) {
						// A negative search result encodes an insertion point. For example, -4
						// becomes index 3, the first second key above endCol.
						index = -(index + 1);
					}
				}
				int rowIdx = ((Integer) owner.table.get(pos, index)).intValue();
				if (rowIdx <= limitRow) {
					endValue = rowIdx;
					startValue = col;
					value = owner.table.get(pos, index + 1);
					return true;
				}
			}
			pos++;
		}
		return false;
	}

	@Override
	public boolean hasNext() {
		// Each call moves the iterator forward. Calling it twice without next skips a value.
		if (startValue == -1) {
			int rowBase = row + 1;
			if (flagged) {
				rowBase++;
			}
			while (rowIndex <= lastRow) {
				// A null spans array gives length 0, so every row is skipped.
				int spanLen = spans == null ? 0 : spans.length;
				int spanSlot = rowIndex << 1;
				if (spanSlot < spanLen && spans[spanSlot] != -1) {
					base = rowBase + spans[spanSlot];
					int spanIndex = spans[spanSlot + 1];
					span = ((Integer) owner.table.get(row, spanIndex + 1)).intValue();
					// A span count of zero or less means the row has no entries.
					if (span <= 0) {
						rowIndex++;
						continue;
					}
					int colStart = ((Integer) owner.table.get(base, 0)).intValue();
					int colEnd = ((Integer) owner.table.get(base + span - 1, 0)).intValue();
					if (limitCol >= colStart && startCol <= colEnd) {
						pos = base;
						int spanEnd = base + span;
						if (startCol <= colStart) {
							pos = base;
						} else if (startCol == colEnd) {
							pos = spanEnd - 1;
						} else {
							// The negative result is decoded the same way: -3 becomes pos 2, the
							// first entry whose key is above startCol.
							pos = owner.searchRows(base, spanEnd, startCol);
							if (pos < 0) {
								pos = -(pos + 1);
							}
						}
						if (seekInRow(spanEnd)) {
							return true;
						}
					}
				}
				rowIndex++;
			}
			return false;
		}

		// Continue within the current entry before moving on to the next one.
		boolean advanceRow = false;
		// Once the last match reached limitRow, no higher second key in this entry can qualify.
		if (endValue == limitRow) {
			advanceRow = true;
		} else {
			index += 2;
			Object cell = owner.table.get(pos, index);
			// A null after the last pair ends the entry's list.
			if (cell == null) {
				advanceRow = true;
			} else {
				int rowIdx = ((Integer) cell).intValue();
				if (rowIdx <= limitRow) {
					endValue = rowIdx;
					value = owner.table.get(pos, index + 1);
					return true;
				}
				advanceRow = true;
			}
		}

		if (advanceRow) {
			pos++;
			int spanEnd = base + span;
			// If the current entry's key already equals limitCol, no later entry in the row can
			// qualify.
			if (startValue != limitCol && pos < spanEnd) {
				if (seekInRow(spanEnd)) {
					return true;
				}
				advanceRow = true;
			}
			if (advanceRow) {
				rowIndex++;
				startValue = -1;
				endValue = -1;
				// Moves to the next row with the state cleared, so this call goes back into the
				// fresh-scan branch.
				return hasNext();
			}
			return false;
		}

		return false;
	}

	@Override
	public Object next() {
		return value;
	}

	@Override
	public void remove() {
	}

	public int getRowIndex() {
		return rowIndex;
	}

	void skip(int rowIndex, int colIndex) {
	}

	@Override
	public int startIndex() {
		return startValue;
	}

	@Override
	public int endIndex() {
		return endValue;
	}
}
