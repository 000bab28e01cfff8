/*
 * Keeps a recovery file in the user config folder that journals door table entries and a list of
 * recent file names. The static block chooses the file path and decides whether it may be written.
 * saveEntry and update each append one record, and save rewrites the whole table through a
 * temporary file. apply replays the records into a door table and loads the file list that
 * collectPending filters. The shared state is the recovery file, its enabled flag and the last
 * file list read or written.
 */
package app.dalsavia;

import game.commonkit.DocumentFileKit;
import emo.doors.DoorData;
import emo.doors.DoorTable;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.ErrorLog;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

public class DocSettingsSync {
	
	private static File recoveryFile;
	private static boolean recoveryEnabled;
	
	private static StringArrayValue fileListRecord;
	private static String[] recentFiles = new String[0];
	
	static {
		initPaths();
	}
	
	/**
	 * Must run before any method touches recoveryFile; the static block calls it once. A plain
	 * file at the config path is renamed with a "backup" suffix so a directory can be created in
	 * its place.
	 */
	public static void initPaths() {
		String baseDir = getPath();
		File configFile = new File(baseDir);
		
		if (configFile.isFile()) {
			configFile.renameTo(new File(baseDir + "backup"));
			configFile = new File(baseDir);
		}
		
		if (!configFile.isDirectory())
			DocumentFileKit.ensureDirectory(baseDir);
		
		// Bit 2 of systemConfig picks the base name. A shell context gets its own "_shell" file;
		// otherwise any start parameter is appended, so separate launches with different
		// parameters keep separate recovery files.
		String suffix = (UIConstants.systemConfig & 2) == 0? 
				"system" : "system_applet";
		
		AppContext2 appCtx = AppContext2.findContext(null);
		String startParam = appCtx != null? appCtx.getStartParam() : null;
		boolean insideFlashShell = appCtx != null && appCtx.shell != null;
		
		String recoveryName;
		if (insideFlashShell) {
			recoveryName = baseDir + suffix + "_shell";
			recoveryFile = new File(recoveryName);
		} else {
			recoveryName = startParam == null? baseDir + suffix :
					baseDir + suffix + startParam;
			recoveryFile = new File(recoveryName);
		}
		
		// Every write method returns early when this is false. It is true only if a probe file can
		// be created in the folder and the recovery file is absent or writable.
		recoveryEnabled = isDirectoryWritable(configFile) &&
				(!recoveryFile.exists() || recoveryFile.canWrite());
	}
	
	/**
	 * Tests write access by creating and deleting a probe file. The name is numbered
	 * ($demo_test1.tst, $demo_test2.tst, ...) until an unused one is found. An IOException counts
	 * as not writable.
	 */
	private static boolean isDirectoryWritable(File dir) {
		if (dir == null)
			return false;
		
		File testFile = null;
		try {
			String prefix = "$demo_test";
			int counter = 0;
			testFile = new File(dir, prefix + ".tst");
			
			while (testFile.exists())
				testFile = new File(dir, prefix + (++counter) + ".tst");
			
			testFile.createNewFile();
			if (testFile != null)
				testFile.delete();
			
			return true;
		} catch (IOException ex) {
			if (testFile != null)
				testFile.delete();
			return false;
		}
	}
	
	public static String getPath() {
		String userDirPath = AppPaths.getPath(4);
		String separator = java.io.File.separator;
		return userDirPath + separator + "UserConfig" + separator;
	}
	
	/** The folder of the plugins installed with the program. */
	public static String getPluginPath() {
		return AppPaths.getPath(7) + File.separator + "Plugins";
	}
	
	/** The user's folder, where the plugin scan keeps the list of disabled plugins. */
	public static String getUserSettings() {
		return AppPaths.getUserDir();
	}
	
	
	
	/**
	 * Replays the recovery file into the context's door table, and deletes a file that lacks the
	 * leading mark. A record that fails to read is logged and ends the replay with the file kept.
	 * A record of any other type ends the replay and deletes the file. An IOException other than
	 * end-of-file also deletes it.
	 */
	public static void apply(AppContext2 appCtx) {
		RecordStream stream = null;
		DoorTable document = appCtx.getMainControl().getDoorTable();
		
		if (!recoveryFile.exists())
			return;
		
		try {
			stream = new RecordStream(recoveryFile,"r");
			// a recovery file starts with this mark
			if (stream.readMark() != -282578783371266L) {
				stream.close();
				recoveryFile.delete();
				return;
			}
			
			stream.setOwner(appCtx);
			long position = stream.getPosition();
			long endPosition = recoveryFile.length();
			
			while (position < endPosition) {
				Object obj = null;
				try {
					obj = stream.readAny();
				} catch (Throwable t) {
					ErrorLog.log(t);
				}
				if (obj instanceof CellRecord2) {
					CellRecord2 cell = (CellRecord2) obj;
					DoorData door = document.getDoorData(cell.row);
					// Cell positions outside 0..0xFFFFF are dropped rather than written into the
					// door.
					if (door != null && cell.column >= 0 && cell.span >= 0 &&
							cell.column <= 0xFFFFF && cell.span <= 0xFFFFF) {
						door.putValue(cell.column, cell.span, cell.value);
					}
				} else if (obj instanceof StringArrayValue) {
					fileListRecord = (StringArrayValue) obj;
					recentFiles = fileListRecord.getItems();
				} else {
					if (obj != null) {
						stream.close();
						recoveryFile.delete();
					}
					return;
				}
				position = stream.getPosition();
			}
			
		} catch (FileNotFoundException ex) {
			ErrorLog.log(ex);
		} catch (IOException ex1) {
			ErrorLog.log(ex1);
			if (!(ex1 instanceof EOFException))
				recoveryFile.delete();
		} finally {
			if (stream != null) {
				try {
					stream.close();
					stream = null;
				} catch (IOException ie) {
					ErrorLog.log(ie);
				}
			}
		}
	}
	
