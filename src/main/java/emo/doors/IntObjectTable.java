/*
 * Maps int keys to non-null values in an array of buckets, each a chain of IntEntry linked by next
 * with new entries at the head. A key's bucket is its value with the sign bit cleared, modulo the
 * array length. put grows the array through rehash once count reaches threshold. get, put, remove,
 * containsKey, containsValue and clear are synchronized on the table; size, isEmpty, values and
 * keys are not.
 */
package emo.doors;

/**
 * 特殊的hashtable。key为int类型，value为object类型
 */
public class IntObjectTable{
    private IntEntry[] table;

    private int count;

    private int threshold;

    private float loadFactor;

    /**
     * A capacity or load factor of zero or less falls back to 4 and 0.75. The threshold is
     * capacity times load factor rounded down: the default 101 gives 75. When that comes to zero,
     * as with capacity 1 at 0.75, the load factor becomes 1, so the threshold is 1 and the first
     * put does not rehash.
     */
    public IntObjectTable(int initialCapacity, float loadFactor) {
        if (initialCapacity <= 0 || loadFactor <= 0.0) {
            initialCapacity = 4;
            loadFactor = 0.75f;
        }

        this.loadFactor = loadFactor;
        table = new IntEntry[initialCapacity];
        threshold = (int)(initialCapacity * loadFactor);
        if(threshold<=0){
            this.loadFactor = 1;
            threshold = (int) (initialCapacity * this.loadFactor);
        }
    }

    public IntObjectTable(int initialCapacity) {
        this(initialCapacity, 0.75f);
    }

    public IntObjectTable() {
        this(101, 0.75f);
    }

    public int size() {
        return count;
    }

    public boolean isEmpty() {
        if (count == 0) {
            return true;
        } else {
            return false;
        }
    }

    public synchronized boolean containsValue(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }

        IntEntry tab[] = table;
        for (int i = tab.length; i-- > 0;) {
            for (IntEntry e = tab[i]; e != null; e = e.next) {
                if (e.value.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized boolean containsKey(int key) {
        IntEntry tab[] = table;
        // Masking the sign bit keeps the index non-negative for negative keys: key -1 becomes
        // 2147483647, bucket 33 of 101. get, put and remove use the same formula, so they agree on
        // the bucket.
        int index = (key & 0x7FFFFFFF) % tab.length;
        for (IntEntry e = tab[index]; e != null; e = e.next) {
            if (e.key == key) {
                return true;
            }
        }
        return false;
    }

    public synchronized Object get(int key) {
        IntEntry tab[] = table;
        int index = (key & 0x7FFFFFFF) % tab.length;
        for (IntEntry e = tab[index]; e != null; e = e.next) {
            if (e.key == key) {
                return e.value;
            }
        }
        return null;
    }

    /**
     * When count is at most half the threshold, the array keeps its size and the threshold becomes
     * the full capacity, with the load factor left at 1 from then on. Otherwise the capacity
     * becomes twice plus one, 101 to 203 with threshold 152 at 0.75, and each entry is relinked
     * into the bucket of the new length.
     */
    protected void rehash() {
        int oldCapacity = table.length;
        IntEntry oldMap[] = table;

        if (count <= (threshold>>>1)) {
            loadFactor = 1;
            threshold = (int) (oldCapacity * loadFactor);
            return;
        }
        int newCapacity = oldCapacity * 2 + 1;
        IntEntry newMap[] = new IntEntry[newCapacity];


        threshold = (int) (newCapacity * loadFactor);
        table = newMap;

        for (int i = oldCapacity; i-- > 0;) {
            for (IntEntry old = oldMap[i]; old != null;) {
                IntEntry e = old;
                old = old.next;

                int index = (e.key & 0x7FFFFFFF) % newCapacity;
                e.next = newMap[index];
                newMap[index] = e;
            }
        }
    }

    /**
     * Null values are refused, so a null from get means no entry. A present key has its value
     * replaced and the old one is returned; a new key returns null.
     */
    public synchronized Object put(int key, Object value) {
        if (value == null) {
            throw new NullPointerException();
        }

        IntEntry tab[] = table;
        int index = (key & 0x7FFFFFFF) % tab.length;
        for (IntEntry e = tab[index]; e != null; e = e.next) {
            if (e.key == key) {
                Object old = e.value;
                e.value = value;
                return old;
            }
        }

        // After rehash the array may be new, so the call repeats to recompute the bucket; the
        // repeated call does the insert and the count increment.
        if (count >= threshold) {
            rehash();
            return put(key, value);
        } else {
            IntEntry e = new IntEntry();
            e.key = key;
            e.value = value;
            e.next = tab[index];
            tab[index] = e;
        }
        count++;
        return null;
    }

    public synchronized Object remove(int key) {
        IntEntry tab[] = table;
        int index = (key & 0x7FFFFFFF) % tab.length;
        IntEntry e = tab[index];
        // prev trails e so a matching entry can be unlinked from the middle of its chain or from
        // the bucket head.
        for (IntEntry prev = null; e != null; prev = e, e = e.next) {
            if (e.key == key) {
                if (prev != null) {
                    prev.next = e.next;
                } else {
                    tab[index] = e.next;
                }
                count--;
                return e.value;
            }
        }
        return null;
    }

    public synchronized void clear() {
        IntEntry tab[] = table;
        for (int index = tab.length; --index >= 0;) {
            tab[index] = null;
        }
        count = 0;
    }

    /**
     * Fills an array of length count, walking buckets low to high and each chain head to tail, so
     * the order follows hashing, not insertion. keys walks the same way, so keys()[k] pairs with
     * values()[k] while the table is unchanged.
     */
    public Object[] values() {
    	IntEntry tab[] = table;
    	Object[] array = new Object[count];
    	int k = 0;
    	for(int i = 0; i < tab.length; i++){
    		if(tab[i]!=null){
    			for(IntEntry e = tab[i]; e != null;k++){
    				array[k] = e.value;
    				e = e.next;
    			}
    		}
    	}
		return array;
	}
    
    
    public int[] keys() {
    	if(count==0) {
    		return new int[0];
    	}
    	IntEntry tab[] = table;
    	int[] array = new int[count];
    	int k = 0;
    	for(int i = 0; i < tab.length; i++){
    		if(tab[i]!=null){
    			for(IntEntry e = tab[i]; e != null;k++){
    				array[k] = e.key;
    				e = e.next;
    			}
    		}
    	}
		return array;
	}
  
}
