/*
 * Checks the sheet's block of cells, keyed by column and row, by comparing its full content as a
 * map after each edit; inserts that push cells past column 63 or row 511 must hand them back.
 */
package app.bitset;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/**
 * The sheet's cell store (64 columns by 512 rows per block): setting cells, inserting and deleting
 * rows, columns and cell ranges, and undo snapshots.
 */
class ChunkedSparseArrayTest {

	/** Every stored cell as "column,row" to value, scanning a little past the block. */
	private static Map<String, Object> cells(ChunkedSparseArray a) {
		Map<String, Object> m = new TreeMap<>();
		// Scanning to column 65 and row 519, beyond the 64 by 512 block, shows any value stored
		// out of bounds.
		for (int c = 0; c < 66; c++) {
			for (int r = 0; r < 520; r++) {
				Object v = a.get(c, r);
				if (v != null) {
					m.put(c + "," + r, v);
				}
			}
		}
		return m;
	}

	/**
	 * Arguments come as column, row, value triples.
	 */
	private static ChunkedSparseArray of(Object... colRowValue) {
		ChunkedSparseArray a = new ChunkedSparseArray();
		for (int i = 0; i < colRowValue.length; i += 3) {
			a.put((Integer) colRowValue[i], (Integer) colRowValue[i + 1], colRowValue[i + 2]);
		}
		return a;
	}

	@Test
	void putAndGetCellsAndTrackTheUsedExtent() {
		ChunkedSparseArray a = of(0, 5, "A", 0, 2, "B", 3, 100, "C", 63, 511, "D");
		assertEquals(Map.of("0,2", "B", "0,5", "A", "3,100", "C", "63,511", "D"), cells(a));
		assertEquals(511, a.getLastIndex());
		assertEquals(63, a.getLastChunkIndex());
		assertEquals("A", a.put(0, 5, "A2"), "put returns the old value");
		assertEquals("A2", a.put(0, 5, null));
		a.put(63, 511, null);
		// Removing D shrinks the extents to C's row 100 and column 3.
		assertEquals(100, a.getLastIndex());
		assertEquals(3, a.getLastChunkIndex());
		assertNull(a.get(-1, 0));
		assertNull(a.get(0, 9999));
	}

	@Test
	void snapshotAndRestoreUndoAClear() {
		ChunkedSparseArray a = of(0, 5, "A", 0, 2, "B", 3, 100, "C", 63, 511, "D");
		Map<String, Object> before = cells(a);
		CellData snap = a.snapshot(0, 0, 3, 200);
		a.clearRange(0, 0, 3, 200);
		assertEquals(Map.of("63,511", "D"), cells(a));
		a.restore(snap);
		assertEquals(before, cells(a));
	}

	@Test
	void cloneIsIndependentOfLaterEdits() {
		ChunkedSparseArray a = of(1, 1, "x");
		ChunkedSparseArray b = (ChunkedSparseArray) a.clone();
		a.put(2, 2, "y");
		assertEquals(Map.of("1,1", "x"), cells(b));
	}

	@Test
	void insertingColumnsShiftsThemAndHandsBackTheOverflow() {
		ChunkedSparseArray a = of(0, 5, "A", 3, 100, "C", 63, 511, "D");
		// Two columns inserted at column 1 move C from column 3 to 5; D would reach column 65, so
		// it comes back in the overflow with its row 511.
		Object[] over = a.shiftRight(1, 2);
		assertEquals(Map.of("0,5", "A", "5,100", "C"), cells(a));
		Object[][] pieces = (Object[][]) over[0];
		assertArrayEquals(new Object[] { "D" }, pieces[1]);
		assertEquals(511, ((int[]) over[1])[1]);
	}

	@Test
	void insertingRowsShiftsThemDownAndHandsBackRowsPastTheBlock() {
		ChunkedSparseArray a = of(0, 5, "A", 2, 10, "B", 1, 510, "E");
		Object[] over = a.shiftLeft(6, 3);
		assertEquals(Map.of("0,5", "A", "2,13", "B"), cells(a));
		assertNotNull(over, "row 513 no longer fits");
	}

	@Test
	void insertingCellsShiftsDownOrRight() {
		ChunkedSparseArray down = of(0, 5, "A", 0, 10, "B", 0, 20, "C", 1, 12, "X");
		// Five rows open in columns 0 to 1 at rows 8 to 12, so B goes to 15, C to 25 and X to 17,
		// while A above stays.
		down.cutRange(0, 8, 1, 12);
		assertEquals(Map.of("0,5", "A", "0,15", "B", "0,25", "C", "1,17", "X"), cells(down));

		ChunkedSparseArray right = of(0, 5, "A", 0, 10, "B", 0, 20, "C", 1, 12, "X");
		// Shifting right moves only the cells in rows 8 to 12, by two columns, so C at row 20
		// stays.
		right.extractRange(0, 8, 1, 12);
		assertEquals(Map.of("0,5", "A", "0,20", "C", "2,10", "B", "3,12", "X"), cells(right));
	}

	@Test
	void deletingColumnsAndRowsClosesTheGap() {
		ChunkedSparseArray cols = of(0, 5, "A", 2, 10, "B", 4, 20, "C");
		cols.deleteRange(1, 2);
		assertEquals(Map.of("0,5", "A", "2,20", "C"), cells(cols));

		ChunkedSparseArray rows = of(0, 5, "A", 0, 10, "B", 0, 20, "C", 2, 15, "Z");
		// Rows 8 to 12 go: B at 10 is deleted, C moves from 20 to 15 and Z from 15 to 10.
		rows.collapseFrom(8, 5);
		assertEquals(Map.of("0,5", "A", "0,15", "C", "2,10", "Z"), cells(rows));
	}

	@Test
	void neighbourLookupsInAColumn() {
		ChunkedSparseArray a = of(0, 5, "A", 0, 10, "B", 2, 7, "C");
		assertEquals(10, a.nextIndexFrom(0, 6));
		assertEquals(5, a.previousIndexFrom(0, 9));
		// Column 2's only value lies at row 7, before row 8, so the search gives -1.
		assertEquals(-1, a.nextIndexFrom(2, 8));
	}
}
