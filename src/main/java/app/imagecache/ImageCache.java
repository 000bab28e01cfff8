/*
 * Keeps images under String keys in three tiers: retainedImages for images being drawn, lruImages
 * ordered by the lruKeys queue for idle ones, and diskFiles for images serialized under cacheDir.
 * fetchImage searches the tiers in that order and promotes a hit to retainedImages when activable
 * and memoryEnabled. If no tier has the key, it rebuilds pixels held by ENativeMethods, which
 * storeImage can fill. Each cacheInLru call asks FlushScheduler to run flushPending, which
 * serializes LRU entries, queued keys first, until fewer than six remain. loadingKey and
 * currentKey let reader and flusher step around each other's entry; useCounts lets a non-forced
 * removal wait for a zero count.
 */
package app.imagecache;

import game.commonkit.DocumentFileKit;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.IShapeMediator;
import emo.system.AppPaths;
import emo.system.AppContext2;

import app.shape.draw.ShapeUtil;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.PixelGrabber;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.media.jai.remote.SerializableRenderedImage;

/**
 * 影像缓存管理器，内存影像使用策略：
 * 同一时间只有一个影像处于绘制流程中，“对象-已缓存”是根据键值对应唯一一个影像。
 * 1、处于被绘制过程中的影像保存在活动影像表中，由强引用持有，并记录引用使用计数。
 * 2、没有被绘制的影像进入LRU队列，队列超过一定数量后，最早进入的影像被写入磁盘。
 */
public class ImageCache {

    /**
     * Created on first getInstance; destroyInstance clears it so the next call builds a fresh
     * cache.
     */
    private static ImageCache instance;
    
    /**
     * cacheInLru adds to this table and to lruKeys together; flushPending takes candidates from
     * lruKeys and looks the image up here.
     */
    private Hashtable/* <String, BufferedImage> */ lruImages;
    // 保持LRU策略，记录LRU缓存中影像的先后顺序
    ConcurrentLinkedQueue/* <String> */ lruKeys;
    
    /**
     * Maps a key to the file name returned by saveToDisk, which is the key itself; loadFromDisk
     * resolves it against cacheDir.
     */
    private Hashtable/* <String, String> */ diskFiles;
    
    // 活动内存影像，当前正在活动绘制内存影像，持有强引用
    private Hashtable/* <String, BufferedImage> */ retainedImages;
    
    // 引用使用计数
    private Hashtable/* <String, Integer> */ useCounts;

    /**
     * Ends with a file separator once resolveCacheDir has run, so file paths are built by plain
     * concatenation with the key.
     */
    private String cacheDir;

    private FlushScheduler flushScheduler;
    
    /**
     * Key flushPending is serializing right now; fetchImage and non-closing removals wait while it
     * matches.
     */
    private String loadingKey = null;
    
    /**
     * Key fetchImage is resolving; flushPending leaves that key alone while it is set.
     */
    private String currentKey = null;
    
    /**
     * True from the moment FlushScheduler schedules a task until flushPending finishes or the
     * scheduler is cancelled; while true, the scheduler adds keys to the existing task.
     */
    boolean flushing = false;
    
    /**
     * flushPending keeps writing while lruKeys holds at least this many keys; FlushScheduler uses
     * the same literal 6.
     */
    private final int minQueueSize = 6;
    
    /**
     * Width times height at or above this makes isLargeImage true; for example 2000 x 1500 =
     * 3,000,000 qualifies.
     */
    private final int largeImagePixels = 3000000;
    private final int maxPixels = 3000000;

    private final long flushDelay = 100;
    
    /**
     * Color model of each image passed to saveToDisk, by key; loadFromDisk needs it to rebuild a
     * BufferedImage from the deserialized raster.
     */
    private Hashtable colorModels;
    
    /**
     * Set by initialize and cleared at the end of dispose; most methods return early while false.
     */
    boolean initialized = false;
    
    /**
     * Mediator seen by the last storeImage or flushRetained; a change of mediator makes storeImage
     * move all retained images to the LRU tier.
     */
    private IShapeMediator mediator;
    /**
     * Recomputed by storeImage from the mediator's app type; when false, images go to the LRU tier
     * instead of retainedImages.
     */
    private boolean memoryEnabled = true;
    /**
     * Native pixel caching applies only when UIConstants.OS equals 1.
     */
    private boolean nativeCacheEnabled = UIConstants.OS == 1;
	/**
	 * In milliseconds; fetchImage stops waiting on loadingKey after this long.
	 */
	private final int waitTimeout = 2000; // 线程等待超时

