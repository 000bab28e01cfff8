package app.drawing.reader;

/**
 * Shape id counts of the drawings of one drawing group, one entry per drawing in the order they
 * are written; the group header writes one id cluster for each.
 */
public class DrawingClusters {
    private int[] lengths = new int[8];
    private int count;

    /** Appends the shape id count of the next drawing. */
    public void add(int length) {
        if (count == lengths.length) {
            int[] grown = new int[count * 2];
            System.arraycopy(lengths, 0, grown, 0, count);
            lengths = grown;
        }
        lengths[count++] = length;
    }

    public int getCount() {
        return count;
    }

    public int getLength(int index) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException("drawing " + index + " of " + count);
        }
        return lengths[index];
    }
}
