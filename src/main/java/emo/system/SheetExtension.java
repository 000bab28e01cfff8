package emo.system;

import app.filedialog.ShellFileIcons;
import emo.enative.ENativeMethods;
import emo.enative.Neighborhood;

import java.io.File;

/**
 * Puts a shortcut to a file just opened or saved into the system's list of recent documents (the
 * Recent folder), off the event thread; the shortcut is named after the file and described by its
 * short name.
 */
class SheetExtension implements Runnable {
	private final Neighborhood neighborhood;
	private final String path;
	private final String shortName;

	/** The list and the application that start it name the file; neither is needed here. */
	SheetExtension(RecentFiles files, Neighborhood neighborhood, String path, String shortName, AppContext2 owner) {
		this.neighborhood = neighborhood;
		this.path = path;
		this.shortName = shortName;
	}

	@Override
	public void run() {
		if (!neighborhood.isLoad()) {
			return;
		}
		File dir = new File(ShellFileIcons.getRecentDirectory());
		if (dir.isDirectory()) {
			ENativeMethods.createLink(path, new File(dir, shortName + ".lnk").getPath(), shortName);
		}
	}
}
