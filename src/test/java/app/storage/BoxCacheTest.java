/*
 * Tests that BoxCache returns the same object for equal values of each boxed type and for equal
 * char arrays turned into strings. Each box must hold its own value. Old entries are dropped once
 * a cache fills. The caches are static, so every test clears them first to start from a known
 * state.
 */
package app.storage;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Sharing boxed cell values and strings read from files, so repeated values take one object. */
class BoxCacheTest {

	@Test
	void everyTypeHandsBackTheSameBoxForAnEqualValue() {
		// Without this, entries left by another test could change which objects come back.
		BoxCache.clearCaches();
		// 1000 is outside the range Integer.valueOf caches on its own, so sameness here must come
		// from BoxCache.
		assertSame(BoxCache.boxInt(1000), BoxCache.boxInt(1000));
		assertSame(BoxCache.boxLong(1L << 40), BoxCache.boxLong(1L << 40));
		assertSame(BoxCache.boxDouble(2.5), BoxCache.boxDouble(2.5));
		assertSame(BoxCache.boxFloat(1.25f), BoxCache.boxFloat(1.25f));
		assertSame(BoxCache.boxShort((short) 3000), BoxCache.boxShort((short) 3000));
		assertSame(BoxCache.boxChar('\u4e2d'), BoxCache.boxChar('\u4e2d'));
		assertSame(BoxCache.stringFromChars("abc".toCharArray()), BoxCache.stringFromChars("abc".toCharArray()));
	}

	@Test
	void boxesHoldTheirOwnValues() {
		BoxCache.clearCaches();
		// Neighbouring values such as 0.1 and 0.2, or "xy" and "xz", each check that different
		// inputs never share a box.
		assertEquals(1000, BoxCache.boxInt(1000));
		assertEquals(1001, BoxCache.boxInt(1001));
		assertEquals(-7L << 40, BoxCache.boxLong(-7L << 40));
		assertEquals(0.1, BoxCache.boxDouble(0.1));
		assertEquals(0.2, BoxCache.boxDouble(0.2));
		assertEquals(9.5f, BoxCache.boxFloat(9.5f));
		assertEquals((short) -3000, BoxCache.boxShort((short) -3000));
		assertEquals('x', BoxCache.boxChar('x'));
		assertEquals("xy", BoxCache.stringFromChars(new char[] { 'x', 'y' }));
		assertEquals("xz", BoxCache.stringFromChars(new char[] { 'x', 'z' }));
	}

	@Test
	void aFullCacheDropsItsOlderHalf() {
		BoxCache.clearCaches();
		// After 10000, 199 more distinct values are boxed; the first box is expected to be gone
		// while the newest, 10199, is still cached.
		Integer first = BoxCache.boxInt(10_000);
		Integer[] later = new Integer[200];
		for (int i = 1; i < 200; i++) {
			later[i] = BoxCache.boxInt(10_000 + i);
		}
		assertNotSame(first, BoxCache.boxInt(10_000), "evicted");
		assertSame(later[199], BoxCache.boxInt(10_199), "recent values stay");
	}
}
