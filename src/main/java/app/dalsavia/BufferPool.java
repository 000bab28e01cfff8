/*
 * Caches byte arrays, at most one per length, in two static arrays kept sorted by length. st holds
 * each length, with the sign bit set while its buffer is handed out, and pool holds the buffer at
 * the same index. acquire returns the cached array for an exact length when it is free and
 * otherwise allocates, recording a new length in sorted position. release clears the bit so the
 * array can be handed out again.
 */
package app.dalsavia;

public class BufferPool {
	
    private static int[] st = new int[100];
    private static int size;
    private static byte[][] pool = new byte[100][];
    
    private static int maxSize = 0x64;

    public static final byte[] acquire(int l) {
        if(l < 0)return null;

        int i = search(st, l, size);
        if(i >= 0) {

            // the high bit marks a buffer that is currently handed out
            if(st[i] < 0) {
               // The cached buffer for this length is already out, so a fresh array is returned
               // and is never tracked.
               return new byte[l];
            }
            else {
                st[i] |= 0x80000000;
                return pool[i];
            }
        }
        else {
            if(size >= maxSize) {
                // A new length arriving at a full table cuts size to four fifths, dropping the
                // largest lengths: 100 becomes 80.
                size = size * 4 / 5;
            }
        }

        byte[] t;
        t = new byte[l];
        size++;

        if(size >= st.length) {
            st = growKeys(st, size);
            pool = growBuffers(pool, size);
        }

        // Turns search's negative result into the insertion point, e.g. -3 becomes 2.
        i = -1 - i;
        if(size > i + 1) {
        	
            System.arraycopy(st, i, st, i + 1, size - i - 1);
            System.arraycopy(pool, i, pool, i + 1, size - i - 1);

        }

        st[i] = l | 0x80000000;
        pool[i] = t;
        return t;
    }

    public static final void release(byte[] b) {
        int i, length = b.length;

        i = search(st, length, size);

        if(i >= 0) {
            // Only the exact array recorded for this length is marked free; any other array of
            // that length is ignored.
            if(pool[i] == b) {
                st[i] &= 0x7fffffff;
                return;
            }
        }

        b = null;
    }

    private static int[] growKeys(int[] keys, int l) {
        // Capacity becomes double the old or l + 1, capped at maxSize, plus one slot: 100 keys
        // with l 100 give 101.
        int i = l >= keys.length * 2 ? l + 1 : keys.length * 2;

        int maxSize = BufferPool.maxSize;
        if(i > maxSize) {
            i = maxSize;
        }
        int[] n = new int[i + 1];
        System.arraycopy(keys, 0, n, 0, keys.length);
        return n;
    }

    private static byte[][] growBuffers(byte[][] buffers, int l) {
        int i = l >= buffers.length * 2 ? l + 1 : buffers.length * 2;

        int maxSize = BufferPool.maxSize;

        if(i > maxSize) {
            i = maxSize;
        }

        byte[][] n= new byte[i + 1][];
        System.arraycopy(buffers, 0, n, 0, buffers.length);
        return n;
    }

    private static int search(int[] arr, int a, int l) {
        int l0 = 0, h = l - 1;

        while(l0 <= h) {
            int m = (l0 + h) >> 1,
                v = arr[m] & 0x7fffffff;

            if(v < a)      l0 = m + 1;
            else if(v > a) h = m - 1;
            else           return m;
        }

        // A missing key yields -(insertion point) - 1: lengths 16 and 64 searched for 32 give -2.
        return -l0 - 1;
    }
    
    public static void clear(){
    	st = null;
        pool = null;
    }

}
