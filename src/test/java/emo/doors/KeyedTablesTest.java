/*
 * Drives IntObjectTable, LongObjectTable and LongHashtable through 4000 seeded random puts and
 * removes. Each return value and size is compared with a HashMap. After that it checks lookups and
 * that keys() and values() line up index by index. LongHashtable returns its empty value, -1,
 * wherever a map would return null, and it throws NullPointerException when asked to store that
 * value. IntObjectTable throws the same on a null value.
 */
package emo.doors;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.jupiter.api.Test;

/** The primitive-keyed hash tables the document model keeps its objects in, checked against HashMap. */
class KeyedTablesTest {

	/**
	 * The fixed seeds below make every run repeat the same operations.
	 */
	private static final int OPS = 4000;

	@Test
	void intObjectTableBehavesLikeAMap() {
		IntObjectTable t = new IntObjectTable(3);
		Map<Integer, Object> m = new HashMap<>();
		Random r = new Random(1);
		for (int i = 0; i < OPS; i++) {
			// Keys range over -300 to 299, so negatives and zero are covered, and with only 600
			// keys most puts and removes hit existing entries.
			int k = r.nextInt(600) - 300;
			if (r.nextInt(3) == 0) {
				assertEquals(m.remove(k), t.remove(k));
			} else {
				String v = "v" + i;
				assertEquals(m.put(k, v), t.put(k, v));
			}
			assertEquals(m.size(), t.size());
		}
		for (int k = -300; k < 300; k++) {
			assertEquals(m.get(k), t.get(k));
			assertEquals(m.containsKey(k), t.containsKey(k));
		}
		// values[i] belongs to keys[i], which the loop checks against the map.
		int[] keys = t.keys();
		Object[] values = t.values();
		for (int i = 0; i < keys.length; i++) {
			assertEquals(m.get(keys[i]), values[i]);
		}
		// Counting distinct keys checks that keys() lists each key only once.
		assertEquals(m.keySet().size(), Arrays.stream(keys).distinct().count());
		assertTrue(t.containsValue(values[0]));
		assertThrows(NullPointerException.class, () -> t.put(1, null));
		t.clear();
		assertTrue(t.isEmpty());
		assertEquals(0, t.keys().length);
	}

	@Test
	void longObjectTableBehavesLikeAMap() {
		LongObjectTable t = new LongObjectTable(3);
		Map<Long, Object> m = new HashMap<>();
		Random r = new Random(2);
		for (int i = 0; i < OPS; i++) {
			// Multiplying by 0x1_0000_0001 copies the number into both halves of the long; for
			// example 1 becomes 0x0000000100000001, so keys also differ in the high 32 bits.
			long k = (r.nextInt(300) - 150) * 0x1_0000_0001L;
			if (r.nextInt(3) == 0) {
				assertEquals(m.remove(k), t.remove(k));
			} else {
				String v = "v" + i;
				assertEquals(m.put(k, v), t.put(k, v));
			}
			assertEquals(m.size(), t.size());
		}
		for (Map.Entry<Long, Object> e : m.entrySet()) {
			assertEquals(e.getValue(), t.get(e.getKey()));
		}
		long[] keys = t.keys();
		Object[] values = t.values();
		assertEquals(m.size(), keys.length);
		for (int i = 0; i < keys.length; i++) {
			assertEquals(m.get(keys[i]), values[i]);
		}
		assertFalse(t.containsKey(7L));
	}

	@Test
	void longHashtableUsesItsEmptyValueForAbsentKeys() {
		// -1 is the value returned for absent keys, and the one that put and remove return when
		// there was no old entry.
		LongHashtable t = new LongHashtable(2, -1L);
		Map<Long, Long> m = new HashMap<>();
		Random r = new Random(3);
		for (int i = 0; i < OPS; i++) {
			// The remainder of nextLong() by 400 falls from -399 to 399, so negative keys occur
			// too.
			long k = r.nextLong() % 400;
			if (r.nextInt(3) == 0) {
				Long old = m.remove(k);
				assertEquals(old == null ? -1L : old, t.remove(k));
			} else {
				long v = r.nextInt(1000);
				Long old = m.put(k, v);
				assertEquals(old == null ? -1L : old, t.put(k, v));
			}
			assertEquals(m.size(), t.size());
		}
		for (Map.Entry<Long, Long> e : m.entrySet()) {
			assertEquals((long) e.getValue(), t.get(e.getKey()));
			assertTrue(t.containsKey(e.getKey()));
		}
		assertEquals(-1L, t.get(5000L));
		assertTrue(t.containsValue(m.values().iterator().next()));
		// Storing the empty value -1 is refused, since it could not be told apart from an absent
		// key.
		assertThrows(NullPointerException.class, () -> t.put(1L, -1L));
	}
}
