/*
 * Shared helpers for series fills over parallel arrays fillObjs and fillMarks, indexed by row.
 * They collect the rows not marked 2 and fill, link or mark rows by setting marks 5 or OR-ing in
 * 4. They also derive a common step from neighbouring row and value differences. sumOfSteps is
 * static, so each step computation overwrites the value that every instance reads.
 */
package app.sheet.cells;

import emo.system.AppContext2;

public abstract class SeriesFillBase {

	/**
	 * Starts at -1 or 1 from FrameEdge.reversed; linkRange, setRangeToThis and markIndices
	 * overwrite it.
	 */
	protected double direction = FrameEdge.reversed ? -1 : 1;

	protected double value;
	
	protected Object cachedValue;

	protected static final int MIN_INT_FLAG = Integer.MIN_VALUE;

	protected static double sumOfSteps;
	
	protected SeriesFillBase() {
	}

	protected abstract boolean sameKind(SeriesFillBase config2);

	protected abstract void applyFill(AppContext2 ac2, Object[] fillObjs,
			byte[] fillMarks, int firstRow, int lastRow);

	protected abstract Object computeValue(AppContext2 ac2,
			boolean selecting, Object firstValObj, int step);

	/**
	 * Returns offsets from first of the rows not marked 2. With first 3, last 6 and row 4 marked
	 * 2, the result is {0, 2, 3}.
	 */
	protected int[] collectUnmarked(byte[] fillMarks, int first, int last) {
		int count = 0;
		int[] all = new int[last - first + 1];
		int i = first;
		// 2 marks a row that is skipped
		while (i <= last)
			if (fillMarks[i++] != 2)
				all[count++] = i - 1 - first;
		
		if (count != all.length) {
			int[] shortArray = new int[count];
			System.arraycopy(all, 0, shortArray, 0, count);
			all = shortArray;
		}
		return all;
	}

	protected void clearRange(Object[] fillObjs, byte[] fillMarks, int row, int end) {
		for (; row <= end; row++) {
			fillObjs[row] = null;
			fillMarks[row] = 0;
		}
	}
	
	/**
	 * The loop increments before use, so the start row itself is untouched: with row 3 and end 5,
	 * only rows 4 and 5 are filled. Rows marked 2 keep their content.
	 */
	protected void fillRange(Object[] fillObjs, byte[] fillMarks,
			Object firstValObj, int row, int end) {
		while (row++ < end) {
			if (fillMarks[row] != 2) {
				fillObjs[row] = firstValObj;
				fillMarks[row] = 5;
			}
		}
	}
	
	/**
	 * Walks all from its end down to index 1, skipping all[0]. Each visited slot must hold a
	 * SeriesFillBase, since its value is read into valueSet. ChartSettingsPanel slots keep their
	 * object with direction set, and other slots receive the shared valueSet array.
	 */
	protected void linkRange(Object[] fillObjs,
			byte[] fillMarks, int[] all, int first, double linkStep) {
		int last = all.length - 1;
		double[] valueSet = new double[last];
		direction = linkStep;
		int i = last;
		while (i > 0) {
			last = all[i--] + first;
			valueSet[i] = ((SeriesFillBase) fillObjs[last]).value;
			if (fillObjs[last] instanceof ChartSettingsPanel) {
				ChartSettingsPanel newValObj = (ChartSettingsPanel) fillObjs[last];
				newValObj.direction = linkStep;
				fillObjs[last] = newValObj;
			} else {
				fillObjs[last] = valueSet;
			}
			fillMarks[last] = 5;
		}
	}
	
	/**
	 * value becomes the value at the end row. With row 2, end 5, step 10 and linkStep 3, the
	 * result is 10 + 3 × 3 = 19.
	 */
	protected void setRangeToThis(Object[] fillObjs, byte[] fillMarks,
			int row, int end, double step, double linkStep) {
		direction = linkStep;
		value = step + (end - row) * linkStep;
		while (row <= end) {
			fillObjs[row] = this;
			fillMarks[row++] = 5;
		}
	}
	
