/*
 * Checks SortedObjectList. It may hold items out of order, but lookups sort it first, and
 * insertSorted keeps the order as it inserts. It also checks growth from zero capacity, index
 * bounds and clear.
 */
package app.filter.dialog;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The sorted value list behind the auto-filter dialog. */
class SortedObjectListTest {

	@Test
	void lookupsSortFirstAndInsertSortedKeepsOrder() {
		// The list is built out of order, so contains and indexOf have to sort before they search.
		SortedObjectList list = new SortedObjectList(new Object[] { "pear", "apple", "fig" });
		assertTrue(list.contains("fig"));
		assertEquals(0, list.indexOf("apple"));
		list.insertSorted("banana");
		list.add("cherry");
		// add appends at the end, and the lookup sorts apple, banana, cherry, fig, pear, which
		// puts cherry at 2.
		assertEquals(2, list.indexOf("cherry"), "add marks the list unsorted, the lookup re-sorts");
		assertEquals(List.of("apple", "banana", "cherry", "fig", "pear"), list.toVector());
		// A missing value gives a negative index.
		assertTrue(list.indexOf("kiwi") < 0);
	}

	@Test
	void removeAtGrowAndBounds() {
		// Starting at capacity 0 and inserting 9 down to 0 forces the list to grow and makes every
		// insert land at the front.
		SortedObjectList list = new SortedObjectList(0);
		for (int i = 9; i >= 0; i--) {
			list.insertSorted(i);
		}
		assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8, 9]", list.toString());
		// removeAt returns the removed element and shifts the rest left, so 5 moves to index 4.
		assertEquals(4, list.removeAt(4));
		assertEquals(5, list.get(4));
		assertEquals(9, list.size());
		// After the removal the size is 9, so index 9 is out of range.
		assertThrows(IndexOutOfBoundsException.class, () -> list.get(9));
		list.clear();
		assertTrue(list.isEmpty());
		assertEquals("[]", list.toString());
	}
}
