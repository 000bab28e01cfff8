/*
 * Runs a Swing timer that backs up open documents at intervals. Each firing stops the timer. If
 * the application is busy (dialog, progress, printing, chart or media work, pending edits), the
 * timer retries after 500 ms. Otherwise it starts a HistoryCleaner thread for each visible
 * document that is dirty, free and not the default template, then restarts with the configured
 * interval. saveHistory starts a HistorySaveTask for one document on demand. The static helpers
 * sort history files by time, spot the default template and compare files by MD5.
 */
package emo.doors;

import emo.chart.control.ChartEditState;
import emo.ebeans.UIConstants;
import emo.file.print.PrintState;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.ComponentHelper;
import emo.system.ErrorLog;
import emo.system.ActionInfo;
import media.open.MediaOpener;
import app.dalsavia.AppState;
import app.media.MediaInserter;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.Timer;

public class HistoryTimer extends Timer {
	/**
	 * Gives the visible documents and the application context; HistorySaveTask reads it too.
	 */
	ConfigStore config;
	Lock lock = new ReentrantLock();

	/**
	 * Made on the first firing; it holds the cleaner threads so that hasActiveThreads can count
	 * them.
	 */
	private ThreadGroup threadGroup;
	/**
	 * Static map from a document's path to the path of its last history copy, filled by
	 * HistorySaveTask.
	 */
	static HashMap savedPaths = new HashMap();
	private final String[] extensions = { ".eio", ".eid", ".eis", ".eip", ".eit", ".eig", ".doc", ".docx", ".ppt",
			".pptx", ".xls", ".xlsx", ".pps", ".ppsx", ".dot", ".dotx", ".xlt", ".xltx", ".pot", ".potx", ".rtf",
			".uof", ".uot", ".uos", ".uop", ".jdw", ".jdx", ".jdp", ".jdb", ".xlsm", ".docm", ".pptm", ".xltm", ".dotm",
			".potm", ".txt", ".csx" };

	public HistoryTimer(ConfigStore config, int delay) {
		// No listener is passed; all the work happens in the overridden fireActionPerformed.
		super(delay, null);
		this.config = config;
	}

	@Override
	protected void fireActionPerformed(ActionEvent e) {
		if (AppContext2.closing) {
			return;
		}
		// Stopping first keeps the timer from firing again while this runs. The busy branch and
		// the finally block restart it, but returning when componentHelper is null leaves it
		// stopped.
		stop();
		if (this.threadGroup == null) {
			this.threadGroup = new ThreadGroup("save history file pool");
		}
		ShapeView view = null;
		final AppContext2 app = this.config.getContext();
		if (app.componentHelper == null) {
			return;
		}
		if (app.getActiveFrame() != null) {
			view = app.getActiveFrame().getView();
		}
		// the application is busy: try again shortly
		if (ComponentHelper.isInDialog()
				|| ((app.getProgressMonitor() != null) && (app.getProgressMonitor().isActive()))
				|| (app.componentHelper.checkState(34) != 0)
				|| (app.getActionRegistry().activeCount != 0)
				|| ((view != null) && (view.getEditMode() == 1))
				|| (MediaOpener.isOpening()) || (MediaInserter.isInserting())
				|| ((app.getStatusFlags() & 0x1) != 0)
				|| ((view != null) && (((view.getAppType() == 0)
				&& (app.getOptions().getMode() == 2)) || (view.getAppType() == 2))
				&& (view.getMediator().getMainControl().getPendingCount() > 0))
				|| (PrintState.printing)
				|| (ChartEditState.isEditing()) || ((ComponentHelper.dialogState & 0x20) != 0)) {
			// Retries after 500 ms instead of waiting a full interval.
			setInitialDelay(500);
			start();
			return;
		}
		Vector m = this.config.getVisibleBinders();
		AppContext2.setHistorySaving(true);
		AppState tmp = null;
		try {
			for (int i = m.size() - 1; i >= 0; i--) {
				Document2 doc = (Document2) m.get(i);
				tmp = doc != null ? doc.getAppState() : null;

				ActionInfo[] actionInfos = app.getWindowManager().windows;
				boolean isExistDoc = false;
				// A document counts as in use when any window showing it has its busy flag set.
				for (int j = 0; j < actionInfos.length; j++) {
					if (doc == actionInfos[j].getDocument()) {
						isExistDoc = (isExistDoc) || (actionInfos[j].busy);
					}
				}
				// A document with no AppState is also saved.
				if (((tmp == null) || ((!tmp.isBusy()) && (tmp.isDirty()) && (!tmp.isClosed())))
						&& (!isExistDoc) && (!isDefaultTemplate(doc))) {
					saveDocument(doc);
					if (tmp != null)
						tmp.setAutoSaving(false);
				}
			}
		} catch (Throwable e2) {
			ErrorLog.log(e2);
			e2.printStackTrace();
		} finally {
			// Also clears auto-saving on the last visited state in case the loop threw.
			if (tmp != null)
				tmp.setAutoSaving(false);
			int defaultHistoryMinutes = app.getOptions().getHistoryInterval(this.config);
			// The interval is in minutes; for example, 10 gives 600000 ms.
			int delay = defaultHistoryMinutes * 60 * 1000;
			setInitialDelay(delay);
			start();
			AppContext2.setHistorySaving(false);
		}
	}

