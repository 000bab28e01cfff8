package app.transition;

import java.util.Random;

/**
 * The fixed random orders that the dissolve and random-bars transitions reveal their pieces in.
 * The orders are shuffled once with a fixed seed, so every show plays them alike.
 */
final class LookupTables {

    /** Columns of the dissolve's tile grid. */
    static final int TILE_COLUMNS = 54;
    /** Rows of the dissolve's tile grid. */
    static final int TILE_ROWS = 42;
    /** Tiles revealed in one step of the dissolve. */
    static final int TILES_PER_STEP = 36;

    /** Bands of the random-bars wipe. */
    static final int BANDS = 60;
    /** Bands revealed in one group of the random-bars wipe. */
    static final int BANDS_PER_GROUP = 5;

    /** Column and row in the tile grid of each tile index, row by row. */
    static final int[][] indexPairs = new int[TILE_COLUMNS * TILE_ROWS][];

    /** The tile indices of each dissolve step: every tile appears in exactly one step. */
    static final int[][] values;

    /** The band indices of each random-bars group: every band appears in exactly one group. */
    static final int[][] groups;

    static {
        for (int i = 0; i < indexPairs.length; i++) {
            indexPairs[i] = new int[] {i % TILE_COLUMNS, i / TILE_COLUMNS};
        }
        Random random = new Random(0x5eedL);
        values = split(shuffled(indexPairs.length, random), TILES_PER_STEP);
        groups = split(shuffled(BANDS, random), BANDS_PER_GROUP);
    }

    private LookupTables() {
    }

    /** The numbers 0 to count - 1 in a random order. */
    private static int[] shuffled(int count, Random random) {
        int[] order = new int[count];
        for (int i = 0; i < count; i++) {
            order[i] = i;
        }
        for (int i = count - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int t = order[i];
            order[i] = order[j];
            order[j] = t;
        }
        return order;
    }

    /** Cuts order into rows of the given length. */
    private static int[][] split(int[] order, int length) {
        int[][] rows = new int[order.length / length][length];
        for (int i = 0; i < rows.length; i++) {
            System.arraycopy(order, i * length, rows[i], 0, length);
        }
        return rows;
    }
}
