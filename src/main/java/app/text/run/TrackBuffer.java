/*
 * Keeps a small table of entries in parallel arrays (times, values, extents, marked flags,
 * markers), where index i is one entry and only indices below count are live. Entries are found by
 * linear search on their int time; insert overwrites a matching time or appends, growing every
 * array by five when full. relax and advance spread an amount over the entries, either raising an
 * entry's value toward half its extent or reducing a negative value, and set its marked flag.
 * totalGap, gapFor, pendingGap and sumMarkedInRange then sum the results. Instances are reused
 * through a shared static pool: obtain takes a pooled buffer or creates one, and recycle returns
 * it.
 */
package app.text.run;

import java.util.ArrayList;
import java.util.List;

public class TrackBuffer {
    /**
     * Shared by every caller of obtain and recycle; each access to it is synchronized on the list
     * itself.
     */
    private static List pool = new ArrayList(20);
    /**
     * True while the buffer sits in the pool; recycle ignores a buffer already flagged, and obtain
     * clears the flag.
     */
    private boolean pooled;
    protected int[] times = new int[10];
    protected float[] values = new float[10];
    protected float[] extents = new float[10];
    protected boolean[] marked;
    /**
     * Number of live entries; it is a short, so it holds at most 32767.
     */
    protected short count;
    /**
     * Holds an entry's time when addSample flagged it as a hit, and 0 otherwise; gapFor treats any
     * nonzero marker as marked.
     */
    protected int[] markers = new int[10];

    public TrackBuffer() {
        this.marked = new boolean[10];
    }

    /**
     * On a hit the time goes into the markers slot of the last entry, index count - 1, which is
     * the entry just appended when the time was new.
     */
    public void addSample(long time, float value, float extent, boolean isHit) {
        insert(time, value, extent);
        if (isHit) {
            markers[count - 1] = (int) time;
        }
    }

    /**
     * Stores the value argument in extents and the extent argument in values; every other method
     * reads the arrays by those field names.
     */
    public void insert(long time, float value, float extent) {
        // An existing time is overwritten in place, so times stay unique and count does not grow.
        int slot = indexOf(time);
        if (slot >= 0) {
            this.times[slot] = (int) time;
            this.extents[slot] = value;
            values[slot] = extent;
            return;
        }
        // When full, all five arrays are replaced by copies of length count + 5: a full buffer of
        // 10 grows to 15, and the next growth happens at 15.
        if (count >= this.times.length) {
            int[] oldTimes = this.times;
            this.times = new int[count + 5];
            System.arraycopy(oldTimes, 0, this.times, 0, count);

            float[] oldValues = values;
            values = new float[count + 5];
            System.arraycopy(oldValues, 0, values, 0, count);

            float[] oldExtents = this.extents;
            this.extents = new float[count + 5];
            System.arraycopy(oldExtents, 0, this.extents, 0, count);

            boolean[] oldMarked = this.marked;
            this.marked = new boolean[count + 5];
            System.arraycopy(oldMarked, 0, this.marked, 0, count);

            int[] oldMarkers = this.markers;
            this.markers = new int[count + 5];
            System.arraycopy(oldMarkers, 0, this.markers, 0, count);
        }
        this.times[count] = (int) time;
        this.extents[count] = value;
        values[count] = extent;
        count = (short) (count + 1);
    }

