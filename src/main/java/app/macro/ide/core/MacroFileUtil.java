package app.macro.ide.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes the files of the macro library: the class files of the modules and the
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
}