    public ImageCache() {
    	initialize();
    }
    
    /**
     * Guarded by initialized, so a second call leaves the existing tables untouched.
     */
    private void initialize() {
    	if (!initialized) {
    		this.retainedImages = new Hashtable();
    		this.lruImages = new Hashtable();
    		this.diskFiles = new Hashtable();
    		// 初始化LRU
    		this.lruKeys = new ConcurrentLinkedQueue();
    		this.flushScheduler = new FlushScheduler(this);
    		this.colorModels = new Hashtable();
    		this.useCounts = new Hashtable();
    		resolveCacheDir();
    		initialized = true;
    	}
    }
    
    public static ImageCache getInstance() {
    	if (instance == null) {
    		instance = new ImageCache();
    	}
    	return instance;
    }
    
    /**
     * 获取存储的影像信息。
     * @param key
     * @return
     */
    public BufferedImage getImageByKey(int key) {
    	// Integer keys share the string namespace: key 42 and the string "42" name the same entry.
    	return getImage(String.valueOf(key));
    }
    
    public BufferedImage getImage(String key) {
    	return fetchImage(key, !ShapeUtil.isHiddenVisible()); // isHiddenVisible为false时才将影像放到活动缓存
    }
    
    public BufferedImage fetchImage(String key, boolean activable) {
    	/*
    	 * 1、检查是否在当前的内存缓存中，如果不是
    	 * 2、检查是否在磁盘上待加载，如果不是
    	 * 3、创建影像，如果缓存未初始化直接返回
    	 */
    	if (!initialized || !isReady()) {
    		return null;
    	}
    	
    	// 如果该影像正在写入磁盘，等待其完成，最多等待waitTimeout毫秒
		long waitTime = 0;
    	// Polls every 10 ms, at most 200 times for the 2000 ms limit, then goes on even if the
    	// write has not finished.
    	while (key == this.loadingKey && waitTime < waitTimeout) {
    		try {
				waitTime += 10L;
				Thread.sleep(10L);
			} catch (InterruptedException ignore) {}
    	}
    	
    	// Set before any table access so flushPending skips this key during the lookup; every
    	// later return resets it to null.
    	this.currentKey = key;
    	BufferedImage image = null;
    	// 先查活动影像
    	if (retainedImages.containsKey(key)) {
    		image = (BufferedImage) retainedImages.get(key);
    		if (image == null) {
    			retainedImages.remove(key);
    		}
    	}
    	
    	// 再查LRU缓存
    	if (image == null && lruImages.containsKey(key)) {
			image = (BufferedImage) lruImages.get(key);
			if (image != null) {
				// 可激活时转入活动影像，否则移到LRU队列尾部
				if (activable && memoryEnabled) {
					lruImages.remove(key);
					// Removing the key from the queue as well keeps flushPending from picking it
					// up after the image has moved to the retained tier.
					lruKeys.remove(key);
					retainedImages.put(key, image);
				} else {
					// Moving the key to the tail makes it the last candidate for flushing.
					lruKeys.remove(key);
					lruKeys.offer(key);
				}
			} else {
				lruImages.remove(key);
			}
    	}
    	
    	// 内存中没有，则从磁盘中加载
    	if (image == null && diskFiles.containsKey(key)) {
    		// A failed load returns null and the key is dropped from the disk index below;
    		// loadFromDisk may already have force-removed it.
    		image = loadFromDisk((String) diskFiles.get(key));
    		if (image != null) {
        		if (shouldSkipDisk(image)) {
        			// 保留磁盘索引，影像不放入内存缓存
        		} else {
        			// The index entry goes, but the file stays under cacheDir; if the image is
        			// flushed again, saveToDisk finds the file and skips rewriting.
        			diskFiles.remove(key);
        			
        			// 加入活动影像或LRU缓存
            		if (image != null) {
            			if (activable && memoryEnabled) {
            				retainedImages.put(key, image);
            			} else {
            				cacheInLru(key, image);
            			}
            		}
        		}
        	} else {
        		// 无法加载，可能是破损影像
				diskFiles.remove(key);
        	}
    	}
    	
    	if (image != null) {
    		this.currentKey = null;
    		return image;
    	}
    	
    	// 从本地缩略图缓存获取影像
		BufferedImage loaded = buildThumbnail(key);
		if (loaded != null) {
			if (loaded != null) {
				incrementUse(key); // 为其递增引用计数
				// 加入活动影像或LRU缓存
				if (activable && memoryEnabled) {
					retainedImages.put(key, loaded);
				} else {
					cacheInLru(key, loaded);
				}
			}
			this.currentKey = null;
			return loaded;
		}
		
		this.currentKey = null;
    	return null;
    }

