/*
 * A timer task that deletes aged subfolders of the directory returned by
 * DocumentFileKit.getFcDir() when the cache outgrows a 5 GiB cap or the disk's free space drops
 * under a floor. start() tunes that floor and schedules run() on a single Timer. run() waits 30
 * seconds on its first pass, then tries each age in cleanupThresholds, longest first, while
 * isCacheFull still reports a problem. cleanExpiredDirs spares folders named after cache keys that
 * collectCacheFiles gathers from documents open in any application context. The static excessBytes
 * is shared state: isCacheFull sets it, deleteOldFiles lowers it as files go, and the public
 * cancelled flag halts the loops when set.
 */
package game.commonkit;

import emo.doors.ConfigStore;
import emo.doors.Document2;
import emo.system.AppContext2;
import app.office.color.BitFlags;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class CacheCleaner extends TimerTask {

    /**
     * The root that isCacheFull measures: a folder named fc under the temp directory.
     */
    public static File cacheDir = new File(DocumentFileKit.getTempDir() + File.separator + "fc");

    /**
     * The size cap, 1024^3 * 5 = 5,368,709,120 bytes.
     */
    public static final long maxCacheSize = 1024L * 1024L * 1024L * 5L; // 缓存大小
    /**
     * The free-space floor, 52,428,800 bytes. start() lowers it to a fifth of the free space when
     * the disk has less than that.
     */
    public static long minFreeSpace = 50L * 1024 * 1024;

    /**
     * The age limits run() tries in turn. Positive values are days and negative values are
     * minutes, so -60 * 6 is six hours, and the list goes from 15 days down to 1 minute.
     */
    public static final int[] cleanupThresholds = new int[]{15, 7, 3, 1, -60 * 6, -60, -1};
    private static boolean firstRun = true;
    /**
     * When set, run() and deleteOldFiles stop early; run() sets it back to false when its loop
     * ends.
     */
    public static boolean cancelled;

    /**
     * The bytes still to free. isCacheFull sets it, deleteOldFiles subtracts each deleted file's
     * length, and cleanExpiredDirs stops once it is below zero.
     */
    private static long excessBytes;
    private static boolean started = false;

    /**
     * A null path counts as not full. While excessBytes is positive the answer is true without a
     * rescan; otherwise it sizes cacheDir (not storagePath) and records the excess, e.g. a 6 GiB
     * cache sets excessBytes to 1 GiB.
     */
    public static boolean isCacheFull(File storagePath) {
        if (storagePath == null)
            return false;
        if (excessBytes > 0)
            return true;
        if (storagePath.exists()) {
            long fullSize = directorySize(cacheDir);
            if (fullSize > maxCacheSize) {
                excessBytes = fullSize - maxCacheSize;
                return true;
            }
            if (storagePath.getFreeSpace() < minFreeSpace) {
                // On low disk the amount to free is the floor minus the cache size, e.g. a 50 MiB
                // floor with a 20 MiB cache gives 30 MiB.
                excessBytes = minFreeSpace - fullSize;
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the cache key of every file that backs a visible document in any application
     * context and still exists on disk. It returns null when there are no contexts and otherwise a
     * list that may be empty; cleanExpiredDirs matches these keys against folder names.
     */
    public static Vector collectCacheFiles() {
        Vector conts = AppContext2.instances;
        if (conts != null && conts.size() > 0) {
            Vector<String> ids = new Vector<String>();
            for (Object cont : conts) {
                if (cont != null) {
                    AppContext2 context = (AppContext2) cont;
                    ConfigStore config = context.getDocumentManager();
                    if (config != null) {
                        Vector docs = config.getVisibleBinders();
                        for (Object doc : docs) {
                            if (doc != null) {
                                Document2 sheet = (Document2) doc;
                                String file = sheet.getFilePath();
                                File f = file != null ? new File(file) : null;
                                if (file != null && f.exists()) {
                                    String id = BitFlags.getCacheKey(f);
                                    if (id != null) {
                                        ids.add(id);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return ids;
        }
        return null;
    }

    /**
     * A recursive sum of file lengths; null, missing or non-directory input gives 0.
     */
    public static long directorySize(File dir) {
        if (dir == null)
            return 0;
        long size = 0;
        if (dir.exists() && dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    size += directorySize(file);
                } else {
                    size += file.length();
                }
            }
        }
        return size;
    }

    /**
     * Recursively deletes files older than daysThreshold days, then the folders themselves, and
     * subtracts each deleted file's length from excessBytes. With a threshold of 0, every file
     * modified before now is removed.
     */
    public static void deleteOldFiles(File dir, int daysThreshold) {
        if (dir == null)
            return;
        long now = System.currentTimeMillis();
        if (!(dir.exists() && dir.isDirectory()) || cancelled) {
            return;
        }
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                deleteOldFiles(f, daysThreshold);
                f.delete();
            } else if (now - f.lastModified() > daysThreshold * 24 * 60 * 60 * 1000) {
                // The length is read before deleting because File.length reports 0 once the file
                // is gone.
                long length = f.length();
                f.delete();
                excessBytes -= length;
            }
        }
        dir.delete();
    }

    /**
     * 清理缓存目录缓存文件
     */
    public static void cleanExpiredDirs(int daysThreshold, Vector filter) {
        // Each direct subfolder that is not named in the filter and is older than the threshold is
        // emptied and removed. excessBytes is checked before each entry.
        File dir = new File(DocumentFileKit.getFcDir());
        long now = System.currentTimeMillis();
        if (dir.exists()) {
            for (File f : dir.listFiles()) {
                // Stops once deletions have pushed excessBytes below zero, meaning more than the
                // excess has been freed.
                if (excessBytes < 0) {
                    return;
                }
                boolean inFilter = filter != null && filter.contains(f.getName());
                if (f.isDirectory() && !inFilter) {
                    // negative thresholds are minutes, positive ones days
                    double time = (daysThreshold < 0) ? (daysThreshold * 1000L * -60L) :
                            (daysThreshold * 1000L * 60L * 60L * 24L);
                    // Threshold 3 gives an age limit of 3 * 86,400,000 = 259,200,000 ms; threshold
                    // -60 gives 60 * 60,000 = 3,600,000 ms.
                    if (now - f.lastModified() > time) {
                        // A threshold of 0 removes every file inside regardless of its own age,
                        // because the folder's age already qualified it.
                        deleteOldFiles(f, 0);
                        // The folder is removed only if no cancel arrived while it was being
                        // emptied.
                        if (!cancelled) {
                            f.delete();
                        }
                    }
                }
            }
        }

    }

    /**
     * 清理缓存目录的文件内容
     *
     */
    public static void clearTempFiles() {
        // Deletes only the plain files directly inside the directory; subfolders and their
        // contents stay.
        File dir = new File(DocumentFileKit.getFcDir());
        if (dir.exists()) {
            File[] files = dir.listFiles();
            for (File f : files) {
                if (!f.isDirectory()) {
                    f.delete();
                }
            }
        }
    }

	/**
	 * 定时任务
	 */
	@Override
	public void run() {
		// started is set before any work and is not cleared anywhere in this class, so only the
		// first scheduled run does the cleanup and later ticks return at once.
		if (started) {
			return;
		}
		excessBytes = 0L;
		started = true;
		try {
			if (firstRun) {
				// Only the first pass is delayed by 30 seconds; an interrupt just ends the wait
				// early.
				Thread.sleep(30000L);
				firstRun = false;
			}
		} catch (InterruptedException e) {

		}

		// Each later, shorter age is tried only while the cache is still full, so cleanup stops at
		// the first limit that frees enough.
		for (int i = 0; !cancelled && isCacheFull(cacheDir)
				&& i < cleanupThresholds.length; i++) {
			cleanExpiredDirs(cleanupThresholds[i], collectCacheFiles());
		}
		cancelled = false;
	}

	private static Timer timer;

    public static void start() {
        // Free space is measured on the partition holding cacheDir. With 40 MiB free the floor
        // becomes 8 MiB.
        long space = cacheDir.getFreeSpace();
        if (space < 52428800L) {
            // 磁盘容量略小，可适当改动磁盘空间清理阈值
            minFreeSpace = space / 5;
		}
		// Only one Timer is created, so repeated calls keep the existing schedule: first run
		// immediately, then every 60,000 ms.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new CacheCleaner(), 0, 60 * 1000);
		}
	}
}
