/*
 * Maps int keys to non-null values in a synchronized, chained hash table; the key itself serves as
 * the hash and is kept in each node's count field. Values may be WeakReference objects, and get2
 * returns whatever was stored. Only purgeAndRehash looks inside those references, dropping nodes
 * whose referent is gone. put starts that purge once count reaches threshold, and the table grows
 * only if enough entries survive.
 */
package emo.system;

import java.lang.ref.WeakReference;

public class WeakValueMap {
	/**
	 * Buckets of singly linked nodes; a key's bucket is (key & 0x7FFFFFFF) % table.length.
	 */
	private LinkNode table[];
	private int count;
	/**
	 * Entry count at which put purges: capacity times loadFactor, truncated, which is 75 for the
	 * default 101 and 0.75.
	 */
	private int threshold;
	private float loadFactor;

	public WeakValueMap(int initialCapacity, float loadFactor) {
		if (initialCapacity <= 0 || loadFactor <= 0.0)
			throw new IllegalArgumentException();
		this.loadFactor = loadFactor;
		table = new LinkNode[initialCapacity];
		threshold = (int) (initialCapacity * loadFactor);
	}

	public WeakValueMap(int initialCapacity) {
		this(initialCapacity, 0.75f);
	}

	public WeakValueMap() {
		this(101, 0.75f);
	}

	public int size() {
		return count;
	}

	public boolean isEmpty() {
		if (count == 0)
			return true;
		else
			return false;
	}

	public synchronized boolean containsValue(Object value) {
		if (value == null) {
			throw new NullPointerException();
		}

		LinkNode tab[] = table;
		for (int i = tab.length; i-- > 0; ) {
			for (LinkNode e = tab[i]; e != null; e = e.next) {
				// Compares with equals on the stored value, so a WeakReference entry matches only
				// that reference object.
				if (e.value.equals(value)) {
					return true;
				}
			}
		}
		return false;
	}

	public synchronized boolean containsKey(int key) {
		LinkNode tab[] = table;
		int hash = key;
		// Masking the sign bit keeps the index non-negative: key -1 becomes 2147483647, which
		// falls in bucket 33 of 101.
		int index = (hash & 0x7FFFFFFF) % tab.length;
		for (LinkNode e = tab[index]; e != null; e = e.next) {
			if (e.count == key) {
				return true;
			}
		}
		return false;
	}

	public synchronized Object get2(int key) {
		LinkNode tab[] = table;
		int hash = key;
		int index = (hash & 0x7FFFFFFF) % tab.length;
		for (LinkNode e = tab[index]; e != null; e = e.next) {
			if (e.count == key) {
				return e.value;
			}
		}
		return null;
	}

	protected void purgeAndRehash() {
		int oldCapacity = table.length;
		LinkNode[] oldMap = table;
		// drop entries whose weak reference has been cleared
		for (int i = oldCapacity; --i >= 0; ) {
			LinkNode tab = null;
			// tab trails the last kept node, so a cleared node is unlinked either from the bucket
			// head or from that node.
			for (LinkNode e = oldMap[i]; e != null; e = e.next) {
				if (e.value instanceof WeakReference) {
					Object ref = ((WeakReference) e.value).get();
					if (ref == null) {
						count--;
						if (tab == null) {
							oldMap[i] = e.next;
						} else {
							tab.next = e.next;
						}
					} else {
						tab = e;
					}
				} else {
					tab = e;
				}
			}
		}
		// only grow when more than half of the threshold is still in use after purging
		if (count <= (threshold >>> 1)) {
			return;
		}

		// Example: capacity 101 grows to 203 and threshold becomes 152; with threshold 75, growth
		// happens only when more than 37 entries survive.
		int newCapacity = oldCapacity * 2 + 1;
		LinkNode[] newMap = new LinkNode[newCapacity];

		threshold = (int) (newCapacity * loadFactor);
		table = newMap;

		// Each node goes to the head of its new bucket, so the order within a chain may reverse.
		for (int i = oldCapacity; i-- > 0; ) {
			for (LinkNode old = oldMap[i]; old != null; ) {
				LinkNode e = old;
				old = old.next;

				int hash = e.count;
				int index = (hash & 0x7FFFFFFF) % newCapacity;
				e.next = newMap[index];
				newMap[index] = e;
			}
		}
	}

	public synchronized Object put(int key, Object ref) {
		if (ref == null) {
			throw new NullPointerException();
		}

		// Makes sure the key is not already in the hashtable.
		LinkNode tab[] = table;
		int hash = key;
		int index = (hash & 0x7FFFFFFF) % tab.length;
		for (LinkNode e = tab[index]; e != null; e = e.next) {
			int itemKey = e.count;
			if (itemKey == key) {
				// An existing key keeps its node and only the value is swapped; the old value is
				// returned and count does not change.
				Object old = e.value;
				e.value = ref;
				return old;
			}
		}
		// should we purge and rehash?
		if (count >= threshold) {
			purgeAndRehash();
			// The retry uses the table the purge left: without growth, count is at most half the
			// threshold, and with growth the threshold is higher, so the retry inserts instead of
			// purging again.
			return put(key, ref);
		}

		LinkNode e = new LinkNode();
		e.count = key;
		e.value = ref;

		e.next = tab[index];
		tab[index] = e;
		count++;
		return null;
	}

	/*
	   @param     key -  an int to represent item key
	   @return    The value that was removed or null 
	*/
	public synchronized Object remove(int key) {
		LinkNode tab[] = table;
		int hash = key;
		int index = (hash & 0x7FFFFFFF) % tab.length;
		LinkNode e = tab[index];

		// prev trails e so that a match is unlinked in the same pass.
		for (LinkNode prev = null; e != null; e = e.next) {
			int itemKey = e.count;
			if (itemKey == key) {
				if (prev != null) {
					prev.next = e.next;
				} else {
					tab[index] = e.next;
				}
				count--;
				return e.value;
			}
			prev = e;
		}
		return null;
	}

	public synchronized void clear() {
		LinkNode tab[] = table;
		// Empties every bucket but keeps the current capacity and threshold.
		for (int index = tab.length; --index >= 0; ) {
			tab[index] = null;
		}
		count = 0;
	}
}
