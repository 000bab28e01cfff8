/*
 * Counts release calls on two CellSlot objects to check that CellCache keeps the first entry put
 * for an index and that clear releases the stored entries.
 */
package style.gallery;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Cell overrides kept by index; clearing the cache releases every one of them. */
class CellCacheTest {

	@Test
	void firstEntryForAnIndexStaysAndClearReleasesAll() {
		int[] released = new int[1];
		CellSlot a = new CellSlot() {
			@Override
			public void release() {
				released[0]++;
			}
		};
		CellSlot b = new CellSlot() {
			@Override
			public void release() {
				released[0]++;
			}
		};
		CellCache cache = new CellCache();
		cache.putEntry(1, a);
		// A second put for index 1 leaves a in place.
		cache.putEntry(1, b);
		assertSame(a, cache.getEntry(1));
		cache.putEntry(2, b);
		cache.clear();
		// a under index 1 and b under index 2 give two releases.
		assertEquals(2, released[0]);
		assertNull(cache.getEntry(1));
	}
}