	/**
	 * Returns, in their stored order, the recent names that are non-null, resolve to a file and
	 * are not locked. The array is sized for every name, then trimmed to the number kept.
	 */
	public static String[] collectPending(AppContext2 appCtx) {
		String[] viable = new String[recentFiles.length];
		int count = 0;

		for (int i = 0, n = recentFiles.length; i < n; i++) {
			if (recentFiles[i] != null) {
				File testFile = AppState.resolveFile(appCtx,
						DocumentFileKit.canonicalFileOf(recentFiles[i]), recentFiles[i]);
				if (testFile != null && !AppState.isLocked(testFile))
					viable[count++] = recentFiles[i];
			}
		}
		String[] result = new String[count];
		System.arraycopy(viable, 0, result, 0, count);
		return result;
	}
	
	/**
	 * Appends the names as a string-array record. The -1 slot, row and column are not used on that
	 * path.
	 */
	public static void update(String[] fileNames) {
		writeRecord(null, -1, -1, -1, fileNames, 1);
	}
	
	
	/**
	 * Writes all entries to a "$"-prefixed temporary file beside the recovery file, then copies it
	 * over the recovery file. If the copy or a write fails, both files are deleted, so a failed
	 * save leaves no recovery file rather than a partial one.
	 */
	public static void save(AppContext2 appCtx) {
		if (!recoveryEnabled)
			return;
		
		ensureParentDir();
		File tempNames = new File(recoveryFile.getParent() + File.separatorChar + "$" +
					recoveryFile.getName());
		RecordStream stream = null;
		try {
			stream = new RecordStream(tempNames, "rw");
			stream.setOwner(appCtx);
			
			CellRecord2 cell = new CellRecord2(appCtx);
			stream.flushTo(0);
			stream.writeLongAt(-282578783371266L);
			
			DoorTable doc = appCtx.getMainControl().getDoorTable();
			Collection rows = doc.getDoors().values();
			
			Iterator it = rows.iterator();
			while (it.hasNext()) {
				DoorData door = (DoorData) it.next();
				int rowCount = door.getRowCount();
				int maxCount = door.getMaxSize();
				
				// A door with one row and one slot is skipped entirely.
				if (rowCount == 1 && maxCount == 1)
					continue;
				
				for (int i = 0; i < rowCount; i++) {
					for (int j = 0; j < maxCount; j++) {
						Object value = door.getValue(i, j);
						if (value == null)
							continue;
						
						// inside a shell, entries (5, 25) and (5, 26) of door 0 are not saved
						if (appCtx.shell == null || door.size() != 0 ||
								i != 5 || (j != 26 && j != 25)) {
							cell.setValues(door.size(), i, j, value);
							stream.writeValue(cell, (byte) 4);
						}
					}
				}
			}
			
			stream.clearBuffer();
			stream.close();
			boolean rebuildOk = AppState.copyFile(tempNames, recoveryFile, 0, -1); 
			if (rebuildOk)
				tempNames.delete();
			else if (!rebuildOk) {
				tempNames.delete();
				recoveryFile.delete();
			}
		} catch (FileNotFoundException ex) {
			ErrorLog.log(ex);
		} catch (IOException ex) {
			ErrorLog.log(ex);
			tempNames.delete();
			recoveryFile.delete();
		}
	}
	
	
	public static void saveEntry(AppContext2 appCtx, int slot, int row, int column,
			Object value) {
		writeRecord(appCtx, slot, row, column, value, 0);
	}
	
	/**
	 * Appends one record at the end of the file. When the file is empty it first writes the mark,
	 * so apply will accept the file. Type 1 stores the value as the recent-file list and keeps it
	 * in fileListRecord; any other type stores a cell record. Null values write nothing.
	 */
	private static void writeRecord(AppContext2 appCtx, int slot, int row, int column,
			Object value, int type) {
		if (!recoveryEnabled)
			return;
		
		if (value == null)
			return;
		
		ensureParentDir();
		RecordStream stream = null;
		try {
			stream = new RecordStream(recoveryFile, "rw");
			long length = recoveryFile.length();
			stream.seekWithin(length);
			
			if (length == 0)
				stream.writeLongAt(-282578783371266L);
			
			if (type == 1) {
				fileListRecord = new StringArrayValue((String[]) value);
				stream.writeValue(fileListRecord, (byte) 6);
			} else {
				CellRecord2 cellRecord = new CellRecord2(appCtx);
				cellRecord.setValues(slot, row, column, value);
				stream.writeValue(cellRecord, (byte) 4);
			}
			
			stream.clearBuffer();
			stream.close();
		} catch (IOException ex) {
			ErrorLog.log(ex);
		}
	}
	
	/**
	 * Recreates the recovery folder if it no longer exists.
	 */
	private static void ensureParentDir() {
		File parentFile = recoveryFile.getParentFile();
		if (!parentFile.exists())
			DocumentFileKit.ensureDirectory(parentFile.getAbsolutePath());
	}
}
