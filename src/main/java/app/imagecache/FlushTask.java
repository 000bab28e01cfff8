/*
 * A TimerTask carrying a lazily created queue of keys that ImageCache.flushPending writes to disk
 * before it works through the LRU order; run does nothing once the cache's flushing flag is false.
 */
package app.imagecache;

import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

class FlushTask extends TimerTask {
	
	final ImageCache cache;
	
	ConcurrentLinkedQueue pending;
	
	FlushTask(ImageCache cache) {
		this.cache = cache;
	}
	
	public void enqueue(String key) {
		if (pending == null) {
			this.pending = new ConcurrentLinkedQueue();
		}
		pending.offer(key);
	}

	public boolean hasPending() {
		if (this.pending == null || this.pending.size() <= 0) {
			return false;
		}
		return true;
	}
	
	public String dequeue() {
		if (pending != null) {
			return (String) pending.poll();
		}
		return null;
	}
	
	void clear() {
		if (pending != null) {
			pending.clear();
			// Nulling the queue lets hasPending and dequeue report empty without allocating.
			this.pending = null;
		}
	}

	@Override
	public void run() {
		if (cache.flushing) {
			cache.flushPending(this);
		}
	}
}
