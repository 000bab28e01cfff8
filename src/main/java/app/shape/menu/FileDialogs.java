package app.shape.menu;

import app.filedialog.FileFilter;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * The platform file chooser that the dialogs use where the application's own open and save dialogs
 * are not wanted. Filters come as pattern and description pairs ({"*.doc;*.docx", "Word files",
 * "*.*", "All files"}). The mode is 0 to open, 1 to save and 2 to pick a folder. A cancelled
 * chooser gives null. The chooser remembers the last folder it was in, and the files last chosen
 * for saving wait in {@link #getPendingFiles()}.
 */
public final class FileDialogs {

	/** Opens one or more existing files. */
	public static final int OPEN = 0;
	/** Names a file to save to. */
	public static final int SAVE = 1;
	/** Picks a folder. */
	public static final int FOLDER = 2;

	private static String lastFolder;
	private static String[] pendingFiles;

	private FileDialogs() {
	}

	/**
	 * Shows the chooser and gives the chosen files.
	 *
	 * @param owner the window or component the chooser belongs to, or null
	 * @param context the application, used as owner when it is a component
	 * @param mode {@link #OPEN}, {@link #SAVE} or {@link #FOLDER}
	 * @param multi whether several files may be chosen
	 * @param title the chooser's title, or null for the default one
	 * @param filters pattern and description pairs, or null for all files
	 * @param folder the folder to start in, or null for the last one
	 * @param confirm for a save: whether the first filter's extension is added to a bare name and
	 * an existing file is only overwritten after the user confirms
	 * @param name the file name to propose, or null
	 */
	public static File[] chooseFiles(Object owner, Object context, int mode, boolean multi, String title,
			String[] filters, String folder, boolean confirm, String name) {
		JFileChooser chooser = new JFileChooser(startFolder(folder));
		if (title != null && title.length() > 0) {
			chooser.setDialogTitle(title);
		}
		if (mode == FOLDER) {
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		} else {
			List<FileFilter> list = toFilters(filters);
			if (!list.isEmpty()) {
				chooser.setAcceptAllFileFilterUsed(false);
				for (FileFilter f : list) {
					chooser.addChoosableFileFilter(f);
				}
				chooser.setFileFilter(list.get(0));
			}
		}
		chooser.setMultiSelectionEnabled(multi && mode != SAVE);
		if (name != null && name.length() > 0 && !"*".equals(name)) {
			chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), name));
		}
		Component parent = parentOf(owner, context);
		while (true) {
			int answer = mode == SAVE ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
			if (answer != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			File[] files = multi && mode != SAVE ? chooser.getSelectedFiles() : new File[] {chooser.getSelectedFile()};
			if (files.length == 0 || files[0] == null) {
				return null;
			}
			if (mode == SAVE && confirm) {
				javax.swing.filechooser.FileFilter chosen = chooser.getFileFilter();
				if (chosen instanceof FileFilter && !files[0].getName().contains(".")) {
					String ext = ((FileFilter)chosen).getExtension();
					if (ext.length() > 0 && !"*".equals(ext)) {
						files[0] = new File(files[0].getPath() + '.' + ext);
					}
				}
				if (files[0].exists() && javax.swing.JOptionPane.showConfirmDialog(parent,
						files[0].getName() + " \u5df2\u5b58\u5728\uff0c\u8981\u66ff\u6362\u5b83\u5417\uff1f",
						chooser.getDialogTitle(), javax.swing.JOptionPane.YES_NO_OPTION) != javax.swing.JOptionPane.YES_OPTION) {
					continue;
				}
			}
			remember(files, mode);
			return files;
		}
	}

	public static File[] chooseFiles(Object owner, Object context, int mode, boolean multi, String title,
			String[] filters, String folder, boolean confirm) {
		return chooseFiles(owner, context, mode, multi, title, filters, folder, confirm, null);
	}

	/** @param open true to open files, false to save one */
	public static File[] chooseFiles(Object owner, Object context, boolean open, boolean multi, String title,
			String[] filters) {
		return chooseFiles(owner, context, open ? OPEN : SAVE, multi, title, filters, null, !open, null);
	}

	public static File[] chooseFiles(Object context, boolean open, boolean multi, String title, String[] filters) {
		return chooseFiles(null, context, open, multi, title, filters);
	}

	public static File[] chooseFiles(Object context, int mode, boolean multi, String title, String[] filters) {
		return chooseFiles(null, context, mode, multi, title, filters, null, mode == SAVE, null);
	}

	/** The chooser with no filter list, in the given mode. */
	public static File[] chooseFilesEx(Object context, boolean confirm, boolean multi, String title, int mode) {
		return chooseFiles(null, context, mode, multi, title, null, null, confirm, null);
	}

	public static File[] chooseDirectories(Object context, int mode, boolean multi, String title, String folder) {
		return chooseFiles(null, context, FOLDER, multi, title, null, folder, false, null);
	}

	public static File[] showOpenDialog(Object owner, Object context, boolean open, boolean multi, String title,
			String[] filters, String folder) {
		return chooseFiles(owner, context, open ? OPEN : SAVE, multi, title, filters, folder, !open, null);
	}

	/**
	 * The open chooser over a filter list made by {@link #buildFilterList}; gives the chosen paths.
	 *
	 * @param flags bit 1 (value 2) lets several files be chosen
	 */
	public static String[] showOpenDialog(Frame owner, int flags, String title, String filterList,
			String defaultName, String label, int kind, Object context) {
		String[] filters = filterList == null || filterList.length() == 0 ? null : filterList.split("\\|");
		String folder = null;
		String name = defaultName;
		if (defaultName != null && defaultName.length() > 0) {
			File f = new File(defaultName);
			folder = f.getParent();
			name = f.getName();
		}
		File[] files = chooseFiles(owner, context, OPEN, (flags & 2) != 0, title, filters, folder, false, name);
		if (files == null) {
			return null;
		}
		String[] paths = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			paths[i] = files[i].getPath();
		}
		return paths;
	}

	public static File[] showSaveDialog(Object owner, Object context, int mode, boolean multi, String title,
			String[] filters, String folder, boolean confirm) {
		return chooseFiles(owner, context, mode, multi, title, filters, folder, confirm, null);
	}

	public static File[] showFileDialog(Object owner, Object context, int mode, boolean multi, String title,
			String[] filters, String folder, boolean confirm) {
		return chooseFiles(owner, context, mode, multi, title, filters, folder, confirm, null);
	}

	/**
	 * Shows an AWT file dialog made by {@link #createFileDialog} (or a new one when dialog is null)
	 * and gives the chosen files.
	 *
	 * @param filterIndex the filter to start with, or -1 for the first
	 */
	public static File[] showFileDialog(Object owner, Object context, FileDialog dialog, int mode, boolean multi,
			String title, String[] filters, String folder, boolean confirm, String name, int filterIndex) {
		if (dialog == null) {
			return chooseFiles(owner, context, mode, multi, title, filters, folder, confirm, name);
		}
		if (title != null && title.length() > 0) {
			dialog.setTitle(title);
		}
		List<FileFilter> list = toFilters(filters);
		if (!list.isEmpty()) {
			FileFilter first = list.get(filterIndex >= 0 && filterIndex < list.size() ? filterIndex : 0);
			dialog.setFilenameFilter((dir, n) -> first.accepts(n) || new File(dir, n).isDirectory());
		}
		dialog.setVisible(true);
		File[] files = dialog.getFiles();
		if (files == null || files.length == 0) {
			return null;
		}
		remember(files, mode);
		return files;
	}

	public static File[] openFiles(Object owner, Object context, int mode, boolean multi, String title,
			String[] filters, String folder, boolean confirm) {
		return chooseFiles(owner, context, mode, multi, title, filters, folder, confirm, null);
	}

	public static File[] linked(Object owner, Object context, int mode, boolean multi, String title,
			String[] filters, String folder, boolean confirm) {
		return chooseFiles(owner, context, mode, multi, title, filters, folder, confirm, null);
	}

	/** An AWT file dialog, set up but not shown: {@link #showFileDialog} shows it. */
	public static FileDialog createFileDialog(Frame frame, Object context, int mode, boolean multi, String title,
			String[] filters, String folder, boolean confirm, String name) {
		FileDialog dialog = new FileDialog(frame, title == null ? "" : title, mode == SAVE ? FileDialog.SAVE : FileDialog.LOAD);
		dialog.setMultipleMode(multi && mode != SAVE);
		File start = startFolder(folder);
		if (start != null) {
			dialog.setDirectory(start.getPath());
		}
		if (name != null && name.length() > 0) {
			dialog.setFile(name);
		}
		List<FileFilter> list = toFilters(filters);
		if (!list.isEmpty()) {
			FileFilter first = list.get(0);
			dialog.setFilenameFilter((dir, n) -> first.accepts(n) || new File(dir, n).isDirectory());
		}
		return dialog;
	}

	/** The filters of the open dialog: the document kinds the application reads. */
	public static String[] getOpenFilters(Object context) {
		return new String[] {"*.eio;*.doc;*.xls;*.ppt;*.html;*.htm;*.rtf;*.txt", "\u5e38\u7528\u6587\u4ef6",
				"*.doc;*.docx", "Microsoft Word \u6587\u4ef6", "*.xls;*.xlsx", "Microsoft Excel \u6587\u4ef6",
				"*.ppt;*.pptx", "Microsoft PowerPoint \u6587\u4ef6", "*.txt;*.csv", "\u6587\u672c\u6587\u4ef6",
				"*.rtf", "RTF \u683c\u5f0f", "*.html;*.htm", "\u7f51\u9875\u6587\u4ef6", "*.*", "\u6240\u6709\u6587\u4ef6"};
	}

	/** The filters as one string of pattern and description pairs, read back by showOpenDialog. */
	public static String buildFilterList(FileFilter[] filters) {
		StringBuilder sb = new StringBuilder();
		for (FileFilter f : filters) {
			if (f == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('|');
			}
			String ext = f.getExtension();
			sb.append(ext.length() == 0 || "*".equals(ext) ? "*.*" : "*." + ext).append('|').append(f.getLabel());
		}
		return sb.toString();
	}

	/** A file of the given name in the folder the chooser was last in. */
	public static String defaultFileName(Object context, String name) {
		File start = startFolder(null);
		return start == null ? name : new File(start, name == null ? "" : name).getPath();
	}

	public static String getLastFolder() {
		return lastFolder;
	}

	public static String getLastDirectory() {
		return lastFolder;
	}

	/** The paths last chosen for saving, or null. */
	public static String[] getPendingFiles() {
		return pendingFiles;
	}

	private static void remember(File[] files, int mode) {
		File first = files[0];
		File dir = mode == FOLDER || first.isDirectory() ? first : first.getParentFile();
		if (dir != null) {
			lastFolder = dir.getPath();
		}
		if (mode == SAVE) {
			pendingFiles = new String[files.length];
			for (int i = 0; i < files.length; i++) {
				pendingFiles[i] = files[i].getPath();
			}
		}
	}

	private static File startFolder(String folder) {
		String path = folder != null && folder.length() > 0 ? folder : lastFolder;
		if (path == null) {
			return null;
		}
		File f = new File(path);
		return f.isDirectory() ? f : f.getParentFile();
	}

	private static List<FileFilter> toFilters(String[] filters) {
		List<FileFilter> list = new ArrayList<>();
		if (filters == null) {
			return list;
		}
		for (int i = 0; i + 1 < filters.length; i += 2) {
			if (filters[i] == null) {
				continue;
			}
			String[] patterns = filters[i].split(";");
			boolean all = false;
			for (String p : patterns) {
				all |= "*.*".equals(p.trim()) || "*".equals(p.trim());
			}
			list.add(new FileFilter(all ? new String[] {"*"} : patterns, filters[i + 1]));
		}
		return list;
	}

	private static Component parentOf(Object owner, Object context) {
		Object o = owner instanceof Component ? owner : context;
		if (!(o instanceof Component)) {
			return null;
		}
		Window w = o instanceof Window ? (Window)o : SwingUtilities.getWindowAncestor((Component)o);
		return w instanceof Frame || w instanceof Dialog ? w : (Component)o;
	}
}
