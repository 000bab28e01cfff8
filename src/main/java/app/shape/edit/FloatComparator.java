/*
 * Ascending comparator for Float values. compare casts both arguments to Float, and any comparison
 * involving NaN falls through to 1.
 */
package app.shape.edit;

import java.util.Comparator;

class FloatComparator implements Comparator {
    final ShapeCombiner outer;

    FloatComparator(ShapeCombiner outer) {
        this.outer = outer;
    }

    public int compareFloats(Float a, Float b) {
        float fa = a.floatValue();
        float fb = b.floatValue();
        if (fa < fb) {
            return -1;
        }
        if (fa == fb) {
            return 0;
        }
        return 1;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareFloats((Float)o1, (Float)o2);
    }
}
