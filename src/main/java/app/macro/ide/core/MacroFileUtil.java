package app.macro.ide.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Reads and writes the files of the macro library: the class files of the modules and the
 * folders that hold them.
 */
public final class MacroFileUtil {

	private MacroFileUtil() {
	}

	/**
	 * Writes text to the file at path in UTF-8, replacing what it held; the missing folders of
	 * the path are made first.
	 */
	public static void writeFile(String path, String text) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			out.write(text == null ? "" : text);
		} finally {
			out.close();
		}
	}

	/**
	 * Deletes the file at path; a folder goes with all that it holds.
	 *
	 * @return true when nothing stands at path any more
	 */
	public static boolean delete(String path) {
		return deleteTree(new File(path));
	}

	private static boolean deleteTree(File file) {
		if (!file.exists()) {
			return true;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				deleteTree(children[i]);
			}
		}
		return file.delete();
	}

	/**
	 * Copies the file from to the file to, replacing what to held.
	 *
	 * @return true when the copy was made, false when from could not be read or to not written
	 */
	public static boolean copy(File from, File to) {
		if (from == null || to == null || !from.isFile()) {
			return false;
		}
		try {
			InputStream in = new FileInputStream(from);
			try {
				OutputStream out = new FileOutputStream(to);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException ex) {
			return false;
		}
	}
}