	private void saveDocument(Document2 doc) throws IOException {
		new Thread(this.threadGroup, new HistoryCleaner(this, doc)).start();
	}

	public boolean hasActiveThreads() {
		if (this.threadGroup != null) {
			return (this.threadGroup.activeCount() > 0);
		}
		return false;
	}

	/**
	 * Insertion sort by ascending time that moves each file and its entry in times in step, so
	 * times must be at least as long as the list. For example, times [30,10,20] becomes
	 * [10,20,30], and the files move with them. The same list is returned.
	 */
	static ArrayList sortByTime(ArrayList historyPathList, Long[] times) {
		if ((historyPathList == null) || (historyPathList.size() <= 0)) {
			return historyPathList;
		}
		int i = 1;
		int size = historyPathList.size();
		while (i < size) {
			File tmpList = (File) historyPathList.get(i);
			long temp = times[i].longValue();

			int pre = i - 1;
			while ((pre >= 0) && (times[pre].longValue() > temp)) {
				times[(pre + 1)] = times[pre];

				historyPathList.set(pre + 1, (File) historyPathList.get(pre));
				pre--;
			}

			times[(pre + 1)] = temp;

			historyPathList.set(pre + 1, tmpList);

			i++;
		}
		return historyPathList;
	}

	public void saveHistory(Document2 doc, boolean forceSaving) {
		if (AppContext2.closing) {
			return;
		}
		final boolean finalForceSaving = forceSaving;
		AppContext2 app = this.config.getContext();

		// Uses the history path from the options, or History under AppPaths.getPath(6) when that
		// path is null or empty.
		final String tmpHistoryDir = (app.getOptions().getHistoryPath() != null)
				&& (app.getOptions().getHistoryPath().length() >= 1)
				? app.getOptions().getHistoryPath()
				: AppPaths.getPath(6) + File.separatorChar + "History";
		File historyDirFile = new File(tmpHistoryDir);
		if (!historyDirFile.exists()) {
			historyDirFile.mkdirs();
		}

		final AppContext2 finalApp = app;
		final Document2 finalDoc = doc;

		// The folder is still created on a restricted host, but no task is started.
		if (app.getHost().isRestricted()) {
			return;
		}
		new Thread(
				new HistorySaveTask(this, finalForceSaving, finalDoc, tmpHistoryDir, finalApp)).start();
	}

	/**
	 * Prints the free, usable and total space of each filesystem root in MB.
	 */
	public static void main(String[] args) {
		File[] roots = File.listRoots();
		for (File root : roots) {
			System.out.println(root.getPath() + " 信息如下：");
			System.out.println("空间未使用：" + root.getFreeSpace() / 1024L / 1024L + " MB");
			System.out.println("可用空间使用：" + root.getUsableSpace() / 1024L / 1024L + " MB");
			System.out.println("总容量：" + root.getTotalSpace() / 1024L / 1024L + " MB");
		}
	}

	/**
	 * Only on OS 1: true when the document's path equals the default template path for its app
	 * type under AppPaths.getPath(7).
	 */
	public static boolean isDefaultTemplate(Document2 doc) {
		if ((UIConstants.OS == 1)) {
			String tmpDefTmpDir = AppPaths.getPath(7);
			if (tmpDefTmpDir == null) {
				return false;
			}
			AppContext2 context = doc != null ? doc.getContext() : null;
			if (context == null) {
				return false;
			}
			String defPath = null;
			switch (context.getAppType()) {
				case 0:
					defPath = tmpDefTmpDir + "/Templates/DefaultTemplate/..xls";
					break;
				case 1:
					defPath = tmpDefTmpDir + "/Templates/DefaultTemplate/..doc";
					break;
				case 2:
					defPath = tmpDefTmpDir + "/Templates/DefaultTemplate/..ppt";
					break;
				default:
					defPath = tmpDefTmpDir + "/Templates/DefaultTemplate/Normal.eit";
			}

			if (doc != null) {
				String tmpDocPath = doc.getFilePath();
				if ((tmpDocPath != null) && (tmpDocPath.equals(defPath))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when the name ends with one of the extensions. The match is case-sensitive, so "A.DOC"
	 * gives false, and null also gives false.
	 */
	final boolean hasHistoryExtension(String newName) {
		if (newName != null) {
			for (int i = 0; i < extensions.length; i++) {
				if (newName.endsWith(extensions[i])) {
					return true;
				}
			}
		} else {
			return false;
		}

		return false;
	}

	/**
	 * Reads the file in 8 KB chunks into an MD5 digest. It returns null for a non-file or on any
	 * error. BigInteger's hex form drops leading zeros, so the string can be shorter than 32
	 * digits.
	 */
	public static String md5Of(File file) {
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream input = null;
		byte[] buffer = new byte[8192];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			input = new FileInputStream(file);
			while ((len = input.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}

			return new BigInteger(1, digest.digest()).toString(16);
		} catch (Exception e) {

			return null;
		} finally {
			try {
				input.close();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Two files match when their MD5 strings are equal.
	 */
	public static boolean sameContent(String path1, String path2) {
		File file1 = new File(path1);
		File file2 = new File(path2);
		String md5one = md5Of(file1);
		String md5Two = md5Of(file2);
		return md5one.equals(md5Two);
	}
}
