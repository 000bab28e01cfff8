/*
 * Wraps a layout node in a pooled cache entry. obtain borrows a holder from the shared POOL using
 * the prototype and sets its payload. release strips the node's children and layout cache, clears
 * the entry and returns the holder to the pool through recycle.
 */
package app.text.layout3;

public class PooledHolder extends app.pool.CacheEntry implements app.pool.Poolable {

	protected static app.pool.ObjectPool POOL;

	private static app.pool.Poolable PROTOTYPE;
	
	private app.pool.Segment link;
	
	private boolean pooled;
	
	private int index2;

	public static PooledHolder obtain(Object value) {
		PooledHolder answer = (PooledHolder) POOL.borrow(PROTOTYPE);
		answer.setPayload(value);
		return answer;
	}

	static {
		PooledHolder.POOL = new app.pool.ObjectPool();
		PooledHolder.PROTOTYPE = new PooledHolder(null);
	}

	private PooledHolder(Object o) {
		// The prototype and its copies start as pooled, so recycle only returns a holder after
		// setInUse(false) has been called.
		this.pooled = true;
		this.setPayload(o);
	}

	/**
	 * Locks on the payload while stripping it, so other code synchronized on the same node waits.
	 * The payload must be a LayoutElement.
	 */
	@Override
	public void release() {
		this.previous = null;
		this.next = null;
		if (this.value != null) {
			synchronized (this.value) {
				((LayoutNode) this.value).removeChild(
						((LayoutElement) this.value).getFirstChildRaw(), true);
				((LayoutElement) this.value).setLayoutCache(null);
				this.value = null;
			}
			
		}
		this.index = 0;
		this.lockCount = 0;
		this.recycle();
	}

	public void setPayload(Object value) {
		this.value = value;
	}

	@Override
	public Object copy() {
		return new PooledHolder(this.value);
	}

	/**
	 * The pooled flag stops a second recycle from giving the same holder back twice.
	 */
	public void recycle() {
		if (!this.pooled) {
			POOL.giveBack(this);
			this.pooled = true;
		}
	}

	@Override
	public void setInUse(boolean pooled) {
		this.pooled = pooled;
	}

	/** Clears the holder: its value, its links and its lock count. */
	@Override
	public void reset() {
		this.previous = null;
		this.next = null;
		this.value = null;
		this.index = 0;
		this.lockCount = 0;
	}

	@Override
	public app.pool.Segment getSegment() {
		return this.link;
	}

	@Override
	public void setSegment(final app.pool.Segment segment) {
		this.link = segment;
	}

	@Override
	public int getSlot() {
		return this.index2;
	}

	@Override
	public void setSlot(final int index) {
		this.index2 = index;
	}
}
