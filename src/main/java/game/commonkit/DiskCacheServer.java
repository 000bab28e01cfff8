/*
 * Runs a loopback-only line server through which clients set the cache directory and learn the
 * cleanup stage, and trims that directory when a client leaves. Each accepted ClientConnection
 * gets a reader thread. Once the native I/O count is zero, removeClient runs cleanup and then
 * exits the process unless I/O started during it. Cleanup makes passes over the cache with the
 * ages 7 days, 1 day and one minute, while overflowBytes counts the bytes still to free and each
 * deletion subtracts from it.
 */
package game.commonkit;

import emo.enative.ENativeMethods;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DiskCacheServer {
	private static List clients = new ArrayList();

	private static String cacheDir;

	public static final long LARGE_SIZE_THRESHOLD = 2147483648L;

	public static final int[] CLEANUP_LEVELS = { 7, 1, -1 };

	public static long minFreeSpace = 52428800L;

	/**
	 * Shared by every cleanup method: a positive value means space is still short, deletions lower
	 * it, and a negative value stops the passes.
	 */
	private static long overflowBytes = 0L;

	private static int cleanupStage = 0;

	private static boolean cleanupFailed = false;

	public static int getRunningIoCount() {
		return ENativeMethods.getRuningEIOCount();
	}

	public static void removeClient(ClientConnection client) {
		synchronized (clients) {
			clients.remove(client);
			// With exactly one I/O still running, this waits five seconds to let it finish before
			// the zero check.
			if (getRunningIoCount() == 1) {
				try {
					Thread.sleep(5000L);
				} catch (InterruptedException localInterruptedException) {
				}
			}
			if (getRunningIoCount() == 0) {
				runCleanup();
				if (!cleanupFailed)
					System.exit(0);
			}
		}
	}

	public static void setCacheDir(String dir) {
		// Only the first directory sent is kept, but each call still broadcasts the current stage
		// to all clients.
		if (cacheDir == null)
			cacheDir = dir;
		notifyClients();
	}

	public static void notifyClients() {

		Iterator iter = clients.iterator();
		while (iter.hasNext()) {
			ClientConnection client = (ClientConnection) iter.next();
			client.send("1!__!" + cleanupStage);
		}
	}

	public static void runCleanup() {
		try {
			cleanupFailed = false;
			cleanupStage = 1;
			notifyClients();
			overflowBytes = 0L;
			int i = 0;
			// Each pass uses the next, shorter age in CLEANUP_LEVELS; once isSpaceShort has set
			// overflowBytes, it keeps reporting short until that value is no longer positive.
			while ((isSpaceShort(new File(cacheDir))) && (i < CLEANUP_LEVELS.length) && (getRunningIoCount() == 0)) {
				cleanCacheFiles(CLEANUP_LEVELS[i]);
				i++;
			}
		} finally {
			// Clients are always told the stage went back to 0, even if a pass threw.
			if (getRunningIoCount() != 0)
				cleanupFailed = true;
			cleanupStage = 0;
			notifyClients();
		}
	}

	public static boolean isSpaceShort(File cache) {
		if (cache == null) {
			return false;
		}
		if (overflowBytes > 0L) {
			return true;
		}

		if (cache.exists()) {
			long used = getDirectorySize(new File(cacheDir));
			if (used > LARGE_SIZE_THRESHOLD) {
				// The target is 1 GiB, so with 3 GiB used, 2 GiB must be freed.
				overflowBytes = used - 1073741824L;
				return true;
			}
			if (cache.getFreeSpace() < minFreeSpace) {
				overflowBytes = minFreeSpace - used;
				return true;
			}
			return false;
		}
		return false;
	}

	public static long getDirectorySize(File file) {
		long size = 0L;
		if (file == null) {
			return size;
		}
		if (file.exists()) {
			if (file.isDirectory()) {
				for (File f : file.listFiles())
					if (f.isDirectory())
						size += getDirectorySize(f);
					else
						size += f.length();
			} else {
				return size;
			}
		} else {
			return size;
		}

		return size;
	}

	/**
	 * Deletes the files older than expire days, then the emptied directories, file itself
	 * included; the bytes of each deleted file come off overflowBytes.
	 */
	public static void deleteExpiredFiles(File file, int expire) {
		if (file == null) {
			return;
		}

		long expirationTime = expire * 24 * 60 * 60 * 1000;
		long currentTime = System.currentTimeMillis();
		if (file.exists()) {
			if (file.isDirectory()) {
				for (File f : file.listFiles())
					if (f.isDirectory()) {
						deleteExpiredFiles(f, expire);
						f.delete();
					} else {
						long dateDifference = currentTime - f.lastModified();
						if (dateDifference > expirationTime) {
							overflowBytes -= f.length();
							f.delete();
						}
					}
				file.delete();
			} else {
				return;
			}
		} else {
			return;
		}
	}

	public static void cleanExpiredCache(int expire) {
		cleanDirectory(expire, new File(cacheDir));
	}

	public static void cleanCacheFiles(int expire) {
		File file = new File(cacheDir);
		if (file.exists()) {
			for (File f : file.listFiles()) {
				if (getRunningIoCount() != 0) {
					return;
				}
				if (f.isDirectory()) {
					cleanDirectory(expire, f);
				} else {
					overflowBytes -= f.length();
					f.delete();
					if (overflowBytes < 0L)
						break;
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Removes the entries of file older than expire and stops as soon as overflowBytes goes
	 * negative or I/O starts; an old directory is renamed with a trailing d and then emptied and
	 * removed, whatever the age of its contents.
	 */
	public static void cleanDirectory(int expire, File file) {
		long currentTime = System.currentTimeMillis();
		if (file.exists())
			for (File f : file.listFiles())
				if ((overflowBytes >= 0L) && (getRunningIoCount() == 0)) {
					// a negative value counts minutes, a positive one days
					double expirationTime;
					// expire -1 gives 60,000 ms, and expire 7 gives 604,800,000 ms.
					if (expire < 0)
						expirationTime = expire * 1000L * -60L;
					else
						expirationTime = expire * 1000L * 60L * 60L * 24L;
					if (currentTime - f.lastModified() > expirationTime)
						if (f.isDirectory()) {
							String path = f.getAbsolutePath();
							if (path.endsWith(File.separator)) {
								path = path.substring(0, path.length() - 2);
							}

							path = path + "d";
							f.renameTo(new File(path));

							File d = new File(path);
							// An age limit of 0 deletes each file whose last change lies before
							// now.
							deleteExpiredFiles(d, 0);
							d.delete();
						} else {
							overflowBytes -= f.length();
							f.delete();
						}
				} else {
					return;
				}
		else
			return;
	}

	/**
	 * Deletes the plain files in the directory from DocumentFileKit.getFcDir() and keeps its
	 * subdirectories.
	 */
	public static void clearTempFiles() {
		File file = new File(DocumentFileKit.getFcDir());
		if (file.exists())
			for (File f : file.listFiles())
				if (!f.isDirectory())
					f.delete();
		else
			return;
	}

	public void startServer() {
		try {
			// Uses port 57090 with a backlog of 50, bound to loopback; the accept loop blocks for
			// the life of the process.
			ServerSocket server = new ServerSocket(57090, 50, InetAddress.getLoopbackAddress());
			while (true) {
				Socket socket = server.accept();
				ClientConnection client = new ClientConnection();
				client.socket = socket;

				client.server = this;
				// Guarded by the clients lock, the same lock that removeClient holds.
				synchronized (clients) {
					clients.add(client);
				}
				client.startReader();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
