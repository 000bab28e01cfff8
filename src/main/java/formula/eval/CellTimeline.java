package formula.eval;

import java.util.Arrays;

/**
 * A list of long marks kept in the order they were added: packed cell positions (row in the
 * high word, column in the low word), packed sheet spans, or the negative codes the recalculation
 * uses for ranges it resolves another way. It grows as marks are added.
 */
public final class CellTimeline {
    private long[] marks;
    private int count;

    public CellTimeline() {
        this(10);
    }

    /**
     * @param capacity the number of marks held before the list first grows
     */
    public CellTimeline(int capacity) {
        this.marks = new long[Math.max(capacity, 1)];
    }

    /** Appends a mark at the end. */
    public void addMark(long mark) {
        if (count == marks.length) {
            marks = Arrays.copyOf(marks, marks.length * 2);
        }
        marks[count++] = mark;
    }

    /** The mark at index, counted from the first one added. */
    public long getMark(int index) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
        }
        return marks[index];
    }

    /** Drops all marks; the capacity stays. */
    public void clearMarks() {
        count = 0;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    /** The number of marks held. */
    public int count() {
        return count;
    }
}