    public void putImageByKey(int key, BufferedImage image, boolean cache) {
    	putImageWithNative(String.valueOf(key), image, cache, false);
    }

    public void putImage(String key, BufferedImage image, boolean cache) {
    	putImageWithNative(key, image, cache, false);
    }
    
    public void putImageByKeyWithNative(int key, BufferedImage image, boolean cache, boolean holdNative) {
    	putImageWithNative(String.valueOf(key), image, cache, holdNative);
    }
    
    public void putImageWithNative(String key, BufferedImage image, boolean cache, boolean holdNative) {
    	putImageCached(key, image, cache, true, holdNative);
    }
    
    /**
     * Every put variant ends here, so reload is always false on these paths; only a direct
     * storeImage call replaces an existing entry.
     */
    public void putImageCached(String key, BufferedImage image, boolean cache, boolean cacheNative, boolean holdNative) {
    	storeImage(key, image, cache, cacheNative, holdNative, false);
    }

    /**
     * 缓存影像到内存或本地缓存
     * @param key
     * @param image
     * @param cache 是否缓存到活动内存
     * @param cacheNative 是否缓存到本地
     * @param holdNative 存在本地后，是否缓存在JVM内存中
     * @param reload 已存在该影像时是否替换
     */
    public void storeImage(String key, BufferedImage image, boolean cache, boolean cacheNative, boolean holdNative, boolean reload) {
    	/*
    	 * 1、检查是否在已缓存内存或磁盘影像中，如果有则递增引用计数
    	 * 2、缓存影像到内存
    	 */
    	if (!isReady() || !initialized) {
    		return;
    	}

    	// On a switch of mediator every retained image is demoted to the LRU tier, and
    	// flushRetained also records the new mediator.
    	if (mediator != AppContext2.findContext(null).getShapeMediator()) {
    		// 刷新内存活动影像
    		if (mediator != null) {
    			flushRetained();
    		} else {
    			mediator = AppContext2.findContext(null).getShapeMediator();
    		}
    	}
    	
    	if (mediator != null) {
    		memoryEnabled = mediator.getAppType() == 2;
    	}
    	
    	// With holdNative false the image lives only in the native cache and in none of the Java
    	// tiers, so fetchImage later finds it through buildThumbnail.
    	if (nativeCacheEnabled && memoryEnabled && cacheNative) {
    		cacheNatively(key, image);
    		if (!holdNative) {
    			return;
    		}
    	}

    	// An existing key only gains a use; with reload it is first removed with its count cleared
    	// and its file deleted, then counted once, so the new image starts at 1.
    	if (hasImage(key)) {
    		if (reload) {
    			removeImageForced(key, true);
    			incrementUse(key);
    		} else {
    			incrementUse(key);
    			return;
    		}
    	}
    	
    	if (memoryEnabled && cache && !shouldSkipDisk(image)) {
    		 if (!retainedImages.containsKey(key)) {
    			 retainedImages.put(key, image);
    		 }
    	 } else {
    		 cacheInLru(key, image);
    	}
    }

    /**
     * 判断文档缓存影像缓存列表是否存在该影像记录，主要包含内存和磁盘索引
     * @param key
     * @return
     */
    public boolean hasImage(String key) {
    	/*
    	 * 1、检查是否在当前的内存缓存中
    	 * 2、检查是否在磁盘上待加载
    	 * 3、返回
    	 */
    	if (!initialized) {
    		return false;
    	}
    	
    	if (retainedImages != null && retainedImages.containsKey(key)) {
    		return true;
    	}
    	if (lruImages != null && lruImages.containsKey(key)) {
    		return true;
    	}
    	if (diskFiles != null && diskFiles.containsKey(key)) {
    		return true;
    	}
    	
    	return false;
    }
    
