/*
 * Maps long keys to non-null values with the same chained buckets, growth rule and locking as
 * IntObjectTable, and folds each key to an int before picking a bucket. It also works as an
 * interning cache: boxLong and boxDouble return one shared Long or Double per value, stored under
 * the value's bits, so boxing the same number twice gives the same object. Because they share this
 * table, entries they add also count towards the threshold that put uses.
 */
package emo.doors;

/**
 * 特殊的hashtable。key为long类型，value为object类型
 */
public class LongObjectTable {

    private LongEntry[] table;

    private int count;

    private int threshold;

    private float loadFactor;

    /**
     * Same fallback as IntObjectTable: capacity or load factor at or below zero becomes 4 at 0.75,
     * and a threshold of zero switches the load factor to 1.
     */
    public LongObjectTable(int initialCapacity, float loadFactor) {
        if (initialCapacity <= 0 || loadFactor <= 0.0) {
            initialCapacity = 4;
            loadFactor = 0.75f;
        }

        this.loadFactor = loadFactor;
        table = new LongEntry[initialCapacity];
        threshold = (int)(initialCapacity * loadFactor);
        if(threshold<=0){
            this.loadFactor = 1;
            threshold = (int) (initialCapacity * this.loadFactor);
        }
    }

    public LongObjectTable(int initialCapacity) {
        this(initialCapacity, 0.75f);
    }

    public LongObjectTable() {
        this(101, 0.75f);
    }

    public int size() {
        return count;
    }

    public boolean isEmpty() {
        return (count == 0);
    }

