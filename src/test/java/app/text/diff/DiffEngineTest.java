/*
 * Tests that DiffEngine turns two arrays of lines into a list of Hunk values, one per changed
 * region, in order. An optional comparator decides which lines count as equal.
 */
package app.text.diff;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Comparing two versions of a document line by line. */
class DiffEngineTest {

	private static List diff(String[] a, String[] b) {
		return new DiffEngine().diff(a, b);
	}

	@Test
	void changedLineGivesOneHunkOnBothSides() {
		List h = diff(new String[] { "a", "b", "c" }, new String[] { "a", "x", "c" });
		assertEquals(List.of(new Hunk(1, 1, 1, 1)), h);
	}

	@Test
	void insertedAndRemovedLines() {
		// An inserted line and a removed line each give one hunk, with -1 as the second index on
		// the side that has no lines.
		assertEquals(List.of(new Hunk(1, -1, 2, 2)),
				diff(new String[] { "a", "b", "c" }, new String[] { "a", "b", "n", "c" }));
		assertEquals(List.of(new Hunk(1, 1, 0, -1)),
				diff(new String[] { "a", "b", "c" }, new String[] { "a", "c" }));
	}

	@Test
	void identicalTextsHaveNoHunks() {
		assertTrue(diff(new String[] { "a", "b" }, new String[] { "a", "b" }).isEmpty());
	}

	@Test
	void changesAtBothEndsGiveTwoHunksInOrder() {
		List h = diff(new String[] { "a", "b", "c", "d", "e" }, new String[] { "x", "b", "c", "d", "y" });
		// Changes at index 0 and index 4, with equal lines between, give two separate hunks in
		// order.
		assertEquals(List.of(new Hunk(0, 0, 0, 0), new Hunk(4, 4, 4, 4)), h);
	}

	@Test
	void comparatorDecidesWhichLinesMatch() {
		// With a case-insensitive comparator, lines that differ only in case match and give no
		// hunks.
		DiffEngine engine = new DiffEngine(String.CASE_INSENSITIVE_ORDER);
		assertTrue(engine.diff(new String[] { "A", "b" }, new String[] { "a", "B" }).isEmpty());
	}
}