    // 外界获取缓存影像前，请求使用，已经存储过的影像引用使用计数递增一，返回true
    public boolean acquireImage(String key) {
    	if (!initialized) {
    		return false;
    	}
    	
    	// Only keys already counted can be acquired: after a single storeImage of "a" the count is
    	// 0, so acquireImage("a") returns false until a second store raises it to 1.
    	if (getUseCount(key) != 0) {
    		incrementUse(key);
    		return true;
    	}
    	
    	return false;
    }
    
    public boolean acquireImageByKey(int key) {
    	return acquireImage(String.valueOf(key));
    }
    
    public void releaseImageByKey(int key) {
    	releaseImage(String.valueOf(key));
    }
    
    /**
     * Moves the image back to the LRU tier, which may trigger a flush; useCounts is not changed,
     * and a key not in retainedImages is left where it is.
     */
    public void releaseImage(String key) {
    	if (!initialized || !isReady()) {
    		return;
    	}
    	// 从活动影像转入LRU缓存
    	if (retainedImages.containsKey(key)) {
    		BufferedImage image = (BufferedImage) retainedImages.get(key);
    		retainedImages.remove(key);
    		cacheInLru(key, image);
    	}
    }
    
    /**
     * Demotes every retained image to the LRU tier; each cacheInLru call may schedule a flush once
     * six or more keys are queued.
     */
    public void flushRetained() {
    	if (!initialized || !isReady()) {
    		return;
    	}
    	
    	mediator = AppContext2.findContext(null).getShapeMediator();
    	Enumeration e = retainedImages.keys();
    	while (e.hasMoreElements()) {
    		String key = (String) e.nextElement();
    		BufferedImage image = (BufferedImage) retainedImages.get(key);
    		// 从强引用中移除
    		retainedImages.remove(key);
    		// 加入LRU缓存
    		if (image != null) {
    			cacheInLru(key, image);
    		}
    	}
    }

    /**
     * A key appended here is written by flushPending only after the keys queued before it, unless
     * it reaches the task's urgent queue.
     */
    synchronized void cacheInLru(String key, BufferedImage image) {
    	if (!initialized || !isReady()) {
    		return;
    	}
    	
    	lruImages.put(key, image);
		lruKeys.offer(key);
		flushScheduler.schedule(null);
    }

    boolean isLargeImage(BufferedImage image) {
    	int pixels = image.getWidth() * image.getHeight();
    	if (pixels >= largeImagePixels) {
    		return true;
    	}
    	return false;
    }
    
    // 暂不用
    boolean shouldSkipDisk(BufferedImage image) {
    	return false;
	}

    boolean isReady() {
    	return true;
    }
    
    /**
     * Returns the new count; a key seen for the first time starts at 1.
     */
    synchronized int incrementUse(String key) {
    	if (!initialized || !isReady()) {
    		return 0;
    	}
    	
    	if (useCounts == null) {
    		useCounts = new Hashtable();
    	}
    	
    	if (useCounts.containsKey(key)) {
    		int cur = ((Integer) useCounts.get(key)).intValue() + 1;
    		useCounts.put(key, cur);
    		return cur;
    	}
    	useCounts.put(key, 1);
    	return 1;
    }
    
    /**
     * Returns the count after decrementing; at 0 the key is removed, and an unknown key also
     * yields 0, which removeImageInternal treats as free to delete. With count 2 the image stays
     * at 1; with count 1 it is removed.
     */
    synchronized int decrementUse(String key) {
    	if (!initialized || !isReady()) {
    		return 0;
    	}
    	
    	if (useCounts == null || !useCounts.containsKey(key)) {
    		return 0;
    	}
    	int cur = ((Integer) useCounts.get(key)).intValue() - 1;
    	if (cur == 0) {
    		useCounts.remove(key);
    	} else {
    		useCounts.put(key, cur);
    	}
    	
    	return cur;
    }
    
    /**
     * Always returns 0, so a forced removal goes ahead whatever the count was.
     */
    synchronized int clearUse(String key) {
    	if (!initialized || !isReady()) {
    		return 0;
    	}
    	
    	if (useCounts != null) {
        	useCounts.remove(key);
        }
    	return 0;
    }
    
