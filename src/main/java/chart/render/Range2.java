/*
 * Tracks the smallest and largest values fed in; a new range has min above max until one value is
 * included, and includeRange widens it to cover another range.
 */
package chart.render;

public class Range2 {
	public double min = Double.MAX_VALUE;
	public double max = -min;

	public Range2(double[] values, double ignorableOne) {
		includeValues(values, ignorableOne);
	}

	public Range2() {
	}

	public Range2(Range2 that) {
		this.min = that.min;
		this.max = that.max;
	}

	public Range2(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public void includeValues(double[] values, double ignorableOne) {
		if (values == null) {
			return;
		}
		for (double v : values) {
			includeValue(v, ignorableOne,false);
		}
	}

	/**
	 * A limit of zero or less means no cap; NaN is always dropped here, so {3, NaN, 7} gives 3 to
	 * 7, whereas includeValues maps NaN to 0 and gives 0 to 7.
	 */
	public void includeValuesLimited(double[] values, double ignorableOne, int limit, boolean skipNonFinitates) {
		if (values == null) {
			return;
		}
		int l = values.length;
		if (limit > 0)
			l = l > limit ? limit : l;
		for (int i = 0; i < l; i++) {
			if (!Double.isNaN(values[i]))
				includeValue(values[i], ignorableOne, skipNonFinitates);
		}
	}

	/**
	 * Values equal to ignorableOne are skipped; NaN and infinities are skipped when
	 * skipNonFinitates is set, and otherwise counted as 0.
	 */
	public void includeValue(double v, double ignorableOne, boolean skipNonFinitates) {
		if (v != ignorableOne) {
			if (Double.isNaN(v) || Double.isInfinite(v)) {
				if (skipNonFinitates)
					return;
				v = 0;
			}
			if (v < min) {
				min = v;
			}
			if (v > max) {
				max = v;
			}
		}
	}

	public void includeRange(Range2 that) {
		min = Math.min(min, that.min);
		max = Math.max(max, that.max);
	}
}
