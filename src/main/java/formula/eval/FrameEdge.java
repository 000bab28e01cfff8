package formula.eval;

import java.util.Arrays;

// A growable list of numbers: an evaluator adds the numbers of its arguments one by one and reads
// them back as an array; clear empties it for the next use.
final class FrameEdge {
    private double[] values = new double[16];
    private int size;

    void clear() {
        this.size = 0;
    }

    void add(final double value) {
        if (this.size == this.values.length) {
            this.values = Arrays.copyOf(this.values, this.size * 2);
        }
        this.values[this.size++] = value;
    }

    // The numbers added since the last clear, in the order they were added
    double[] toArray() {
        return Arrays.copyOf(this.values, this.size);
    }
}
