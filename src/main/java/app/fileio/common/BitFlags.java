package app.fileio.common;

import game.commonkit.DocumentFileKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;

/**
 * Helpers of the file filters: flag bits, and the temporary folders and files that the XML
 * package importers unpack their parts into.
 */
public class BitFlags {

	/** The folder of the filters' temporary files, without a separator at its end. */
	public static String tempDir = DocumentFileKit.getTempDir();

	/** Counts the temporary names handed out, so that two names of one millisecond differ. */
	private static int tempCount;

	/** Whether the bit at that index (0 is the lowest) is set in flags. */
	public static boolean hasFlags(int flags, int bit) {
		return (flags & (1 << bit)) != 0;
	}

	/** The folder of the filters' temporary files, with a separator at its end. */
	public static String tempRoot() {
		return DocumentFileKit.getTempDir() + File.separator;
	}

	/** Makes the folder (and the folders above it) where it is missing. */
	public static void ensureDir(String dir) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	/**
	 * The path of a new file in the temporary folder, its name ending with suffix (an extension
	 * such as ".html", or a word that marks a folder); nothing is made at the path.
	 */
	public static synchronized String getTempPath(String suffix) {
		return tempRoot() + System.currentTimeMillis() + "_" + (tempCount++) + suffix;
	}

	/**
	 * The folder, under the temporary folder, that the parts of one kind of package (such as "uof")
	 * are unpacked into, made where missing; without a separator at its end.
	 */
	public static String getSubDir(String name) {
		String dir = tempRoot() + name;
		ensureDir(dir);
		return dir;
	}

	/**
	 * The path of a new folder, under the temporary folder, for the parts of the package in file (null for a
	 * package that came without a file), with a separator at its end.
	 */
	public static String nameFor(File file) {
		String name = file != null ? file.getName() : "package";
		return tempRoot() + "pkg" + File.separator + name + "_" + System.nanoTime() + File.separator;
	}

	/** Writes the bytes of the base64 text (line breaks allowed) to the file at target. */
	public static void writeDecoded(String text, String target) throws IOException {
		byte[] data = Base64.getMimeDecoder().decode(text);
		FileOutputStream out = new FileOutputStream(target);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
