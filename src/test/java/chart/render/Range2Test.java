/*
 * Checks how Range2 collects a min and max from value arrays: it leaves out a given ignorable
 * value, counts non-finite values as zero or skips them, and can stop after a set number of
 * values.
 */
package chart.render;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The value range a chart axis is scaled to. */
class Range2Test {

	@Test
	void rangeOfSeriesValuesLeavesOutTheIgnorableValue() {
		// 1e30 is given as the value to ignore, so the max stays 9 rather than 1e30.
		Range2 r = new Range2(new double[] { 3, -2.5, 9, 1e30 }, 1e30);
		assertEquals(-2.5, r.min);
		assertEquals(9, r.max);
		// Merging a range built from {12} raises the max and leaves the min at -2.5.
		r.includeRange(new Range2(new double[] { 12 }, Double.NaN));
		assertEquals(12, r.max);
		assertEquals(-2.5, r.min);
	}

	@Test
	void nonFiniteValuesCountAsZeroUnlessSkipped() {
		Range2 r = new Range2();
		// A limit of 3 reads 5, infinity and 7; infinity counts as 0, so the min becomes 0.
		r.includeValuesLimited(new double[] { 5, Double.POSITIVE_INFINITY, 7, 8 }, Double.NaN, 3, false);
		assertEquals(0, r.min, "infinity counts as 0");
		assertEquals(7, r.max, "only the first three values");
		Range2 s = new Range2();
		// With a limit of 0 the last value 8 is still read. With skipping on, NaN and negative
		// infinity add nothing.
		s.includeValuesLimited(new double[] { 5, Double.NaN, Double.NEGATIVE_INFINITY, 8 }, Double.NaN, 0, true);
		assertEquals(5, s.min);
		assertEquals(8, s.max);
	}
}
