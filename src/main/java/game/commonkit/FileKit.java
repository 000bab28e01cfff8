package game.commonkit;

import java.io.File;

import emo.enative.ENativeMethods;

/**
 * File helpers of the kit.
 */
public class FileKit {

	/**
	 * Makes sure the folder dir stands, making it (and the folders above it) where it is missing;
	 * true when it stands afterwards as a folder or was made.
	 */
	public static boolean createDirectory(String dir) {
		boolean made = false;
		File file = new File(dir);
		if (file.exists() && file.isDirectory()) {
			made = true;
		} else if (!file.exists()) {
			made = file.mkdirs();
		}
		if (!file.exists()) {
			made = ENativeMethods.mkdirs(dir);
		}
		return made;
	}
}
