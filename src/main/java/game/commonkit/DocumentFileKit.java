package game.commonkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import app.core.io.DataStream;
import emo.commonkit.font.FontUtils;
import emo.system.AppPaths;

/**
 * File helpers of the document handling: the temporary folders, canonical paths, reading and
 * copying files and URLs, and the locks that keep a document file for the session that opened
 * it.
 */
public final class DocumentFileKit {

	/** The lock mode of a file that this program has not locked. */
	public static final int NOT_LOCKED = 0;
	/** The lock mode of an exclusive lock. */
	public static final int EXCLUSIVE = 1;

	private static final HashMap<String, Object[]> LOCKS = new HashMap<String, Object[]>();
	private static final HashMap<String, String> CACHED = new HashMap<String, String>();
	private static int tempCount;

	private DocumentFileKit() {
	}

	/**
	 * Whether the application of the code (0 spreadsheet, 1 text, 2 presentation) is one this
	 * program opens documents in; the UOF reader takes a document only for those. The suite holds
	 * all three, so every other code is refused.
	 */
	public static boolean isCurrentFormat(int app) {
		return app >= 0 && app <= 2;
	}

	/**
	 * The format code of the file as DocumentOpener takes it, read from its first bytes: 1 a
	 * compound binary office file, 7 RTF, 8 HTML, 13 a UOF document, 27, 28 and 29 an OOXML
	 * workbook, document and presentation, 30 and 35 an XML spreadsheet and an XML word document,
	 * 31 plain text, 38 an OFD file; -1 for a file that can't be read or is none of these.
	 */
	public static int detectFileFormat(File file) {
		if (file == null || !file.isFile() || !file.canRead()) {
			return -1;
		}
		byte[] head = new byte[4096];
		int length = 0;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			int n;
			while (length < head.length && (n = in.read(head, length, head.length - length)) > 0) {
				length += n;
			}
		} catch (IOException e) {
			return -1;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// the bytes are read
				}
			}
		}
		if (length >= 8 && (head[0] & 0xff) == 0xD0 && (head[1] & 0xff) == 0xCF && (head[2] & 0xff) == 0x11
				&& (head[3] & 0xff) == 0xE0 && (head[4] & 0xff) == 0xA1 && (head[5] & 0xff) == 0xB1
				&& head[6] == 0x1A && (head[7] & 0xff) == 0xE1) {
			return 1;
		}
		if (length >= 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4) {
			return detectPackageFormat(file);
		}
		String text;
		boolean utf16 = length >= 2 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xFE;
		if (utf16) {
			text = new String(head, 2, length - 2, java.nio.charset.StandardCharsets.UTF_16LE);
		} else {
			int start = length >= 3 && (head[0] & 0xff) == 0xEF && (head[1] & 0xff) == 0xBB && (head[2] & 0xff) == 0xBF ? 3 : 0;
			for (int i = start; i < length; i++) {
				if (head[i] == 0) {
					return -1;
				}
			}
			text = new String(head, start, length - start, java.nio.charset.StandardCharsets.ISO_8859_1);
		}
		String lower = text.trim().toLowerCase();
		if (lower.startsWith("{\\rtf")) {
			return 7;
		}
		if (lower.startsWith("<?xml")) {
			if (lower.indexOf("excel.sheet") > 0) {
				return 30;
			}
			if (lower.indexOf("word.document") > 0) {
				return 35;
			}
			if (lower.indexOf("<uof:uof") > 0) {
				return 13;
			}
		}
		if (lower.indexOf("<html") >= 0 || lower.startsWith("<!doctype html")) {
			return 8;
		}
		return 31;
	}

	/** The format code of a zip package by the parts it holds (see detectFileFormat). */
	private static int detectPackageFormat(File file) {
		java.util.zip.ZipFile zip = null;
		try {
			zip = new java.util.zip.ZipFile(file);
			if (zip.getEntry("OFD.xml") != null) {
				return 38;
			}
			if (zip.getEntry("[Content_Types].xml") != null) {
				if (zip.getEntry("word/document.xml") != null) {
					return 28;
				}
				if (zip.getEntry("xl/workbook.xml") != null) {
					return 27;
				}
				if (zip.getEntry("ppt/presentation.xml") != null) {
					return 29;
				}
			}
			return -1;
		} catch (IOException e) {
			return -1;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					// the entries are read
				}
			}
		}
	}

	/**
	 * Whether the installation hides the account login: its "showhidelogin" install property is
	 * set to anything but "0" (missing or "0" shows the login, as the start page has it).
	 */
	public static boolean isLoginHidden() {
		File file = new File(AppPaths.getPath(7) + File.separator + "Config" + File.separator + "InstallInfo.ini");
		Object value = file.isFile() ? readIniTable(file).get("showhidelogin") : null;
		return value != null && !value.equals("0");
	}

	// ------------------------------------------------------------------ folders and paths

	/** The folder of this program's temporary files (made where it is missing). */
	public static String getTempDir() {
		String dir = System.getProperty("java.io.tmpdir") + File.separator + "office-temp";
		ensureDirectory(dir);
		return dir;
	}

	/** The folder of this program's temporary files, with a separator at its end. */
	public static String getTempPath() {
		return getTempDir() + File.separator;
	}

	/** The folder of the temporary files of the format converters. */
	public static String getFcDir() {
		String dir = getTempDir() + File.separator + "fc";
		ensureDirectory(dir);
		return dir;
	}

	/** Makes the folder and the folders above it where they are missing. */
	public static void ensureDirectory(String path) {
		if (path != null) {
			new File(path).mkdirs();
		}
	}

	/** Makes the folder where it is missing and returns its path. */
	public static String ensureDirExists(String path) {
		ensureDirectory(path);
		return path;
	}

	/** The canonical path of the file (its absolute path where it has none). */
	public static String canonicalPathOf(File file) {
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			return file.getAbsolutePath();
		}
	}

	public static File canonicalFileOf(String path) {
		return new File(canonicalPathOf(new File(path)));
	}

	public static boolean isExistingFile(String path) {
		return path != null && new File(path).isFile();
	}

	/** Whether the path names a file that can stand on this machine (its folder exists). */
	public static boolean isValidPath(String path) {
		if (path == null || path.trim().isEmpty()) {
			return false;
		}
		try {
			File f = new File(path).getCanonicalFile();
			File parent = f.getParentFile();
			return parent == null || parent.isDirectory();
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean canWrite(File file) {
		return file != null && (file.exists() ? file.canWrite() : isWritable(file.getParentFile()));
	}

	/** Whether files can be written in the folder (or to the file). */
	public static boolean isWritable(File file) {
		return file != null && file.exists() && Files.isWritable(file.toPath());
	}

	/** Deletes the files in the folder; with recursive, the folders below it too. */
	public static void deleteFilesInDir(File dir, boolean recursive) {
		File[] files = dir == null ? null : dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				if (recursive) {
					deleteFilesInDir(files[i], true);
					files[i].delete();
				}
			} else {
				files[i].delete();
			}
		}
	}

	/** Empties the temporary folder (and removes it, with all). */
	public static void cleanTempDirs(boolean all) {
		File dir = new File(System.getProperty("java.io.tmpdir") + File.separator + "office-temp");
		deleteFilesInDir(dir, true);
		if (all) {
			dir.delete();
		}
	}

	// ------------------------------------------------------------------ temporary names

	/** A new file name (no folder) with the extension (".png" or "png"). */
	public static synchronized String createTempName(String extension) {
		String ext = extension == null ? "" : extension.startsWith(".") || extension.isEmpty() ? extension : "." + extension;
		return "t" + System.currentTimeMillis() + "_" + (tempCount++) + ext;
	}

	/** A path for a new file with the extension in the temporary folder. */
	public static String newTempPath(String extension) {
		return getTempDir() + File.separator + createTempName(extension);
	}

	public static String newFcTempPath(String extension) {
		return getFcDir() + File.separator + createTempName(extension);
	}

	// ------------------------------------------------------------------ reading and copying

	public static byte[] readFileBytes(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			return null;
		}
	}

	/** Writes the bytes to the file at path. */
	public static void byteArrayToFile(byte[] data, String path) {
		File f = new File(path);
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		try (OutputStream out = new FileOutputStream(f)) {
			out.write(data);
		} catch (IOException e) {
			// the file stays as it was
		}
	}

	private static InputStream open(String source) throws IOException {
		File f = new File(source);
		if (f.isFile()) {
			return new FileInputStream(f);
		}
		return new URL(source).openStream();
	}

	/**
	 * How long (in milliseconds) a download from the URL may wait for the server: 5 seconds for
	 * a host of this machine or the local network, 30 seconds for others.
	 */
	public static int getDownloadTimeout(String url) {
		String host = null;
		try {
			host = new URL(url).getHost();
		} catch (IOException e) {
			// no host: the URL is taken as a remote one
		}
		if (host != null) {
			host = host.toLowerCase();
			if (host.equals("localhost") || host.startsWith("127.") || host.startsWith("10.")
					|| host.startsWith("192.168.") || host.matches("172\\.(1[6-9]|2[0-9]|3[01])\\..*")) {
				return 5000;
			}
		}
		return 30000;
	}

	/** The bytes of a file or URL (null where it can't be read). */
	public static byte[] readUrlBytes(String source, boolean useCache) {
		String cached = useCache ? getCachedFile(source) : null;
		try (InputStream in = open(cached != null ? cached : source)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	/** Copies a file or URL to the file at target; whether it was copied. */
	public static boolean copyUrlToFile(String source, String target) {
		if (source == null || target == null) {
			return false;
		}
		File t = new File(target);
		if (t.getParentFile() != null) {
			t.getParentFile().mkdirs();
		}
		try (InputStream in = open(source); OutputStream out = new FileOutputStream(t)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			return false;
		}
		synchronized (CACHED) {
			CACHED.put(source, target);
		}
		return true;
	}

	/** The local copy of a file or URL that copyUrlToFile made, or null. */
	public static String getCachedFile(String source) {
		synchronized (CACHED) {
			String path = CACHED.get(source);
			return path != null && new File(path).isFile() ? path : null;
		}
	}

	/** Forgets the local copies. */
	public static void clearCache() {
		synchronized (CACHED) {
			CACHED.clear();
		}
	}

	/** Copies length bytes from one stream to the other. */
	public static void copyBytesChunk(DataStream in, DataStream out, int length) throws IOException {
		byte[] buf = new byte[Math.min(Math.max(length, 0), 65536)];
		while (length > 0) {
			int n = in.readBytes(buf, 0, Math.min(buf.length, length));
			if (n <= 0) {
				break;
			}
			out.writeBytes(buf, 0, n);
			length -= n;
		}
	}

	/** Reads length bytes into buf at offset. */
	public static void readChunkInto(DataStream in, byte[] buf, int offset, int length) throws IOException {
		while (length > 0) {
			int n = in.readBytes(buf, offset, length);
			if (n <= 0) {
				break;
			}
			offset += n;
			length -= n;
		}
	}

	/** The entries of a "key=value" file (empty where it can't be read). */
	public static Hashtable readIniTable(File file) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (IOException e) {
			// no entries
		}
		return new Hashtable<Object, Object>(p);
	}

	/**
	 * The backup that the restore file (a "key=value" file of source paths and their backups)
	 * records for the source path, or null where it records none or the backup is gone.
	 */
	public static File lookupRestoreFile(File restoreFile, String sourcePath) {
		if (restoreFile == null || sourcePath == null || !restoreFile.isFile()) {
			return null;
		}
		Object backup = readIniTable(restoreFile).get(sourcePath);
		if (backup == null) {
			return null;
		}
		File file = new File(backup.toString());
		return file.isFile() ? file : null;
	}

	/** Writes the entries as a "key=value" file; whether it was written. */
	public static boolean writeIniTable(File file, Hashtable table) {
		Properties p = new Properties();
		for (Object k : table.keySet()) {
			p.setProperty(String.valueOf(k), String.valueOf(table.get(k)));
		}
		try (OutputStream out = new FileOutputStream(file)) {
			p.store(out, null);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	// ------------------------------------------------------------------ locks

	/** Locks the file for this session: mode 2 a shared lock, others exclusive. The mode, or -1 when another holds it. */
	public static synchronized int lockFileHandle(File file, int mode) {
		String key = canonicalPathOf(file);
		Object[] held = LOCKS.get(key);
		if (held != null) {
			return ((Integer) held[2]).intValue();
		}
		try {
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			FileChannel channel = raf.getChannel();
			FileLock lock;
			try {
				lock = channel.tryLock(0L, Long.MAX_VALUE, mode == 2);
			} catch (OverlappingFileLockException e) {
				lock = null;
			}
			if (lock == null) {
				raf.close();
				return -1;
			}
			LOCKS.put(key, new Object[] {raf, lock, Integer.valueOf(mode)});
			return mode;
		} catch (IOException e) {
			return -1;
		}
	}

	public static int lockFileExclusive(File file) {
		return lockFileHandle(file, EXCLUSIVE);
	}

	/** The mode this session holds the file in, or NOT_LOCKED. */
	public static synchronized int getLockMode(File file) {
		Object[] held = LOCKS.get(canonicalPathOf(file));
		return held == null ? NOT_LOCKED : ((Integer) held[2]).intValue();
	}

	/** Gives up this session's lock of the file. */
	public static synchronized void unlockFile(File file) {
		Object[] held = LOCKS.remove(canonicalPathOf(file));
		if (held != null) {
			try {
				((FileLock) held[1]).release();
				((RandomAccessFile) held[0]).close();
			} catch (IOException e) {
				// the lock goes with the handle
			}
		}
	}

	// ------------------------------------------------------------------ fonts

	public static boolean isSymbolFont(String name) {
		return FontUtils.isSymbolFont(name);
	}
}
