/*
 * Node for LruCache: a doubly linked entry carrying a value, its slot in the cache's array and a
 * lock count. LruCache does not remove or evict the entry while that count is nonzero.
 */
package app.pool;

public abstract class CacheEntry {
	
	protected CacheEntry previous;
	protected CacheEntry next;
	protected Object value;
	protected int index;
	protected byte lockCount;
	
	public CacheEntry(Object value) {
		this.value = value;
	}
	
	public CacheEntry() {
		this(null);
	}
	
	public CacheEntry getPrevious() {
		return previous;
	}
	
	public CacheEntry getNext() {
		return next;
	}
	
	public void setPrevious(CacheEntry previous) {
		this.previous = previous;
	}
	
	public void setNext(CacheEntry next) {
		this.next = next;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	protected void setValue(Object value) {
		this.value = value;
	}
	
	public Object getValue() {
		return value;
	}
	
	/**
	 * Compares by identity and never matches while the stored value is null.
	 */
	public boolean matchesValue(Object value) {
		if ((this.value == null) || (this.value != value)) {
			return false;
		}
		return true;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void clearValue() {
		value = null;
	}
	
	/**
	 * Called by LruCache when the entry leaves the cache.
	 */
	public abstract void release();
	
	public boolean isLocked() {
		if (lockCount == 0) {
			return false;
		}
		return true;
	}
	
	public void lock() {
		++lockCount;
	}
	
	public void unlock() {
		--lockCount;
	}
	
	public CacheEntry previousLink() {
		return previous;
	}
	
	public CacheEntry nextLink() {
		return next;
	}

}
