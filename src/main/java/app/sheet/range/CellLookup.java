package app.sheet.range;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;

import java.util.Arrays;

/**
 * Value helpers of the conditional formats: the plain value of a cell, the numeric values of the
 * cells a rule covers, and the limits (smallest, largest, percentile) that colour scales, data
 * bars and icon sets measure a cell against.
 */
public final class CellLookup {

    /** Flags of a storage that stands for no value; it is left out of the numeric values. */
    private static final int NO_VALUE_FLAGS = 2752512;

    private CellLookup() {
    }

    /**
     * The plain value of a cell value: storages are unwrapped down to their payload; null for a
     * storage that stands for no value.
     */
    public static Object resolveValue(Object value) {
        if (value instanceof SheetStorage) {
            if (((SheetStorage) value).getFlags() == NO_VALUE_FLAGS) {
                return null;
            }
            return resolveValue(((SheetStorage) value).getPayload());
        }
        return value;
    }

    /**
     * The numeric values of the cells the rule covers on the sheet, sorted ascending; null when
     * the sheet holds no conditional formats or none of those cells is numeric.
     */
    public static Double[] collectValues(SheetModel2 model, ConditionalRule rule) {
        ConditionalFormat format = model == null ? null : (ConditionalFormat) model.getOperations(4);
        return format == null || rule == null ? null : format.getSortedNumericValues(rule);
    }

    /** The smallest finite value; the smallest value when none is finite. */
    public static double getMin(Double[] values) {
        double min = Double.NaN;
        double any = Double.NaN;
        for (int i = 0; i < values.length; i++) {
            double v = values[i].doubleValue();
            if (Double.isNaN(any) || v < any) {
                any = v;
            }
            if (!Double.isInfinite(v) && (Double.isNaN(min) || v < min)) {
                min = v;
            }
        }
        return Double.isNaN(min) ? any : min;
    }

    /** The largest finite value; the largest value when none is finite. */
    public static double getMax(Double[] values) {
        double max = Double.NaN;
        double any = Double.NaN;
        for (int i = 0; i < values.length; i++) {
            double v = values[i].doubleValue();
            if (Double.isNaN(any) || v > any) {
                any = v;
            }
            if (!Double.isInfinite(v) && (Double.isNaN(max) || v > max)) {
                max = v;
            }
        }
        return Double.isNaN(max) ? any : max;
    }

    /**
     * The value at the percentile (0 to 1) of the values, interpolated linearly between the two
     * nearest of them in ascending order: with five values and 0.3 the index is 1.2, giving
     * 0.8 * v[1] + 0.2 * v[2]. NaN for a percentile outside 0 to 1.
     */
    public static double getPercentile(Double[] values, double percentile) {
        if (percentile < 0 || percentile > 1) {
            return Double.NaN;
        }
        Double[] sorted = values.clone();
        Arrays.sort(sorted);
        int size = sorted.length;
        double index = percentile * (size - 1);
        int lower = (int) index;
        if (lower + 1 > size - 1) {
            return sorted[lower];
        }
        double fraction = index - lower;
        return sorted[lower + 1] * fraction + sorted[lower] * (1 - fraction);
    }
}
