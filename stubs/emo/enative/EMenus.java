package emo.enative;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Stands in for the native menu library of the Windows build (menus, accelerators, cursors and
 * the nested message loops that hold a caller until a queued task has run). Every caller reaches
 * it only on that system; here no native menu or cursor exists, and the blocking calls are done
 * with the event queue's secondary loops.
 */
public class EMenus {

	/** Open blocks: a handle from block2(0, ...) to the loop that waits on it. */
	private static final HashMap loops = new HashMap();
	/** Menu locks taken by block(0) and not yet released by their task. */
	private static final HashSet locks = new HashSet();
	private static final ThreadLocal ownLock = new ThreadLocal();
	private static long nextHandle;

	private EMenus() {
	}

	/**
	 * With 0, locks the menus for a queued task and returns the lock (never 0); with -1, the
	 * calling thread lets go of the lock it took; with a lock, the task that ran releases it.
	 */
	public static synchronized int block(int id) {
		if (id == 0) {
			int lock = (int) ++nextHandle;
			locks.add(Integer.valueOf(lock));
			ownLock.set(Integer.valueOf(lock));
			return lock;
		}
		if (id == -1) {
			ownLock.remove();
			return 0;
		}
		locks.remove(Integer.valueOf(id));
		return 0;
	}

	/** True while a queued task holds the menus. */
	public static synchronized boolean isBlocked() {
		return !locks.isEmpty();
	}

	/**
	 * With handle 0, opens a block and returns its handle; with a handle and mode 0, waits until
	 * the block is released (the event queue keeps running when the caller is its thread); with
	 * mode 1, releases it.
	 */
	public static long block2(Object handle, int mode) {
		long h = handle instanceof Number ? ((Number) handle).longValue() : 0L;
		SecondaryLoop loop;
		synchronized (EMenus.class) {
			if (h == 0L) {
				h = ++nextHandle;
				loops.put(Long.valueOf(h), Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop());
				return h;
			}
			loop = (SecondaryLoop) (mode == 0 ? loops.get(Long.valueOf(h)) : loops.remove(Long.valueOf(h)));
		}
		if (loop != null) {
			if (mode == 0) {
				loop.enter();
			} else {
				loop.exit();
			}
		}
		return h;
	}

	/** Frees a native menu handle; none are made here. */
	public static void free(long handle) {
		synchronized (EMenus.class) {
			loops.remove(Long.valueOf(handle));
		}
	}

	/** The native menu of a bar; there is none here, so 0 (no menu). */
	public static long getMenu(Object owner, long bits, int pos, int flag) {
		return 0L;
	}

	/** Copies the accelerators into a native menu; there is none to fill here. */
	public static void fillAccelerator(Object owner, long bits) {
	}

	/** Whether a native dialog is open over the window handle: none is, here. */
	public static Object hasDialog(long handle) {
		return Boolean.FALSE;
	}

	/**
	 * Loads a cursor file (.cur or .ani) through the native loader. Without it no cursor is
	 * loaded, and callers build theirs from the bundled image.
	 */
	public static <T> T loadCursor(Class<T> type, String file) {
		return null;
	}
}