	protected void markIndices(Object[] fillObjs, byte[] fillMarks, int[] all,
			int first) {
		direction = 0;
		int i = all.length;
		while (i-- > 0) {
			int row = all[i] + first;
			fillObjs[row] = this;
			fillMarks[row] |= 4;
		}
	}
	
	protected double scaleValue(double value) {
		return value;
	}
	
	protected int adjustInt(int value) {
		return value;
	}
	
	/**
	 * Checks that neighbouring differences of the two arrays stay in one ratio, using
	 * cross-multiplication in long, and returns Integer.MIN_VALUE otherwise. The step is the
	 * smallest adjusted difference of allRowsInt. sumOfSteps is the sum of the differences plus
	 * that minimum: {0, 2, 4} against {1, 3, 5} gives step 2 and sumOfSteps 6.
	 */
	protected int computeIntStep(int[] allRowsInt, int[] allValuesInt) {
		// step == smallest difference between neighboring values
		int step = adjustInt(allRowsInt[1] - allRowsInt[0]);
		long denominator = allValuesInt[1] - allValuesInt[0];
		long firstStep = step;
		long total = step;
		for (int k = 2; k < allRowsInt.length; k++) {
			int lastSteps;
			if (firstStep * (allValuesInt[k] - allValuesInt[k - 1])
					!= denominator * (lastSteps =
					adjustInt(allRowsInt[k] - allRowsInt[k - 1])))
				return Integer.MIN_VALUE;
			
			if (step > lastSteps)
				step = lastSteps;
			total += (long) lastSteps;
		}
        sumOfSteps = total + step;
		return step;
	}
	
	/**
	 * Same check as computeIntStep, but the step comes from the value differences, and the failure
	 * result is MIN_INT_FLAG.
	 */
	protected long computeLongStep(long[] allValuesLong, int[] allRowsLong) {
		// step == smallest difference between neighboring values
		long step = allValuesLong[1] - allValuesLong[0];
		long denominator = allRowsLong[1] - allRowsLong[0];
		long firstStep = step;
		long total = step;
		for (int k = 2; k < allValuesLong.length; k++) {
			long lastStep;
			if (firstStep * (allRowsLong[k] - allRowsLong[k - 1])
					!= denominator
					* (lastStep = allValuesLong[k] - allValuesLong[k - 1]))
				return MIN_INT_FLAG;
			
        	if (step > lastStep)
        		step = lastStep;
        	total += lastStep;
		}
        sumOfSteps = total + step;
		return step;
	}

	/**
	 * Returns the smallest difference between neighboring values, or
	 * Double.MAX_VALUE if the values are not evenly spaced over the rows.
	 */
	protected double computeDoubleStep(double[] allValuesDouble, int[] allRowsDouble) {
		// step == smallest difference between neighboring values
		int numerator = allRowsDouble[1] - allRowsDouble[0];
		double step, lastStep;
		// The first scaled difference divided by its row gap sets the rate each later pair must
		// match within float precision. Values {1, 3, 5} over rows {0, 1, 2} give rate 2, step 2
		// and sumOfSteps 2 + 2 + 2 = 6.
		double denominator = step = sumOfSteps =
				scaleValue(allValuesDouble[1] - allValuesDouble[0]);
		denominator /= numerator;
		for (int k = 2; k < allValuesDouble.length; k++) {
			if (!isApproxEqual(
					(lastStep = scaleValue(allValuesDouble[k]
							- allValuesDouble[k - 1]))
					/ (allRowsDouble[k] - allRowsDouble[k - 1]),
					denominator))
				return Double.MAX_VALUE;
			
			if (step > lastStep)
				step = lastStep;
			sumOfSteps += lastStep;
		}
        sumOfSteps += step;
		return step;
	}
	
	protected boolean isApproxEqual(double value1, double value2) {
		if (value1 == value2) // include INF == INF and -INF == -INF
			return true;
		// Once exact equality has failed, a zero value1 never matches; otherwise the quotient
		// rounded to float must equal 1.
		if (value1 == 0)
			return false;
		// equal within float precision
		if ((float) (value2 / value1) == 1f)
			return true;
		return false;
	}
}
