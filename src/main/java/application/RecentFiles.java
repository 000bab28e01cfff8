/*
 * Facade over the recent-files list. addFile checks a path, registers it and wraps it. getCount
 * and getItem read the current list and wrap entries as RecentFile objects that share the same
 * underlying list.
 */
package application;

import vba.office.MacroRunException;
import application.util.Utilities;

import java.io.File;

public class RecentFiles extends OfficeBaseImpl {

	private emo.system.RecentFiles recentFiles;

	public RecentFiles(IApplication app, emo.system.RecentFiles files) {
		super(app, app);
		recentFiles = files;
	}

	public RecentFile addFile(String path) {
		writeDebugLog("RecentFiles::addFile(" + path + ")");
		// The name check and the existence check throw the same message, so a caller cannot tell a
		// bad name, a missing file or a directory apart.
		if (!Utilities.isNameValid(path, true)) {
			throw new MacroRunException("文件名称不合法，或文件路径不存在" + path);
		}
		File file = new File(path);
		if (!file.exists() || file.isDirectory()) {
			throw new MacroRunException("文件名称不合法，或文件路径不存在" + path);
		}
		recentFiles.addRecentFile(path);

		return new RecentFile(getApplication(), recentFiles, path);

	}

	public int getCount() {
		writeDebugLog("RecentFiles::getCount");
		return recentFiles.getRecentFiles(false).length;
	}

	public RecentFile getItem(int index) {
		writeDebugLog("RecentFiles::getItem(" + index + ")");

		// Uses the same getRecentFiles(false) call as getCount, so indexes line up with the
		// reported count.
		String[] paths = recentFiles.getRecentFiles(false);

		// The index is 1-based and clamped rather than rejected: with 3 entries, 5 becomes 3 and 0
		// becomes 1.
		if (index > paths.length)
			index = paths.length;

		if (index < 1)
			index = 1;

		String path = paths[index - 1];
		return new RecentFile(getApplication(), recentFiles, path);
	}

}