    int getUseCount(String key) {
    	if (!initialized || !isReady()) {
    		return 0;
    	}
    	int count = 0;
    	if (useCounts != null && useCounts.containsKey(key)) {
    		count = ((Integer) useCounts.get(key)).intValue();
    	}
    	return count;
    }
    
    
    public void removeImageByKey(int imageKey) {
    	// -1表示无效键，无需删除
    	if (imageKey == -1) {
    		return;
    	}
    	removeImage(String.valueOf(imageKey));
    }
    
    public void removeImageByKeyForced(int imageKey, boolean forced) {
    	// -1表示无效键，无需删除
    	if (imageKey == -1) {
    		return;
    	}
    	removeImageForced(String.valueOf(imageKey), forced);
    }
    
    public void removeImage(String key) {
    	removeImageForced(key, true);
    }
    
    public synchronized void removeImageForced(String key, boolean forced) {
    	removeImageInternal(key, forced, false);
    }
    
    /**
     * Deletes the key from the first tier that holds it, plus any file at cacheDir + key, once its
     * use count reaches 0; forced clears the count first. closing, used by dispose, skips the wait
     * on loadingKey.
     */
    public synchronized void removeImageInternal(String key, boolean forced, boolean closing) {
    	if (!initialized) {
    		return;
    	}
    	
    	if (!closing) {
    		// Sleeps in 10 ms steps until flushPending is done with this key; there is no time
    		// limit here.
    		while (key == loadingKey) {
    			try {
    				Thread.sleep(10L);
    			} catch (InterruptedException ignore) {}
    		}
    	}
    	
    	if (!hasImage(key)) {
    		return;
    	}
		
    	// 如果还存在引用，无法从缓存中删除该影像，返回
		int refCounts = forced ? clearUse(key) : decrementUse(key);
		if (refCounts == 0) {
			// flush releases the image's cached resources before the reference is dropped.
			if (retainedImages != null && retainedImages.containsKey(key)) {
				BufferedImage image = (BufferedImage) retainedImages.remove(key);
				if (image != null) {
					image.flush();
					image = null;
				}
			} else if (lruImages != null && lruImages.containsKey(key)) {
				BufferedImage image = (BufferedImage) lruImages.remove(key);
				if (image != null) {
					image.flush();
					image = null;
				}
				lruKeys.remove(key);
			} else if (diskFiles != null && diskFiles.containsKey(key)) {
				diskFiles.remove(key);
			} 
			// The file is deleted even if the key was only in memory, since fetchImage leaves the
			// file behind when it reloads an image from disk.
			File file = new File(cacheDir + key); // 直接删除，不报错
			if (file.exists()) {
				file.delete();
			}
		}
    }
    
    /**
     * The next getInstance after this creates a new, empty cache with a new FlushScheduler and its
     * own Timer.
     */
    public static void destroyInstance() {
    	if (instance != null) {
    		instance.mediator = null;
    		instance.dispose();
    		instance = null;
    	}
    }
    
    /**
     * The scheduler is cancelled first, so a running flushPending sees flushing false and stops
     * after its current image; then every key in each tier goes through removeImageInternal, which
     * also deletes its file.
     */
    private void dispose() {
    	if (flushScheduler != null) {
			flushScheduler.cancel();
			flushScheduler = null;
		}
    	
    	if (retainedImages != null) {
    		if (retainedImages.size() > 0) {
    			Enumeration e = retainedImages.keys();
        		while (e.hasMoreElements()) {
        			String key = (String) e.nextElement();
        			removeImageInternal(key, true, true);
        		}
        		retainedImages.clear();
    		}
    		// Later removeImageInternal calls in this method still call hasImage, which is why
    		// hasImage checks each table for null.
    		retainedImages = null;
    	}
    	if (lruImages != null) {
    		if (lruImages.size() > 0) {
    			Enumeration e = lruImages.keys();
        		while (e.hasMoreElements()) {
        			String key = (String) e.nextElement();
        			removeImageInternal(key, true, true);
        		}
        		lruImages.clear();
    		}
    		lruImages = null;
    	}
    	if (diskFiles != null) {
    		if (diskFiles.size() > 0) {
    			Enumeration e = diskFiles.keys();
        		while (e.hasMoreElements()) {
        			String key = (String) e.nextElement();
        			removeImageInternal(key, true, true);
        		}
        		diskFiles.clear();
    		}
    		diskFiles = null;
    	}
    	if (lruKeys != null) {
    		lruKeys.clear();
    		this.lruKeys = null;
    	}
    	if (colorModels != null) {
    		colorModels.clear();
    		this.colorModels = null;
    	}
    	if (useCounts != null) {
    		useCounts.clear();
    		useCounts = null;
    	}
    	// Cleared last so removeImageInternal keeps working above; afterwards most methods return
    	// early.
    	initialized = false;
    }

