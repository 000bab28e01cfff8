/*
 * Schedules a FlushTask on a daemon Timer 100 ms ahead. While ImageCache.flushing shows that task
 * is still pending or running, later keys are added to it instead of starting another.
 * flushPending clears the flag when its loop ends, so the next call schedules a fresh task.
 */
package app.imagecache;

import java.util.Timer;

class FlushScheduler {
	
	final ImageCache cache;
	
	FlushTask flushTask;
	Timer timer;
	
	FlushScheduler(ImageCache cache) {
		this.cache = cache;
		timer = new Timer(true);
	}
	
	public void schedule(String loadingKey) {
		// A call without a key does nothing until the LRU queue holds at least 6 keys.
		if (!cache.initialized || !cache.isReady() || (loadingKey == null && cache.lruKeys.size() < 6)) {
			return;
		}
		
		// 如果之前没有计划过定时任务，需添加刷新任务
		if (flushTask == null) {
			flushTask = new FlushTask(cache);
			if (loadingKey != null) {
				flushTask.enqueue(loadingKey);
			}
			cache.flushing = true;
			timer.schedule(flushTask, 100L);
		} else {
			// 如果之前的任务已结束，丢弃旧任务，重新安排定时任务
			if (!cache.flushing) {
				flushTask.clear();
				flushTask = null;
				flushTask = new FlushTask(cache);
				if (loadingKey != null) {
					flushTask.enqueue(loadingKey);
				}
				cache.flushing = true;
				timer.schedule(flushTask, 100L);
			} else {
				if (loadingKey != null) {
					flushTask.enqueue(loadingKey);
				}
			}
		}
		
		return;
	}

	void cancel() {
		if (timer != null) {
			timer.cancel();
		}
		cache.flushing = false;
		if (flushTask != null) {
			flushTask.clear();
			flushTask = null;
		}
		timer = null;
	}
}
