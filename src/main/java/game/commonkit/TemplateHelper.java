package game.commonkit;

import java.io.File;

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
}