    public int indexOf(long time) {
        for (int i = 0; i < count; i++) {
            if (times[i] == time) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Clears every entry whose time is at or after the given time and lowers count by one for
     * each, without shifting the others. With times 1, 4, 7 and time 4, the last two entries are
     * cleared and count goes from 3 to 1.
     */
    public void removeFrom(long time) {
        int total = count;
        for (int i = 0; i < total; i++) {
            if (times[i] >= time) {
                times[i] = 0;
                values[i] = 0.0f;
                extents[i] = 0.0f;
                markers[i] = 0;
                marked[i] = false;
                count = (short) (count - 1);
            }
        }
    }

    /**
     * An entry is kept when its time is later than the given time, its extent is 0 or its value is
     * nonzero, and count becomes one past the last kept index. Cleared entries before that index
     * stay as zeroed slots. With times 1, 2, 5, nonzero extents, zero values and time 3, the first
     * two entries are zeroed and count stays 3.
     */
    public void removeBefore(long time) {
        int total = count;
        for (int i = 0; i < total; i++) {
            if (times[i] > time || extents[i] == 0.0f || values[i] != 0.0f) {
                count = (short) (i + 1);
            } else {
                times[i] = 0;
                values[i] = 0.0f;
                extents[i] = 0.0f;
                markers[i] = 0;
                marked[i] = false;
            }
        }
    }

    /**
     * For a negative value, extents becomes value / 2 / target * amount and the value shrinks by
     * it: value -4, target 2, amount 1 gives extent -1 and value -3. Otherwise, if half the extent
     * exceeds the value, the value grows by that open gap / target * amount: extent 10, value 2,
     * target 3, amount 1.5 gives 3.5.
     */
    public void relax(float target, float amount) {
        for (int i = 0; i < count; i++) {
            if (values[i] < 0.0f) {
                extents[i] = (values[i] / 2.0f / target) * amount;
                values[i] = values[i] - extents[i];
                marked[i] = true;
            } else if ((extents[i] / 2.0f) - values[i] > 0.0f) {
                values[i] = values[i] + (((extents[i] / 2.0f) - values[i]) / target) * amount;
                marked[i] = true;
            }
        }
    }

    public void advance(ShapeStyle style, float maxGap, float amount, long time, int depth) {
        int i;
        // If the buffer is empty or the last entry's time differs from time, the whole amount is
        // spread as in relax, with maxGap as the divisor.
        if (count <= 0 || time != times[count - 1]) {
            for (i = 0; i < count; i++) {
                if (values[i] < 0.0f) {
                    extents[i] = (values[i] / 2.0f / maxGap) * amount;
                    values[i] = values[i] - extents[i];
                    marked[i] = true;
                } else if ((extents[i] / 2.0f) - values[i] > 0.0f) {
                    values[i] = values[i] + (((extents[i] / 2.0f) - values[i]) / maxGap) * amount;
                    marked[i] = true;
                }
            }
            return;
        }
        // openGap is how far the last entry's value lies below half its extent.
        float openGap = (extents[count - 1] / 2.0f) - values[count - 1];
        // Below depth 15, or when amount is at least maxGap - openGap, the last entry absorbs
        // amount first; otherwise all of amount goes to the earlier entries.
        if (depth < 15 || !(amount < maxGap - openGap)) {
            marked[count - 1] = true;
            if (openGap > amount) {
                // With lineStyle 4 and amount at most half the extent, the value grows by a full
                // half extent instead of by amount.
                if (style.lineStyle == 4 && amount <= extents[count - 1] / 2.0f) {
                    values[count - 1] = values[count - 1] + (extents[count - 1] / 2.0f);
                } else {
                    values[count - 1] = values[count - 1] + amount;
                }
                amount = 0.0f;
            } else {
                // When amount covers the gap, the gap is filled and the rest carries on: openGap 3
                // and amount 5 leave 2 for the earlier entries.
                values[count - 1] = values[count - 1] + openGap;
                amount -= openGap;
            }
        }
        // Earlier entries share what is left, walking from count - 2 down to 0, with maxGap -
        // openGap as the divisor; maxGap 8 and openGap 3 give a divisor of 5.
        float remaining = maxGap - openGap;
        if (amount == 0.0f || count <= 1) {
            return;
        }
        for (int j = count - 2; j >= 0; j--) {
            if (values[j] < 0.0f) {
                extents[j] = (values[j] / 2.0f / remaining) * amount;
                values[j] = values[j] - extents[j];
                marked[j] = true;
            } else if ((extents[j] / 2.0f) - values[j] > 0.0f) {
                values[j] = values[j] + (((extents[j] / 2.0f) - values[j]) / remaining) * amount;
                marked[j] = true;
            }
        }
    }

    /**
     * Negative values add half their magnitude and the others add their positive open gap: value
     * -6 and (extent 10, value 2) give 3 + 3 = 6.
     */
    public float totalGap() {
        float total = 0.0f;
        for (int i = 0; i < count; i++) {
            if (values[i] < 0.0f) {
                total += Math.abs(values[i]) / 2.0f;
            } else {
                float gap = (extents[i] / 2.0f) - values[i];
                if (!(gap > 0.0f)) {
                    gap = 0.0f;
                }
                total += gap;
            }
        }
        return total;
    }

    public float gapFor(CharStyle charStyle) {
        float total = 0.0f;
        boolean limitGap;
        // limitGap is true at level 15 and above or when forced; without it no branch below
        // matches, so the result is 0.
        if (charStyle.level < 15 && !charStyle.forced) {
            limitGap = false;
        } else {
            limitGap = true;
        }
        for (int i = 0; i < count; i++) {
            if (values[i] < 0.0f && limitGap) {
                total += Math.abs(values[i]) / 2.0f;
            } else if (charStyle.forced || (limitGap && markers[i] != 0)) {
                float gap = (extents[i] / 2.0f) - values[i];
                if (!(gap > 0.0f)) {
                    gap = 0.0f;
                }
                total += gap;
            }
        }
        return total;
    }

    /**
     * Sums open gaps like totalGap, but negative values contribute nothing.
     */
    public float pendingGap() {
        float total = 0.0f;
        for (int i = 0; i < count; i++) {
            if (values[i] >= 0.0f) {
                float gap = (extents[i] / 2.0f) - values[i];
                if (!(gap > 0.0f)) {
                    gap = 0.0f;
                }
                total += gap;
            }
        }
        return total;
    }

    /**
     * The range is half-open, with start included and end excluded, and only marked entries count.
     * A negative entry adds the magnitude of its extent; any other entry adds its value.
     */
    public float sumMarkedInRange(long start, long end) {
        float total = 0.0f;
        for (int i = 0; i < count; i++) {
            if (times[i] >= start && times[i] < end && marked[i]) {
                if (values[i] < 0.0f) {
                    total += Math.abs(extents[i]);
                } else {
                    total += values[i];
                }
            }
        }
        return total;
    }

    /**
     * Returns 0 both for a missing time and for a stored 0.
     */
    public float valueAt(long time) {
        for (int i = 0; i < count; i++) {
            if (times[i] == time) {
                return values[i];
            }
        }
        return 0.0f;
    }

    /**
     * A missing time returns fallback, and a negative value returns fallback minus it, so -2 with
     * fallback 5 gives 7. If the extent is below the value the extent itself is returned;
     * otherwise extent 10 and value 4 give 6.
     */
    public float remainingAt(long time, float fallback) {
        int idx = indexOf(time);
        if (idx >= 0) {
            if (values[idx] < 0.0f) {
                return fallback - values[idx];
            }
            if (extents[idx] - values[idx] < 0.0f) {
                return extents[idx];
            }
            return extents[idx] - values[idx];
        }
        return fallback;
    }

    /**
     * Only a negative entry changes the result: amount 5 with value -2 returns 3. When spent is
     * true, the entry's value, extent and time are zeroed but count is unchanged, so the slot
     * stays live with time 0.
     */
    public float consume(long time, float amount, boolean spent) {
        int idx = indexOf(time);
        if (idx >= 0 && values[idx] < 0.0f) {
            float result = amount + values[idx];
            if (spent) {
                values[idx] = 0.0f;
                extents[idx] = 0.0f;
                times[idx] = 0;
            }
            return result;
        }
        return amount;
    }

    public int countNegative() {
        int total = 0;
        for (int i = 0; i < count; i++) {
            if (values[i] < 0.0f) {
                total++;
            }
        }
        return total;
    }

    public void clear() {
        for (int i = 0; i < count; i++) {
            times[i] = 0;
            values[i] = 0.0f;
            extents[i] = 0.0f;
            markers[i] = 0;
            marked[i] = false;
        }
        count = 0;
    }

    /**
     * True only when some live entry has a nonzero value; an empty buffer returns false.
     */
    public boolean hasValues() {
        if (count == 0) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (values[i] != 0.0f) {
                return true;
            }
        }
        return false;
    }

    /**
     * After this, any access to the arrays throws NullPointerException.
     */
    public void release() {
        times = null;
        values = null;
        extents = null;
        markers = null;
        marked = null;
    }

    /**
     * The array getters return the live arrays rather than copies, and these may be longer than
     * count; only indices below getCount hold entries.
     */
    public int[] getTimes() {
        return times;
    }

    public float[] getValues() {
        return values;
    }

    public float[] getExtents() {
        return extents;
    }

    public short getCount() {
        return count;
    }

    /**
     * Takes the most recently recycled buffer. Only count and pooled are reset, so array slots
     * keep their old contents until overwritten.
     */
    public static TrackBuffer obtain() {
        synchronized (pool) {
            int size = pool.size();
            if (size > 0) {
                TrackBuffer polImg = (TrackBuffer) pool.remove(size - 1);
                if (polImg != null) {
                    polImg.pooled = false;
                    polImg.count = 0;
                    return polImg;
                }
            }
        }
        return new TrackBuffer();
    }

    /**
     * A null argument is ignored, and the pooled flag stops one buffer from entering the pool
     * twice.
     */
    public static void recycle(TrackBuffer buf) {
        if (buf == null) {
            return;
        }
        if (!buf.pooled) {
            synchronized (pool) {
                pool.add(buf);
                buf.pooled = true;
            }
        }
    }

    /**
     * Starts at 15 and ANDs in each entry, negatives with 1 and others with 2. An empty buffer
     * gives 15, all negative gives 1, all non-negative gives 2 and any mix gives 0; for values -1
     * and 3, 15 & 1 = 1, then 1 & 2 = 0.
     */
    public byte signMask() {
        byte flags = 15;
        for (int i = 0; i < count; i++) {
            if (values[i] < 0.0f) {
                flags = (byte) (flags & 1);
            } else {
                flags = (byte) (flags & 2);
            }
        }
        return flags;
    }
}
