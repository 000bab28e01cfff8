/*
 * Tests three ways of reusing objects. LruCache evicts or reuses slots and releases entries.
 * ArrayPool lends out and takes back arrays, keyed by component type and length. ObjectPool lends
 * copies of a prototype in segments and can grow. Local Entry and Item classes record what the
 * pools do to them. Entry adds its value to a shared list when released, so a test can check which
 * entries were dropped and in what order.
 */
package app.pool;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The caches and pools that keep layout objects and scratch arrays for reuse. */
class PoolsTest {

	/**
	 * A cache entry whose release is recorded rather than acted on, so eviction and removal can be
	 * observed.
	 */
	static class Entry extends CacheEntry {
		final List<Object> released;

		Entry(Object value, List<Object> released) {
			super(value);
			this.released = released;
		}

		@Override
		public void release() {
			released.add(value);
		}
	}

	/**
	 * Fills a cache of 100000 slots exactly to its limit, then adds one more to force an eviction.
	 */
	@Test
	void lruCacheEvictsTheLeastRecentlyUsedUnlockedEntryAtItsLimit() {
		List<Object> released = new ArrayList<>();
		LruCache cache = new LruCache(100000);
		Entry[] entries = new Entry[100000];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = new Entry(i, released);
			assertTrue(cache.add(entries[i]));
		}
		assertTrue(released.isEmpty());
		// Touching entry 0 makes it recent and locking entry 1 exempts it, so the next eviction
		// has to pass over both and takes entry 2, whose value is 2.
		cache.touch(entries[0]);
		entries[1].lock();
		Entry fresh = new Entry("fresh", released);
		assertTrue(cache.add(fresh));
		assertEquals(List.of(2), released, "entry 0 was touched, entry 1 is locked");
		assertSame(fresh, cache.get(2), "the evicted slot is reused");

		// Removing entry 5 releases it and frees slot 5, and the next add is expected to land in
		// that slot.
		cache.remove(entries[5]);
		assertNull(cache.get(5));
		Entry next = new Entry("next", released);
		cache.add(next);
		assertEquals(5, next.getIndex(), "a removed slot is reused first");
		// Entry 1 is unlocked before removal and is released third, which gives the released order
		// 2, 5, 1.
		entries[1].unlock();
		cache.remove(entries[1]);
		assertEquals(List.of(2, 5, 1), released);
	}

	@Test
	void lruCacheGrowsBelowItsHardLimit() {
		// Three adds to a cache built with 2 leave size 3 and nothing released, so this count is
		// not a point of eviction.
		LruCache cache = new LruCache(2);
		List<Object> released = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			cache.add(new Entry(i, released));
		}
		assertEquals(3, cache.size());
		assertTrue(released.isEmpty());
	}

	@Test
	void arrayPoolHandsBackReturnedArraysOfTheSameLength() {
		// Int arrays of length 4 are pooled and length 9 is not, so 9 lies outside the pooled
		// range.
		ArrayPool pool = new ArrayPool(2, 8, int.class);
		int[] a = (int[]) pool.borrow(4);
		int[] b = (int[]) pool.borrow(4);
		pool.giveBack(a);
		pool.giveBack(b);
		assertSame(b, pool.borrow(4), "last returned, first lent");
		assertSame(a, pool.borrow(4));
		// Both pooled length-4 arrays have already been lent out again, so a third borrow has to
		// make a new array.
		assertNotSame(a, pool.borrow(4));
		// A long array handed to an int pool is not kept, so the next borrow still yields an int
		// array.
		pool.giveBack(new long[4]);
		assertEquals(int[].class, pool.borrow(4).getClass(), "other component types are not pooled");
		int[] big = (int[]) pool.borrow(9);
		pool.giveBack(big);
		assertNotSame(big, pool.borrow(9), "lengths outside the range are not pooled");
	}

	@Test
	void arrayPoolChainsSegmentsAndTrims() {
		// With two arrays per bucket, five returned length-3 arrays overflow into further chained
		// segments; trim(1) then keeps a single array.
		ArrayPool pool = new ArrayPool(4, String.class);
		pool.setPerBucket(2);
		String[][] given = new String[5][];
		for (int i = 0; i < 5; i++) {
			given[i] = new String[3];
			pool.giveBack(given[i]);
		}
		pool.trim(1);
		Object kept = pool.borrow(3);
		assertTrue(java.util.Arrays.asList(given).contains(kept));
		assertFalse(java.util.Arrays.asList(given).contains(pool.borrow(3)), "trim(1) kept one array");
	}

	/**
	 * A minimal Poolable that stores the segment, slot and in-use flag the pool assigns it; copy
	 * makes a fresh Item for each new pool member.
	 */
	static class Item implements Poolable {
		Segment segment;
		int slot;
		boolean inUse;

		@Override
		public Object copy() {
			return new Item();
		}

		@Override
		public void reset() {
		}

		@Override
		public void setInUse(boolean inUse) {
			this.inUse = inUse;
		}

		@Override
		public Segment getSegment() {
			return segment;
		}

		@Override
		public void setSegment(Segment segment) {
			this.segment = segment;
		}

		@Override
		public int getSlot() {
			return slot;
		}

		@Override
		public void setSlot(int slot) {
			this.slot = slot;
		}
	}

	@Test
	void objectPoolReusesReturnedItemsAndGrowsWhenFull() {
		// The third borrow from ObjectPool(2, 2) comes from a different segment than the first, so
		// each segment here holds two items.
		ObjectPool pool = new ObjectPool(2, 2);
		Item proto = new Item();
		Item a = (Item) pool.borrow(proto);
		Item b = (Item) pool.borrow(proto);
		Item c = (Item) pool.borrow(proto);
		assertNotSame(proto, a);
		assertNotSame(a, b);
		assertNotSame(a.getSegment(), c.getSegment(), "third item comes from a new segment");
		pool.giveBack(b);
		// An item given back is the next one lent, so b comes straight back.
		assertSame(b, pool.borrow(proto));
		pool.giveBack(c);
		pool.giveBack(a);
		// After c and then a are given back, a is lent first: the most recently returned item
		// wins.
		assertSame(a, pool.borrow(proto));
		// With 0 as its second argument the pool lends one item and then returns null instead of
		// growing.
		ObjectPool fixed = new ObjectPool(1, 0);
		assertNotNull(fixed.borrow(proto));
		assertNull(fixed.borrow(proto), "a pool that may not grow runs out");
	}
}