    /**
     * Runs on the Timer thread. Keys queued in the task come first; otherwise the head of lruKeys
     * is written. Each written image leaves the LRU tier, is recorded in diskFiles and flushed.
     * The size is re-read each round, so with 8 queued keys and nothing urgent it writes three and
     * stops at 5.
     */
    void flushPending(FlushTask task) {
    	if (!flushing) {
    		return;
    	}
    	
		int totalQueueSize = lruKeys.size();
		while (initialized && flushing && (totalQueueSize >= minQueueSize || task.hasPending())) {
			BufferedImage image;
			if (task.hasPending()) { // 优先处理紧急队列
				String key = task.dequeue();
				// 跳过正在被读取的影像
				if (key != null && currentKey != key) {
					loadingKey = key; // 标记开始写入，等待该轮写入结束
					
					image = (BufferedImage) lruImages.get(key);
					if (image != null) {
						String diskFile = saveToDisk(key, image);
						
						// 写入期间缓存可能已被销毁
						if (!initialized || lruKeys == null || lruImages == null || diskFiles == null) {
							loadingKey = null; // 没有影像加载
							return;
						}
						lruKeys.remove(key);
						lruImages.remove(key);
						
						// A null result from saveToDisk leaves no diskFiles entry, so a later
						// fetchImage for this key falls through to buildThumbnail.
						if (diskFile != null && flushing) {
							diskFiles.put(key, diskFile);
						}
						
						image.flush();
						image = null;
					} else {
						// 缓存已被销毁时直接结束
						if (!initialized || lruKeys == null || lruImages == null || diskFiles == null) {
							loadingKey = null; // 没有影像加载
							return;
						}
						// A key whose image already left lruImages is only dropped from the queue.
						lruKeys.remove(key);
						lruImages.remove(key);
					}
				}
			} else {
				// The non-urgent path works from the head of lruKeys, the oldest entry.
				String key = (String) lruKeys.peek();
				// 跳过正在被读取的影像
				if (currentKey != key) {
					image = (BufferedImage) lruImages.get(key);
					if (image != null) {
						loadingKey = key; // 标记开始写入，等待该轮写入结束
						String diskFile = saveToDisk(key, image);
						
						if (!initialized || lruKeys == null || lruImages == null || diskFiles == null) {
							loadingKey = null; // 没有影像加载
							return;
						}
						// poll drops the head, the key just written.
						lruKeys.poll();
						lruImages.remove(key);
						
						if (diskFile != null && flushing) {
							diskFiles.put(key, diskFile);
						}
						
						if (image != null) {
							image.flush();
							image = null;
						}
					} else {
						if (!initialized || lruKeys == null || lruImages == null || diskFiles == null) {
							loadingKey = null; // 没有影像加载
							return;
						}
						
						lruKeys.poll();
						lruImages.remove(key);
					}
				}
			}
			if (!flushing) { // 刷新已被取消
				loadingKey = null;
				return;
			}
			// Clearing loadingKey after each image lets a waiting fetchImage or removal go on.
			loadingKey = null;
			totalQueueSize = lruKeys.size(); // size()复杂度是o(n)
    	}
		
		// Reached when fewer than six keys remain and nothing is urgent, or when initialized went
		// false; the next schedule call then starts a fresh task.
		flushing = false;
    }

    /**
     * Returns the key as the file name, or null on failure; an existing file counts as saved
     * without rewriting.
     */
    String saveToDisk(String key, BufferedImage image) {
    	if (!initialized) {
    		return null;
    	}
    	
    	// 获取颜色模型
    	ColorModel cm = image.getColorModel();
    	// Recorded before the file check, so it matches the image most recently passed for this
    	// key.
    	colorModels.put(key, cm);
    	
    	String path = getDiskPath(key);
    	File file = new File(path);
		if (file.exists()) { // 文件已存在，不重复保存
			return String.valueOf(key);
		}
		
		try {
			file.createNewFile();
	    	FileOutputStream fos = new FileOutputStream(file);
	    	ObjectOutputStream oos = new ObjectOutputStream(fos);
	    	oos.writeObject(new SerializableRenderedImage(image, true));
	    	oos.close();
	    	fos.close();
	    	return String.valueOf(key);
		} catch (Exception ignore) {
			if (file.exists()) {
				file.delete();
			}
		}
		return null;
    }
    
