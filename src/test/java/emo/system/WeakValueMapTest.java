/*
 * Compares WeakValueMap with a HashMap under a seeded random mix of puts and removes, then checks
 * that entries whose WeakReference has been cleared are dropped once the table fills.
 */
package emo.system;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.jupiter.api.Test;

/** The int-keyed cache whose weakly held values are purged when it fills up. */
class WeakValueMapTest {

	@Test
	void behavesLikeAMapWhileValuesLive() {
		WeakValueMap t = new WeakValueMap(3);
		Map<Integer, Object> m = new HashMap<>();
		// The fixed seed makes the sequence of operations the same on every run.
		Random r = new Random(4);
		for (int i = 0; i < 3000; i++) {
			// 500 keys from −250 to 249 include negatives and repeat often over 3000 steps, so
			// puts replace values and removes find keys.
			int k = r.nextInt(500) - 250;
			if (r.nextInt(3) == 0) {
				assertEquals(m.remove(k), t.remove(k));
			} else {
				String v = "v" + i;
				assertEquals(m.put(k, v), t.put(k, v));
			}
			assertEquals(m.size(), t.size());
		}
		for (int k = -250; k < 250; k++) {
			assertEquals(m.get(k), t.get2(k));
		}
	}

	@Test
	void clearedReferencesArePurgedWhenTheTableFills() {
		WeakValueMap t = new WeakValueMap(4, 1.0f);
		WeakReference dead = new WeakReference(new Object());
		dead.clear();
		// The same cleared reference fills three slots, so those entries hold no live value.
		t.put(1, dead);
		t.put(2, dead);
		t.put(3, dead);
		t.put(4, "strong");
		// Keys 4 and 5 survive and the three dead entries are gone, so the expected size is 2.
		t.put(5, "next");
		assertEquals(2, t.size(), "the three cleared references made room");
		assertNull(t.get2(1));
		assertEquals("strong", t.get2(4));
		assertEquals("next", t.get2(5));
	}
}
