package app.macro.run;

import java.io.File;

/**
 * A folder of macro files, as a folder node (type 260) of the macro tree holds it.
 */
public class MacroFolder {

	private final String path;

	public MacroFolder(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	/**
	 * @return the folder's own name, the last part of its path
	 */
	public String getName() {
		return new File(path).getName();
	}
}