    /**
     * Rebuilds a BufferedImage from the deserialized raster and the color model saved by
     * saveToDisk; on an unreadable file or a model that does not fit the raster, the key is
     * force-removed everywhere, including its file, and null is returned.
     */
    public BufferedImage loadFromDisk(String mark) {
    	if (!initialized) {
    		return null;
    	}
    	
    	File file = new File(cacheDir + mark);
    	if (!file.exists()) { // 磁盘缓存已删除
    		return null;
    	}

		BufferedImage image = null;
		Object obj = null;
		try {
			FileInputStream fis = new FileInputStream(file);
	    	ObjectInputStream ois = new ObjectInputStream(fis);
			obj = ois.readObject();
			ois.close();
	    	fis.close();
		} catch (Exception ignored) { // 可能影像破损找不到
		}

		if (obj != null && obj instanceof RenderedImage) {
			// 获取颜色模型
			RenderedImage ri = (RenderedImage) obj;
	    	ColorModel cm = (ColorModel) colorModels.get(mark);
	    	WritableRaster raster = (WritableRaster) ri.getData().getParent();
	    	if (!cm.isCompatibleRaster(raster)) {
	    		image = null; // 颜色模型与数据不匹配
	    		removeImageForced(mark, true);
	    		return null;
	    	} else {
	    		boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
	    		// Properties are copied so the rebuilt image reports the same property names as
	    		// the deserialized one.
	    		Hashtable properties = new Hashtable();
	    		String[] keys = ri.getPropertyNames();
	    		if (keys != null) {
	    			for (int i = 0; i < keys.length; i++) {
	    				properties.put(keys[i], ri.getProperty(keys[i]));
	    			}
	    		}
	    		image = new BufferedImage(cm, raster, isAlphaPremultiplied, properties);
	    		return image;
	    	}
		} else {
			removeImageForced(mark, true);
			return null;
		}
    }
    
    public String getDiskPath(String mark) {
    	return cacheDir + mark;
    }
    
    /**
     * Runs only while cacheDir is null; builds a bImageCache folder under AppPaths.getPath(6),
     * lets DocumentFileKit create it and appends a trailing separator.
     */
    public void resolveCacheDir() {
    	if (cacheDir == null) {
    		cacheDir = AppPaths.getPath(6);
    		if (!cacheDir.endsWith(File.separator)) {
    			cacheDir += File.separator;
    		}
    		cacheDir += "bImageCache";
    		cacheDir = DocumentFileKit.ensureDirExists(cacheDir);
    		cacheDir += File.separator;
    		if (!(new File(cacheDir).exists())) {
    			DocumentFileKit.ensureDirectory(cacheDir);
    		}
    	}
		return;
    }
    
