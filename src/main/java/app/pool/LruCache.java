/*
 * Holds CacheEntry objects in an array by slot index and links them into a recency chain. oldest
 * is the end reached through previous links, and added or touched entries are linked in after
 * tail. Slots vacated by remove are queued in freeSlots for add to reuse; when no slot is left,
 * add raises the limit, and once maxSize reaches HARD_LIMIT it evicts the oldest unlocked entry
 * instead. Every public method LruCache declares except clear is synchronized on the cache.
 */
package app.pool;

public class LruCache extends ObjectList {
	
	/**
	 * Indices of nulled array slots; add takes the most recently freed one first.
	 */
	IntList freeSlots;
	CacheEntry head;
	CacheEntry tail;
	CacheEntry oldest;
	int maxSize;
	
	private static final int HARD_LIMIT = 100000;
	
	public LruCache(int maxSize) {
		super(maxSize);
		this.freeSlots = new IntList(5);
		this.maxSize = maxSize;
		this.tail = null;
		this.head = null;
		this.oldest = null;
	}
	
	/**
	 * Only raises the limit; a smaller or equal value is ignored.
	 */
	public synchronized void setMaxSize(int maxSize) {
		if (maxSize <= this.maxSize) {
			return;
		}
		grow(maxSize);
		this.maxSize = maxSize;
	}
	
	public synchronized void remove(CacheEntry entry) {
		if (entry.isLocked()) {
			// ロック中のエントリは削除しない
			return;
		}
		if (this.tail == entry) {
			if (this.tail.getPrevious() != null) {
				this.tail = this.tail.getPrevious();
			} else {
				this.tail = this.tail.getNext();
			}
		}
		if (this.head == entry) {
			this.head = this.head.getPrevious();
		}
		if (this.oldest == entry) {
			this.oldest = this.oldest.getNext();
		}
		if (entry.getNext() != null) {
			entry.getNext().setPrevious(entry.getPrevious());
		}
		if (entry.getPrevious() != null) {
			entry.getPrevious().setNext(entry.getNext());
		}
		// The slot is recorded as free before it is nulled, so a later add reuses it instead of
		// growing the array.
		this.freeSlots.insert(entry.getIndex(), this.freeSlots.size());
		this.data[entry.getIndex()] = null;
		entry.release();
		// Compaction drops null slots, renumbers the remaining entries and forgets all free slots,
		// whose indices would no longer be valid. It runs only when the array is over the limit
		// and live entries number at least maxSize.
		if (size() > this.maxSize) {
			if (this.maxSize > size() - this.freeSlots.size()) {
				return;
			}
			for (int i = 0; i < size(); i++) {
				CacheEntry appCacheEntry = (CacheEntry) get(i);
				if (appCacheEntry == null) {
					removeRange(i, 1);
					i--;
				} else {
					appCacheEntry.setIndex(i);
				}
			}
			this.freeSlots.removeRange(0, this.freeSlots.size());
		}
	}
	
	public synchronized void removeAll() {
		CacheEntry entry1 = this.head;
		CacheEntry entry2;
		this.oldest = null;
		this.tail = null;
		this.head = null;
		// Walks from head through previous links, freeing each slot and releasing each entry.
		while (entry1 != null) {
			entry2 = entry1;
			entry1 = entry1.getPrevious();
			this.freeSlots.insert(entry2.getIndex(), this.freeSlots.size());
			this.data[entry2.getIndex()] = null;
			entry2.release();
		}
	}
	
	public synchronized void touch(CacheEntry entry) {
		if ((this.head == entry) || (entry == null)) {
			return;
		}
		if (this.head == null) {
			this.tail = entry;
			this.head = entry;
			this.oldest = entry;
			return;
		}
		// The oldest entry is moved by advancing oldest past it; any other entry is spliced out of
		// its place.
		if (entry == this.oldest) {
			this.oldest = this.oldest.getNext();
			this.oldest.setPrevious(null);
		} else {
			if (entry.getPrevious() != null) {
				entry.getPrevious().setNext(entry.getNext());
			}
			if (entry.getNext() != null) {
				entry.getNext().setPrevious(entry.getPrevious());
			}
		}
		if (this.head == this.tail) {
			this.head.setNext(entry);
			entry.setPrevious(this.head);
			entry.setNext(null);
			this.tail = entry;
			this.head = entry;
		} else {
			if (this.tail.getNext() != null) {
				this.tail.getNext().setPrevious(entry);
				entry.setNext(this.tail.getNext());
			} else {
				entry.setNext(null);
			}
			this.tail.setNext(entry);
			entry.setPrevious(this.tail);
			this.tail = entry;
		}
	}
	
	public synchronized boolean add(CacheEntry entry) {
		int i;
		if (size() < this.maxSize) {
			i = size();
			insert(entry, i);
		} else if (this.freeSlots.size() != 0) {
			int last = this.freeSlots.size() - 1;
			i = this.freeSlots.get(last);
			this.data[i] = entry;
			this.freeSlots.removeAt(last);
		} else if (this.maxSize < HARD_LIMIT) {
			setMaxSize(this.maxSize + 500);
			i = size();
			insert(entry, i);
		} else {
			// At HARD_LIMIT this evicts the first unlocked entry, walking from oldest through next
			// links, and reuses its slot; false means every entry is locked.
			CacheEntry appCacheEntry = this.oldest;
			while ((appCacheEntry != null) && appCacheEntry.isLocked()) {
				appCacheEntry = appCacheEntry.getNext();
			}
			if (appCacheEntry == null) {
				return false;
			}
			i = appCacheEntry.getIndex();
			if (appCacheEntry == this.oldest) {
				this.oldest = appCacheEntry.getNext();
				this.oldest.setPrevious(null);
			} else {
				if (appCacheEntry.getNext() != null) {
					appCacheEntry.getNext().setPrevious(appCacheEntry.getPrevious());
				}
				if (appCacheEntry.getPrevious() != null) {
					appCacheEntry.getPrevious().setNext(appCacheEntry.getNext());
				}
			}
			appCacheEntry.release();
			this.data[i] = entry;
		}
		entry.setIndex(i);
		if (this.tail != null) {
			if (this.tail.getNext() != null) {
				this.tail.getNext().setPrevious(entry);
				entry.setNext(this.tail.getNext());
			}
			this.tail.setNext(entry);
			entry.setPrevious(this.tail);
		} else {
			this.oldest = entry;
		}
		if (this.tail == this.head) {
			this.head = entry;
		}
		this.tail = entry;
		return true;
	}
	
	@Override
	public void clear() {
		super.clear();
		this.freeSlots.clear();
		this.freeSlots = null;
		this.tail.release();
		this.tail = null;
		this.oldest.release();
		this.oldest = null;
		this.head.release();
		this.head = null;
	}

}
