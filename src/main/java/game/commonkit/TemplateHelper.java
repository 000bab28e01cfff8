package game.commonkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.core.io.DataStream;
import doc.api.NamedPicture;

/**
 * Helpers of the writers of templates and pictures.
 */
public final class TemplateHelper {

	private TemplateHelper() {
	}

	/** Whether a file or folder stands at the path. */
	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean fileExists(String path) {
		return path != null && new File(path).isFile();
	}

	/**
	 * The file that holds the bytes of a picture source.
	 * @param source the source, a picture object (kind 0) or an image of the document (kind 3);
	 *        both give the file they show
	 * @param kind the kind of the source, 0 or 3
	 * @return the path, or null where the source has no file
	 */
	public static String getSourcePath(Object source, int kind) {
		if ((kind == 0 || kind == 3) && source instanceof NamedPicture) {
			return ((NamedPicture) source).getPicturePath();
		}
		return source instanceof String ? (String) source : null;
	}

	/**
	 * The number of bytes of the source's file (see getSourcePath); 0 where it has none.
	 */
	public static long getSourceSize(Object source, int kind) {
		String path = getSourcePath(source, kind);
		return fileExists(path) ? new File(path).length() : 0;
	}

	/**
	 * Copies the bytes of the source's file (see getSourcePath) to the stream; nothing where it
	 * has none.
	 */
	public static void writeSourceTo(Object source, DataStream out, int kind) throws IOException {
		String path = getSourcePath(source, kind);
		if (!fileExists(path)) {
			return;
		}
		InputStream in = new FileInputStream(path);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.writeBytes(buf, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
