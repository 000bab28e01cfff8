/*
 * Tests the slide-order helpers in ArrayUtils2. Each result of moveValue and insertAt is compared
 * with the same change made on a List. floorIndex is compared with a brute-force search over
 * random increasing offsets.
 */
package app.shape.draw;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

/** The id arrays that keep slide order: moving and inserting slides, and finding the slide of an outline position. */
class ArrayUtils2Test {

	private static List<Integer> list(int[] a) {
		List<Integer> l = new ArrayList<>();
		for (int v : a) {
			l.add(v);
		}
		return l;
	}

	@Test
	void movingASlideShiftsTheOthers() {
		int[] ids = { 10, 11, 12, 13, 14 };
		// Every value is moved to every index, and the expected order comes from removing it from
		// a list and inserting it at that index.
		for (int target : ids) {
			for (int to = 0; to < ids.length; to++) {
				List<Integer> expected = list(ids);
				expected.remove(Integer.valueOf(target));
				expected.add(to, target);
				assertEquals(expected, list(ArrayUtils2.moveValue(ids, target, to)), target + " to " + to);
			}
		}
		// A target index of 99 is past the end, so the value moves to the last place.
		assertEquals(List.of(11, 12, 13, 14, 10), list(ArrayUtils2.moveValue(ids, 10, 99)), "clamped to the end");
		assertEquals(List.of(10, 99, 11, 12, 13, 14), list(ArrayUtils2.insertAt(ids, 99, 1)));
		// An insert index past the end appends the value.
		assertEquals(List.of(10, 11, 12, 13, 14, 99), list(ArrayUtils2.insertAt(ids, 99, 9)));
	}

	@Test
	void outlinePositionFindsTheSlideItFallsIn() {
		// The fixed seed makes the random gaps the same on every run; offsets start at 0 and rise
		// by 1 to 4 each step.
		Random r = new Random(3);
		for (int n = 1; n < 12; n++) {
			int[] offsets = new int[n];
			for (int i = 1; i < n; i++) {
				offsets[i] = offsets[i - 1] + 1 + r.nextInt(4);
			}
			// Positions run from -1, before the first offset, to two past the last, so both ends
			// are covered.
			for (int pos = -1; pos <= offsets[n - 1] + 2; pos++) {
				int expected = -1;
				// The expected answer is the last index whose offset is at or below the position,
				// or -1 if there is none.
				for (int i = 0; i < n; i++) {
					if (offsets[i] <= pos) {
						expected = i;
					}
				}
				assertEquals(expected, ArrayUtils2.floorIndex(pos, offsets), "position " + pos + " in " + list(offsets));
			}
		}
	}
}
