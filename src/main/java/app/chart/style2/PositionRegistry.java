/*
 * Tracks numeric positions under integer keys for one book and moves them when ranges are inserted
 * or deleted. Registries live in a static table keyed by the identity hash of book.duplicate().
 * getInstance returns the registered registry or builds a new one, and the new one registers
 * itself in its constructor. Keys come from a counter in each registry, and a key's sign decides
 * how a position sitting exactly at an insertion point moves. removeInstance and clearInstances
 * drop registries from the table.
 */
package app.chart.style2;

import emo.doors.DoorData;

import app.attrs.BitMaskUtil;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class PositionRegistry {
    /**
     * Maps Integer keys to Long positions.
     */
    private Hashtable positions = new Hashtable();
    private int nextKey = 1;
    private static Hashtable instances = new Hashtable();
    private static boolean debug = false;

    private PositionRegistry(DoorData book) {
        // Registration happens here, so a new registry replaces any entry stored under the same
        // hash.
        instances.put(System.identityHashCode(book.duplicate()), this);
    }

    public static PositionRegistry getInstance(DoorData book) {
        int i = System.identityHashCode(book.duplicate());
        PositionRegistry pm = (PositionRegistry)instances.get(i);
        if (pm == null) {
            pm = new PositionRegistry(book);
        }
        return pm;
    }

    public int addPosition(long pos, boolean negate) {
        // The counter only grows; negate true gives a positive key and false a negative one.
        // Example: nextKey 3 with negate false returns key -3 and leaves nextKey at 4.
        int key = (negate ? 1 : -1) * this.nextKey++;
        this.positions.put(key, pos);
        if (debug) {
            System.out.println("PM2 addPosition   " + key);
        }
        return key;
    }

    public void removePosition(int key) {
        if (debug) {
            System.out.println("PM2 removePosition   " + key);
        }
        this.positions.remove(new Integer(key));
    }

    public long removeAndGetPosition(int key) {
        if (debug) {
            System.out.println("PM2 removePosition   " + key);
        }
        Long pos = (Long)this.positions.remove(new Integer(key));
        // A missing key and a stored position of 0 both return 0.
        return pos == null ? 0L : pos;
    }

    // Moves the registered positions after an insertion (count > 0) or a deletion (count <= 0) at start.
    // Returns the positions that fell inside the deleted range, or null if there were none.
    public Hashtable shiftPositions(long start, long count) {
        Hashtable ht = null;
        // Positions above end are never moved.
        long end = BitMaskUtil.computeLimit(start);
        Set<Map.Entry> set = this.positions.entrySet();
        for (Map.Entry entry : set) {
            long pos;
            int key = (Integer)entry.getKey();
            // Insertion: positions in (start, end] move up by count, and a position equal to start
            // moves only when its key is positive. Example: start 10, count 4: 12 becomes 16, and
            // 10 becomes 14 under key 5 but stays 10 under key -5.
            if (count > 0L) {
                pos = (Long)entry.getValue();
                if (pos > start && pos <= end) {
                    entry.setValue(pos + count);
                    continue;
                }
                if (pos != start || key <= 0) continue;
                entry.setValue(pos + count);
                continue;
            }
            // Deletion (count <= 0) covers (start, start - count]. Example: start 10, count -5: 12
            // is recorded in the result with value 12 and reset to 10; 20 becomes 15 if it is at
            // most end; 10 is left alone.
            pos = (Long)entry.getValue();
            if (pos > start && pos <= start - count) {
                if (ht == null) {
                    ht = new Hashtable();
                }
                ht.put(key, pos);
                entry.setValue(start);
                continue;
            }
            // Positions from start - count up to end move down by the deleted length; when count
            // is 0 they are rewritten unchanged.
            if (pos < start - count || pos > end) continue;
            entry.setValue(pos + count);
        }
        return ht == null || ht.size() <= 0 ? null : ht;
    }

    public long getPosition(int key) {
        Long pos = (Long)this.positions.get(key);
        // Falls back to 0 in the same way as removeAndGetPosition.
        return pos == null ? 0L : (long)pos;
    }

    public void setPosition(int key, long newpos) {
        this.positions.put(key, newpos);
    }

    public boolean hasPositions() {
        if (this.positions.size() > 0) {
            return true;
        }
        return false;
    }

    public int positionCount() {
        return this.positions.size();
    }

    public static void removeInstance(DoorData book) {
        int i = System.identityHashCode(book.duplicate());
        instances.remove(new Integer(i));
    }

    public static void clearInstances() {
        if (instances != null) {
            instances.clear();
        }
    }
}
