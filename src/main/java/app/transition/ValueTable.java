package app.transition;

import java.util.Random;

/**
 * Start offsets of the dissolve and the ragged sweep transitions: each block or band begins at its
 * offset and shows the target once offset plus the running threshold reaches 1. The offsets are
 * drawn once with a fixed seed, so every show plays them alike.
 */
final class ValueTable {

    /** Offsets of the dissolve's blocks (row * 42 + column), in (-10, 0]. */
    static final float[] largeRangeTable = new float[2568];

    /** Offsets of the sweep's bands, in (-0.5, 0]. */
    static final float[] smallRangeTable = new float[50];

    static {
        Random random = new Random(0x7ab1eL);
        for (int i = 0; i < largeRangeTable.length; i++) {
            largeRangeTable[i] = -10f * random.nextFloat();
        }
        for (int i = 0; i < smallRangeTable.length; i++) {
            smallRangeTable[i] = -0.5f * random.nextFloat();
        }
    }

    private ValueTable() {
    }
}