    public synchronized boolean containsValue(Object value) {
       
        // Unlike IntObjectTable, a null value answers false instead of throwing.
        if (value == null) {
            return false;
        }

        LongEntry tab[] = table;
        for (int i = tab.length; i-- > 0;) {
            for (LongEntry e = tab[i]; e != null; e = e.next) {
                if (e.value.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized boolean containsKey(long key) {
        LongEntry tab[] = table;
        // XORs the high 32 bits into the low ones before the int cast, so keys differing only
        // above bit 31 can still spread: 1L<<32 folds to 1 and lands in bucket 1 of 101, the same
        // bucket as key 1.
        int hash = (int)(key ^ (key >>> 32));
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (LongEntry e = tab[index]; e != null; e = e.next) {
            if (e.key == key) {
                return true;
            }
        }
        return false;
    }

    public synchronized Object get(long key) {
        LongEntry tab[] = table;
        int hash = (int)(key ^ (key >>> 32));
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (LongEntry e = tab[index]; e != null; e = e.next) {
            if (e.key == key) {
                return e.value;
            }
        }
        return null;
    }

    /**
     * Same rule as IntObjectTable: no growth while count is at most half the threshold; otherwise
     * capacity doubles plus one and each key is rehashed with the same fold.
     */
    protected void rehash() {
        int oldCapacity = table.length;
        LongEntry oldMap[] = table;

        if (count <= (threshold>>>1)) {
            loadFactor = 1;
            threshold = (int)(oldCapacity * loadFactor);
            return;
        }
        int newCapacity = oldCapacity * 2 + 1;
        LongEntry newMap[] = new LongEntry[newCapacity];
        

        threshold = (int)(newCapacity * loadFactor);
        table = newMap;

        for (int i = oldCapacity; i-- > 0;) {
            for (LongEntry old = oldMap[i]; old != null;) {
                LongEntry e = old;
                old = old.next;
                
                int hash = (int)(e.key ^ (e.key >>> 32));
                int index = (hash & 0x7FFFFFFF) % newCapacity;
                e.next = newMap[index];
                newMap[index] = e;
            }
        }
    }

    public synchronized Object put(long key, Object value) {
        if (value == null) {
            throw new NullPointerException();
        }

        LongEntry tab[] = table;
        int hash = (int)(key ^ (key >>> 32));
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (LongEntry e = tab[index]; e != null; e = e.next) {
            if (e.key == key) {
                Object old = e.value;
                e.value = value;
                return old;
            }
        }

        // After rehash the call repeats so the bucket is recomputed from the new length; the
        // repeated call does the insert and the count increment.
        if (count >= threshold) {
            rehash();
            return put(key, value);
        } else {
            LongEntry e = new LongEntry();
            e.key = key;
            e.value = value;
            e.next = tab[index];
            tab[index] = e;
        }
        count++;
        return null;
    }

    public synchronized Object remove(long key) {
        LongEntry tab[] = table;
        int hash = (int)(key ^ (key >>> 32));
        int index = (hash & 0x7FFFFFFF) % tab.length;
        LongEntry e = tab[index];
        for (LongEntry prev = null; e != null; prev = e, e = e.next) {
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
        LongEntry tab[] = table;
        for (int index = tab.length; --index >= 0;) {
            tab[index] = null;
        }
        count = 0;
    }

    /**
     * Bucket order, not insertion order; keys below walks identically, so positions in the two
     * arrays pair up.
     */
    public Object[] values() {
    	LongEntry tab[] = table;
    	Object[] array = new Object[count];
    	for(int i = 0,k=0, size = tab.length; i < size; i++){
    		if(tab[i]!=null){
    			for(LongEntry e = tab[i]; e != null;k++){
    				array[k] = e.value;
    				e = e.next;
    			}
    		}
    	}
		return array;
	}
    
    
    public long[] keys() {
    	if(count==0) {
    		return new long[0];
    	}
    	LongEntry tab[] = table;
    	long[] array = new long[count];
    	for(int i = 0,k=0, size = tab.length; i < size; i++){
    		if(tab[i]!=null){
    			for(LongEntry e = tab[i]; e != null;k++){
    				array[k] = e.key;
    				e = e.next;
    			}
    		}
    	}
		return array;
	}
    

    /**
     * Values from -128 to 127 bypass the table and come from Long.valueOf, which already shares
     * those boxes. Any other value is looked up by its own bits; a miss stores a new Long under
     * that key, so later calls, and get(value), return that same object.
     */
    public synchronized Long boxLong(long value) {
    	if(value==(byte)value) {
    		return Long.valueOf(value);
    	}
    	
        LongEntry tab[] = table;
        // A signed shift, but its low 32 bits equal those of the unsigned shift used elsewhere, so
        // the bucket matches get, put and rehash.
        int hash = (int)(value ^ (value >>32));
        int index = (hash & 0x7FFFFFFF) % tab.length;
        
        LongEntry first=tab[index];
        for (LongEntry e = first; e != null; e = e.next) {
            if (e.key==value) {
                return (Long)e.value;
            }
        }
        
        // Grows only once count exceeds the threshold, one entry later than put, then retries
        // against the new array.
        if(count>threshold){
        	rehash();
        	return boxLong(value);
        }
        
        LongEntry e = new LongEntry();
        tab[index] = e;
        
        e.key = value;
        Long v=new Long(value);
        e.value = v;
        e.next = first;
        count++;
        return v;
    }
    
    /**
     * Keys on the raw bit pattern, so 0.0 and -0.0 get separate entries, and each NaN bit pattern
     * gets its own. The lookup, growth and insert follow boxLong, without its small-value
     * shortcut.
     */
    public synchronized Double boxDouble(double d) {
		LongEntry tab[] = table;
		long value = Double.doubleToRawLongBits(d);
		int hash = (int)(value ^ (value >>32));
		int index = (hash & 0x7FFFFFFF) % tab.length;
		
		LongEntry first=tab[index];
		for (LongEntry e = first; e != null; e = e.next) {
			if (e.key==value) {
				return (Double)e.value;
			}
		}
		
		if(count>threshold){
			rehash();
			return boxDouble(d);
		}
		
		LongEntry e = new LongEntry();
		tab[index] = e;
		e.key = value;
		Double v=new Double(d);
		e.value = v;
		e.next = first;
		count++;
		return v;
	}
}
