/*
 * Makes a history backup of one document on a thread that HistoryTimer.saveHistory starts. Unless
 * forced, it waits 20 seconds and goes on only if the document is still among the config's visible
 * binders. It then reuses the restore file that restore.ini lists for the document's path, or
 * picks a free "$name.ets" file in the history folder. Next it copies the document's file on disk
 * into the history folder as baseName_millis plus an extension. On success it records the copy in
 * HistoryTimer.savedPaths and hands the restore file to the document's AppState, or deletes it
 * when that state is gone or closed.
 */
package emo.doors;

import game.commonkit.DocumentFileKit;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import app.dalsavia.AppState;

import java.io.File;
import java.util.Vector;

class HistorySaveTask implements Runnable {
	/**
	 * When true, the task skips both the 20-second wait and the check that the document is still
	 * visible.
	 */
	private final boolean force;
	private final Document2 doc;
	private final String historyDir;
	private final emo.system.AppContext2 context;
	final HistoryTimer timer;

	HistorySaveTask(HistoryTimer timer, boolean force, Document2 doc, String historyDir,
					emo.system.AppContext2 context) {
		this.timer = timer;
		this.force = force;
		this.doc = doc;
		this.historyDir = historyDir;
		this.context = context;
	}

	@Override
	public void run() {
		File tmpFile = null;
		// An unforced save waits first; an interrupt only ends the wait early.
		if (!this.force) {
			try {
				Thread.sleep(20000L);
			} catch (Exception e) {
			}
		}
		if (this.doc == null) {
			return;
		}
		try {
			boolean isExistDoc = false;
			if (!this.force) {
				if (this.timer.config == null) {
					return;
				}
				Vector dataList = this.timer.config.getVisibleBinders();
				if (dataList == null)
					return;
				// Looks for a visible document with the same id; if none is found, the document
				// was closed meanwhile and nothing is saved.
				for (int i = dataList.size() - 1; i >= 0; i--) {
					Document2 tmpDoc = (Document2) dataList.get(i);
					if ((tmpDoc == null) || (tmpDoc.getId() != this.doc.getId()))
						continue;
					isExistDoc = true;
					break;
				}
				if ((this.doc == null) || ((!isExistDoc) && (!this.force)))
					return;
			}
			String filename = null;
			File saveFile = DocumentFileKit.lookupRestoreFile(
					new File(this.historyDir + File.separator + "restore.ini"), this.doc.getFilePath());
			// A restore file that restore.ini already maps to this file path is reused instead of
			// making a new one.
			if (saveFile != null) {
				tmpFile = saveFile;
			} else {
				String tmpLink = ".ets";
				filename = "$" + this.doc.getFileName();
				String tmpFilePathTmp = this.historyDir + File.separator + filename;
				tmpFile = new File(tmpFilePathTmp + tmpLink);
				String nameSuffix = tmpLink;
				int tmpI = 2;

				// pick the first free "(n)" variant of the restore file name
				while (tmpFile.exists()) {
					// For example, if "$Book1.xls.ets" exists, the next name tried is
					// "$Book1.xls(2).ets", then "(3)", and so on.
					nameSuffix = "(" + tmpI++ + ")" + tmpLink;
					tmpFile = new File(tmpFilePathTmp + nameSuffix);
				}

				// On OS 1, the task stops without saving when ENativeMethods.allowName returns 0
				// for the chosen name.
				if ((UIConstants.OS == 1)
						&& (ENativeMethods.allowName(this.historyDir, filename + nameSuffix) == 0)) {
					return;
				}
			}

			long timestamp = System.currentTimeMillis();
			boolean saved = false;
			String name = this.doc.getFileName();
			int dotIdx = name.lastIndexOf(".");
			String filePath = "";
			boolean newFiltType = this.doc.isNewFileType();
			int appType = this.context.getAppType();
			// A name with no dot, or one that starts with its only dot, gets no extension. So
			// "report" becomes baseName_<millis>, while "report.doc" becomes
			// baseName_<millis>.doc.
			if ((dotIdx <= 0) || (dotIdx >= name.length())) {
				filename = this.doc.getBaseName() + "_" + timestamp;
				filePath = this.historyDir + File.separator + filename;
			} else {
				// A document kept in the new file type takes its extension from the app type. For
				// example, "Book1.xls" in app type 0 is backed up as baseName_<millis>.xlsx.
				if (newFiltType) {
					if (appType == 0) {
						name = ".xlsx";
					} else if (appType == 1) {
						name = ".docx";
					} else if (appType == 2) {
						name = ".pptx";
					} else {
						name = name.substring(dotIdx);
					}
				} else {
					name = name.substring(dotIdx);
				}

				filename = this.doc.getBaseName() + "_" + timestamp + name;
				filePath = this.historyDir + File.separator + filename;
			}
			File tmpHistoryFile = new File(filePath);
			this.context.repaintAll();
			int showCount = 0;
			Object[][] tmpRows = this.doc.getRows();
			if ((tmpRows != null) && (tmpRows.length > 0)) {
				int[] pos = (int[]) tmpRows[0][0];
				if ((pos != null) && (pos.length >= 1)) {
					showCount = pos[1];
				} else {
					showCount = -1;
				}
			} else if (DocumentFileKit.detectFileFormat(new File(this.doc.getFilePath())) > 0) {
				showCount = 0;
			}

			if (!new File(this.historyDir).exists()) {
				new File(this.historyDir).mkdirs();
			}
			File realFile = new File(this.doc.getFilePath());
			// Only a file that exists and is not the default template is copied. The native copy
			// is tried first, and AppState.copyFile is the fallback.
			if ((realFile != null) && (realFile.exists()) && (!HistoryTimer.isDefaultTemplate(this.doc))) {
				saved = ENativeMethods.copyFile(this.doc.getFilePath(), filePath);
				if (!saved) {
					saved = AppState.copyFile(realFile, tmpHistoryFile, 0, -1L);
				}
			}
			if (saved) {
				// Maps the document's path to its newest history copy.
				HistoryTimer.savedPaths.put(this.doc.getFilePath(), filePath);
				AppState app = this.doc.getAppState();
				if ((app == null) || (app.isClosed())) {
					if ((tmpFile != null) && (tmpFile.exists())) {
						tmpFile.delete();
					}
				} else {
					app.setHistoryFile(tmpFile);
					HistoryTimer.isDefaultTemplate(this.doc);
				}
			}
		} catch (Exception e) {
			// On any exception, the restore file is deleted so that no half-made entry is left
			// behind.
			if ((tmpFile != null) && (tmpFile.exists())) {
				tmpFile.delete();
			}
		}
	}
}
