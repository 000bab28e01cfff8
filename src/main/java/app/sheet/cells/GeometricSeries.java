/*
 * Fills a geometric series, using sumOfSteps as the ratio between neighbouring values. The Config
 * base calls these hooks to reject a ratio of 1 or less than or equal to 0, to mark a ratio below
 * 1 as descending, to bound how many values fit under limit, and to step the current value. It
 * computes in long until the product overflows and then switches to double.
 */
package app.sheet.cells;

import emo.interfaces.spreadsheet.SpreadsheetView;

import java.util.Vector;

public class GeometricSeries extends Config {

	public GeometricSeries(SpreadsheetView ssv,
			boolean selecting, double step1, double step2) {
		super(ssv, selecting, step1, step2);
	}
	
	public GeometricSeries(SpreadsheetView ssv, int[] selectedGroup,
			Vector activeCellsVec, boolean selecting, double step1, double step2) {
		super(ssv, selectedGroup, activeCellsVec, selecting, step1, step2);
	}
	
	protected void prepare() {
		if (sumOfSteps == 1.0 || sumOfSteps <= 0.0)
			sourceValues = null;
		else if (sumOfSteps < 1.0)
			descending = true;
	}

	protected int maxLength() {
		return largeSheet ? 161 : 129;
	}

    protected boolean isGrowing() {
        return sumOfSteps > 0.0 && sumOfSteps != 1.0;
    }

    /**
     * Returns floor(log(limit / lastVal) / log ratio), capped so that i plus the result stays
     * within the row limit. With limit 1000, lastVal 1 and ratio 2, log2(1000) ≈ 9.97 gives 9.
     */
    protected int countSteps(double lastVal, int i) {
		int l = 0;
        if (lastVal > 0.0 && fitsLimit(lastVal)) {
        	// lastVal * (sumOfSteps ^ l) <= limit
        	l = (int) (Math.log(limit / lastVal) / Math.log(sumOfSteps));
        	final int lMax = largeSheet ? 0xFFFFF : 0x3FFF;
        	if (l > lMax || (l += i) > lMax)
        		l = lMax;
        	l -= i;
        }
		return l;
	}

	protected boolean advance() {
        if (useDouble) {
        	if (Double.isInfinite(doubleValue *= sumOfSteps))
        		return !allowInfinite;
        	return fitsLimit(doubleValue);
        }
        
        double d = longValue * sumOfSteps;
        long datum = longValue * longStep;
        // If the XOR of datum and d is less than 0, it indicates that d exceeded the Long range.
        if (((long) d ^ datum) < 0 || d > Long.MAX_VALUE || d < Long.MIN_VALUE) {
			useDouble = true;
			doubleValue = d;
			return fitsLimit(doubleValue);
        }
		longValue = datum;
		return fitsLimit(longValue);
	}

}
