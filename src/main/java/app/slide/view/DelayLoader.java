/*
 * Queues deferred loads for IDelayLoading objects and runs them on a background LoadWorker thread,
 * with one loader per CallbackHandler plus a shared fallback for contexts without one. request
 * enqueues a LoadTask unless that object is already loading or queued, and starts a worker only
 * when none is marked working. release and releaseAll disable loaders and wait for their workers
 * before dropping queues; releaseAll also frees the placeholder image and the shared ImageCache.
 */
package app.slide.view;

import emo.interfaces.graphics.IDelayLoading;

import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.ImageLoader;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DelayLoader {
    public static Image placeholderImage = ImageLoader.getImageFor(2120, true);

    /**
     * Loaders keyed by CallbackHandler; created lazily and set to null by releaseAll.
     */
    private static Hashtable cache;
    private static DelayLoader instance;
    /**
     * Polled by LoadWorker; working stays true from a worker's start until its run method ends.
     */
    ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
    boolean working;
    boolean enabled = true;
    public static ImageCache sharedHelper;
    IDelayLoading currentLoading;
    DelayLoader() {

    }
    /**
     * A null context falls back to AppContext2.findContext(null); each later call with the same
     * handler returns the cached loader until release removes it.
     */
    public static DelayLoader forDocument(AppContext2 result) {
        if (result == null) {
            result = AppContext2.findContext(null);
        }
        CallbackHandler handler = result.getHandler();
        if (handler == null) {
            if(instance == null) {
                instance = new DelayLoader();
            }
            return instance;
        }
        if (cache == null || !cache.containsKey(handler)) {
            DelayLoader dLoader = new DelayLoader();
            if (cache == null) {
                cache = new Hashtable();
            }
            cache.put(handler, dLoader);
        }
        else {
            return (DelayLoader)cache.get(handler);
        }

        return (DelayLoader)cache.get(handler);
    }
    
    public static ImageCache getSharedHelper() {
    	if (sharedHelper == null) {
    		sharedHelper = new ImageCache();
    	}
    	return sharedHelper;
    }
    
    public static void release(CallbackHandler handler) {
    	if (cache != null) {
    		DelayLoader loader = (DelayLoader)cache.remove(handler);
            if (loader != null) {
                loader.shutdown();
                loader = null;
            }
    	}
    }
    
    public static void releaseAll() {
    	if (cache != null && cache.size() > 0) {
    		Enumeration e = cache.keys();
    		while (e.hasMoreElements()) {
    			release((CallbackHandler)e.nextElement());
    		}
    	}
    	cache = null;
    	if (instance != null) {
    		instance.shutdown();
    		instance = null;
    	}
    	if (placeholderImage != null) {
    		placeholderImage.flush();
    		placeholderImage = null;
    	}
    	if (sharedHelper != null) {
    		sharedHelper.clear();
    		sharedHelper = null;
    	}
    }

    public void request(IDelayLoading loading, Object[] params) {
        if (!enabled) {
            return;
        }

        // 正在加载或已在队列中的对象不再入队
    	if (loading != this.currentLoading) {
    		if (!containsLoading(this.queue, loading)) {
    			this.queue.offer(new LoadTask(this, loading, params));
    		}
    	}
        // working is set before the thread starts, so later requests only enqueue while this
        // worker drains the queue.
        if (!queue.isEmpty() && !working) {
            working = true;
            new LoadWorker(this).start();
        }
    }

    /**
     * 队列中是否已有该对象的加载任务
     */
    private boolean containsLoading(ConcurrentLinkedQueue deque,
    		IDelayLoading loading) {
    	// Compares by reference, so distinct but equal objects are both queued.
    	if (deque == null) {
    		return false;
    	}
    	Iterator iterator = deque.iterator();
    	while (iterator.hasNext()) {
    		LoadTask temp = (LoadTask)iterator.next();
    		if (temp.loading == loading) {
    			return true;
    		}
    	}
		return false;
	}

    /**
     * 停止加载，等待工作线程结束后释放队列
     */
    private void shutdown() {
        this.enabled = false;
        // Waits in 2 ms steps for the worker's finally block to clear working; interrupts are
        // ignored.
        while(this.working) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
            }
        }

        if (this.currentLoading != null) {
            currentLoading = null;
        }
        // request returns on the disabled flag before it would reach the null queue.
        queue = null;
    }
}
