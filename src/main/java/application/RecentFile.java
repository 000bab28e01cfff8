/*
 * Wraps one path from the recent-files list. delete and open pass that path to the shared list,
 * and getName derives the last path segment.
 */
package application;

import java.io.File;

public class RecentFile extends OfficeBaseImpl {
	
	private emo.system.RecentFiles recentFiles;
	private String file;

	public RecentFile(IApplication app, emo.system.RecentFiles files, String path) {
		super(app, app);
		recentFiles = files;
		file = path;
	}

	public void delete() {
		writeDebugLog("RecentFile::delete");
		recentFiles.removeRecentFile(file);
	}

	public void open() {
		writeDebugLog("RecentFile::open");
		recentFiles.openFile(file);
	}

	public String getName() {
		writeDebugLog("RecentFile::getName");
		// With '/' as separator, "/a/b/c.txt" gives index 4 and name "c.txt". A path without a
		// separator gives -1, so the whole path is returned.
		int index = file.lastIndexOf(File.separatorChar);
		return file.substring(index + 1);
	}

	public String getPath() {
		writeDebugLog("RecentFile::getPath");
		return file;
	}

}