    // 从本地缩略图缓存读取像素并创建影像
    private BufferedImage buildThumbnail(String key) {
    	// The native call fills imageInfos: [0] width, [1] height, [2] 1 when the pixels carry
    	// alpha.
    	int[] imageInfos = new int[3];
    	byte[] buffer = ENativeMethods.getPxielsFromThumbnailImage(key, imageInfos);
    	if (buffer != null) {
    		DataBufferByte db = new DataBufferByte(buffer, buffer.length);
    		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
    		if (imageInfos[2] == 1) { // 有alpha通道
    			int[] nBits = new int[] {8, 8, 8, 8};
    			int[] bOffs = new int[] {3, 2, 1, 0}; // ABGR
    			ComponentColorModel cm = new ComponentColorModel(cs, nBits, true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
    			// Four interleaved bytes per pixel, so a 100-pixel row spans 400 bytes; band
    			// offsets 3,2,1,0 read R,G,B,A from bytes stored as A,B,G,R.
    			SampleModel sampleModel = new PixelInterleavedSampleModel(db.getDataType(), imageInfos[0], imageInfos[1], 4, 4 * imageInfos[0], bOffs);
    			WritableRaster wr = Raster.createWritableRaster(sampleModel, db, null);
    			return new BufferedImage(cm, wr, false, null);
    		} else {
    			int[] nBits = new int[] {8, 8, 8};
    			// Three bytes per pixel stored as B,G,R, so band offsets 2,1,0 map R,G,B.
    			int[] bOffs = new int[] {2, 1, 0};
    			ComponentColorModel cm = new ComponentColorModel(cs, nBits, false, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
    			SampleModel sampleModel = new PixelInterleavedSampleModel(db.getDataType(), imageInfos[0], imageInfos[1], 3, 3 * imageInfos[0], bOffs);
    			WritableRaster wr = Raster.createWritableRaster(sampleModel, db, null);
    			return new BufferedImage(cm, wr, false, null);
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Hands pixels to ENativeMethods with width, height, an alpha flag and a format flag in
     * imageInfos[3]: 0 for INT RGB/ARGB types and grabbed default-RGB pixels, 1 otherwise. Int
     * buffers and the listed byte types pass their arrays directly; any other layout goes through
     * PixelGrabber.
     */
    private boolean cacheNatively(String key, BufferedImage image) {
    	boolean cached = false;
    	if (nativeCacheEnabled) {
        	DataBuffer dataBuffer = image.getRaster().getDataBuffer();
        	if (dataBuffer instanceof DataBufferInt) {
        		int[] imageInfos = new int[4];
    			imageInfos[0] = image.getWidth();
    			imageInfos[1] = image.getHeight();
        		if (image.getAlphaRaster() != null) {
        			imageInfos[2] = 1; // 有透明通道
        		} else {
        			imageInfos[2] = 0; // 无透明通道
        		}
        		switch (image.getType()) {
				case BufferedImage.TYPE_INT_RGB:
				case BufferedImage.TYPE_INT_ARGB:
				case BufferedImage.TYPE_INT_ARGB_PRE:
					imageInfos[3] = 0; // INT_RGB/INT_ARGB
					break;
				default:
					imageInfos[3] = 1; // 非标准类型
				}
    			
        		// getData hands over the buffer's own backing array.
        		ENativeMethods.cacheThumbnailImage(key, imageInfos, ((DataBufferInt) dataBuffer).getData());
        		cached = true;
    		} else if (dataBuffer instanceof DataBufferByte && 
					(image.getType() == BufferedImage.TYPE_3BYTE_BGR || image.getType() == BufferedImage.TYPE_4BYTE_ABGR || image.getType() == BufferedImage.TYPE_4BYTE_ABGR_PRE)) {
    			int[] imageInfos = new int[4];
    			imageInfos[0] = image.getWidth();
    			imageInfos[1] = image.getHeight();
    			if (image.getColorModel().hasAlpha()) {
    				imageInfos[2] = 1; // 有透明通道
    			} else {
    				imageInfos[2] = 0; // 无透明通道
    			}
    			
    			imageInfos[3] = 1; // 非标准类型
        		ENativeMethods.cacheThumbnailImageUseByte(key, imageInfos, ((DataBufferByte) dataBuffer).getData());
        		cached = true;
    		} else {
    			int[] imageInfos = new int[4];
    			imageInfos[0] = image.getWidth();
    			imageInfos[1] = image.getHeight();
    			if (image.getColorModel().hasAlpha()) {
    				imageInfos[2] = 1; // 有透明通道
    			} else {
    				imageInfos[2] = 0; // 无透明通道
    			}
    			imageInfos[3] = 0;
    			// Width and height of -1 grab the whole image, and true forces default ARGB int
    			// pixels, matching format flag 0.
    			PixelGrabber pg =new PixelGrabber(image, 0, 0, -1, -1, true); // 以默认RGB模型抓取像素
    			try {
    				pg.grabPixels();
    				ENativeMethods.cacheThumbnailImage(key, imageInfos, (int[]) pg.getPixels());
    				cached = true;
    			} catch (InterruptedException ignore) {}
    		}
    	}
    	
    	return cached;
    }
    
    /**
     * Returns true only when native caching is on and the key was cached and then deleted.
     */
    private boolean deleteNativeCache(String key) {
    	if (nativeCacheEnabled && ENativeMethods.isThumbnailImageCached(key)) {
    		ENativeMethods.deleteThumbnailImageCache(key);
    		return true;
    	}
    	return false;
    }
}
