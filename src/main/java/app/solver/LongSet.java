package app.solver;

/**
 * A set of long values (the solver packs a cell's row into the high 32 bits and its column into
 * the low 32 bits) that keeps the order the values were added in: toArray gives them in that
 * order and poll takes the oldest one out, so the set also serves as a queue of cells to visit
 * in which no cell waits twice.
 */
public class LongSet {

    /** The values in the order they were added; the live ones run from head to size. */
    private long[] order;
    private int head;
    private int size;

    /** Open-addressing hash table of the live values, used where the matching slot is set. */
    private long[] keys;
    private boolean[] used;
    private int count;

    public LongSet() {
        this(16);
    }

    /**
     * @param capacity how many values the set holds before it grows
     */
    public LongSet(int capacity) {
        if (capacity < 4) {
            capacity = 4;
        }
        order = new long[capacity];
        int tableSize = Integer.highestOneBit(capacity * 2 - 1) << 1;
        keys = new long[tableSize];
        used = new boolean[tableSize];
    }

    /**
     * Adds the value where the set does not hold it yet.
     *
     * @return true where it was added
     */
    public boolean add(long value) {
        int slot = find(value);
        if (used[slot]) {
            return false;
        }
        keys[slot] = value;
        used[slot] = true;
        count++;
        if (size == order.length) {
            compactOrder();
        }
        order[size++] = value;
        if (count * 2 > keys.length) {
            rehash(keys.length * 2);
        }
        return true;
    }

    public boolean contains(long value) {
        return used[find(value)];
    }

    public boolean isEmpty() {
        return count == 0;
    }

    /**
     * Takes the value added first out of the set.
     *
     * @throws java.util.NoSuchElementException where the set is empty
     */
    public long poll() {
        if (count == 0) {
            throw new java.util.NoSuchElementException();
        }
        long value = order[head++];
        remove(find(value));
        if (head == size) {
            head = size = 0;
        }
        return value;
    }

    /** The values in the order they were added. */
    public long[] toArray() {
        long[] out = new long[count];
        System.arraycopy(order, head, out, 0, count);
        return out;
    }

    /** The slot of the value, or the free slot where it would go. */
    private int find(long value) {
        int mask = keys.length - 1;
        int slot = hash(value) & mask;
        while (used[slot] && keys[slot] != value) {
            slot = (slot + 1) & mask;
        }
        return slot;
    }

    private static int hash(long value) {
        long h = value * 0x9E3779B97F4A7C15L;
        return (int) (h ^ (h >>> 32));
    }

    /** Frees a slot, moving later values of its probe run back so that lookups still find them. */
    private void remove(int slot) {
        int mask = keys.length - 1;
        used[slot] = false;
        count--;
        int next = (slot + 1) & mask;
        while (used[next]) {
            long value = keys[next];
            used[next] = false;
            int to = find(value);
            keys[to] = value;
            used[to] = true;
            next = (next + 1) & mask;
        }
    }

    /** Moves the live values to the front of the order array, growing it where they fill it. */
    private void compactOrder() {
        int live = size - head;
        long[] target = live * 2 > order.length ? new long[order.length * 2] : order;
        System.arraycopy(order, head, target, 0, live);
        order = target;
        head = 0;
        size = live;
    }

    private void rehash(int tableSize) {
        long[] oldKeys = keys;
        boolean[] oldUsed = used;
        keys = new long[tableSize];
        used = new boolean[tableSize];
        for (int i = 0; i < oldKeys.length; i++) {
            if (oldUsed[i]) {
                int slot = find(oldKeys[i]);
                keys[slot] = oldKeys[i];
                used[slot] = true;
            }
        }
    }
}
