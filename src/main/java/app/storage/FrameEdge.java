package app.storage;

import java.util.HashMap;

/**
 * The binary blocks of a workbook document kept in memory while it is open (SerialHelper): put
 * hands back the key under which get finds the block again.
 */
public class FrameEdge {
    private final HashMap<Long, byte[]> blocks = new HashMap<Long, byte[]>();
    private long nextKey = 1;

    /** Keeps the block and returns its key (1, 2, 3 ... in the order of storing). */
    public synchronized long put(byte[] block) {
        long key = nextKey++;
        blocks.put(Long.valueOf(key), block);
        return key;
    }

    /** The block stored under the key, or null when none is. */
    public synchronized byte[] get(long key) {
        return blocks.get(Long.valueOf(key));
    }
}
