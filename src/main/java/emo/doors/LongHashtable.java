/*
 * Chained hash map from long keys to long values. A chosen long, emptyValue, is returned for
 * absent keys and refused as a stored value. Lookups fold the key's two halves into a bucket
 * index, and put grows the bucket array through rehash once count reaches threshold. containsKey,
 * containsValue, get, put, remove and clear are synchronized; size, isEmpty, values and keys are
 * not.
 */
package emo.doors;

public class LongHashtable {
	private LongHashtableEntry table[];
	private int count;
	private int threshold;
	private float loadFactor;
	private long emptyValue;

	public LongHashtable(int initialCapacity, float loadFactor,
			long emptyValue) {
		// A non-positive capacity or load factor resets both to 4 and 0.75. If the threshold still
		// truncates to zero, say capacity 1 at 0.75, the load factor becomes 1 so the threshold is
		// 1.
		if (initialCapacity <= 0 || loadFactor <= 0.0) {
			initialCapacity = 4;
			loadFactor = 0.75f;
		}
		
		this.loadFactor = loadFactor;
		table = new LongHashtableEntry[initialCapacity];
		threshold = (int)(initialCapacity * loadFactor);
		if (threshold <= 0) {
			this.loadFactor = 1.0f;
			threshold = (int)(initialCapacity * this.loadFactor);
		}
		this.emptyValue = emptyValue;
	}

	
	public LongHashtable(int initialCapacity, long emptyValue) {
		this(initialCapacity, 0.75f, emptyValue);
	}

	
	public LongHashtable(long emptyValue) {
		this(101, 0.75f, emptyValue);
	}

	
	public int size() {
		return count;
	}

	
	public boolean isEmpty() {
		if (count == 0) {
			return true;
		}
		return false;
	}

	
	public synchronized boolean containsValue(long value) {
		LongHashtableEntry tab[] = table;
		int i = tab.length ;
		LongHashtableEntry e;
		while (i-- > 0) {
			for (e = tab[i]; e != null; e = e.next) {
				if (e.value == value) {
					return true;
				}
			}
		}
		return false;
	}

	
	public synchronized boolean containsKey(long key) {
		LongHashtableEntry tab[] = table;
		// XORing the high and low 32 bits and clearing the sign bit keeps the modulo non-negative;
		// key -1 folds to 0 and lands in bucket 0.
		int hash = (int)(key ^ (key >>> 32)) & 0x7FFFFFFF;
		int index = hash % tab.length;
		LongHashtableEntry e;

		for (e = tab[index]; e != null; e = e.next) {
			if (e.key == key) {
				return true;
			}
		}
		return false;
	}

	
	public synchronized long get(long key) {
		LongHashtableEntry tab[] = table;
		int hash = (int)(key ^ (key >>> 32)) & 0x7FFFFFFF;
		int index = hash % tab.length;
		LongHashtableEntry e;

		for (e = tab[index]; e != null; e = e.next) {
			
			if (e.key == key) {
				

				return e.value;
			}
		}
		return emptyValue;
	}

	
	/**
	 * Growth makes the capacity 2n+1, so 101 becomes 203 with threshold 152 at 0.75, and every
	 * entry is relinked at the head of its new bucket. If count is at most half the threshold, it
	 * only sets the load factor to 1 and the threshold to the current capacity.
	 */
	protected void rehash() {
		int oldCapacity = table.length;
		LongHashtableEntry[] oldTable = table;

		if (count <= (threshold >>> 1)) {
			loadFactor = 1.0f;
			threshold = (int)(oldCapacity * loadFactor);
			return;
		}
		int newCapacity = oldCapacity * 2 + 1;
		LongHashtableEntry[] newTable = new LongHashtableEntry[newCapacity];
		threshold = (int)(newCapacity * loadFactor);
		table = newTable;

		LongHashtableEntry old;
		for (int i = oldCapacity; i-- > 0;) {
			for (old = oldTable[i]; old != null;) {
				LongHashtableEntry e = old;
				old = old.next;

				int index = (int)(e.key ^ (e.key >>> 32)) & 0x7FFFFFFF;
				index = index % newTable.length;
				e.next = newTable[index];
				newTable[index] = e;
			}
		}
	}

	
	public synchronized long put(long key, long value) {
		// Refusing the empty marker keeps get unambiguous: emptyValue always means the key is
		// absent.
		if (value == emptyValue) {
			throw new NullPointerException();
		}
		LongHashtableEntry e;
		LongHashtableEntry tab[] = table;
		int hash = (int)(key ^ (key >>> 32)) & 0x7FFFFFFF;
		int index = hash % tab.length;

		for (e = tab[index]; e != null; e = e.next) {
			if (e.key == key) {
				long old = e.value;
				e.value = value;
				return old;
			}
		}

		// After rehash, put retries because the bucket index computed above may be stale for the
		// new table.
		if (count >= threshold) {
			
			rehash();
			return put(key, value);
		}
		
		
		e = new LongHashtableEntry();
		e.key = key;
		e.value = value;
		e.next = tab[index];
		tab[index] = e;
		count++;
		return emptyValue;
	}

	
	public synchronized long remove(long key) {
		LongHashtableEntry tab[] = table;
		int hash = (int)(key ^ (key >>> 32)) & 0x7FFFFFFF;
		int index = hash % tab.length;
		LongHashtableEntry e = tab[index];

		for (LongHashtableEntry prev = null; e != null;) {
			if (e.key == key) {
				if (prev != null) {
					prev.next = e.next;
				} else {
					tab[index] = e.next;
				}
				count--;
				return e.value;
			}
			prev = e;
			e = e.next;
		}

		return emptyValue;
	}

	
	public synchronized void clear() {
		LongHashtableEntry tab[] = table;
		for (int index = tab.length; --index >= 0;) {
			tab[index] = null;
		}
		count = 0;
	}

	
	/**
	 * Order follows bucket index, then chain order, matching keys() for an unchanged table.
	 */
	public long [] values() {
		long [] longs;
		int i;
		int j;
		longs = new long[count];
		j = 0;
		for (i = 0; i < table.length; i++) {
			if (table[i] != null) {
				for (LongHashtableEntry p = table[i]; p != null; p = p.next) {
					longs[j++] = p.value;
				}
			}
		}
		return longs;
	}

	
	public long [] keys() {
		long [] longs;
		int i;
		int j;
		if (count == 0) {
			return new long[0];
		}
		longs = new long[count];
		j = 0;
		for (i = 0; i < table.length; i++) {
			if (table[i] != null) {
				for (LongHashtableEntry p = table[i]; p != null; p = p.next) {
					longs[j++] = p.key;
				}
			}
		}
		return longs;
	}
}
