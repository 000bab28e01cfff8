package app.filedialog;

import emo.enative.ENativeMethods;
import emo.system.AppContext2;

import java.io.File;
import java.util.ArrayList;

/**
 * The model behind a file dialog's list: the type filters that entries are shown under. Its static
 * tests on entries take a file or, where the file is null, a path.
 */
public class DirectoryModel {

	/** Attribute bit of an entry that can only be read */
	private static final int READ_ONLY = 0x1;

	/** Attribute bit of a hidden entry */
	private static final int HIDDEN = 0x2;

	/** Attribute bit of a folder */
	private static final int DIRECTORY = 0x10;

	/** Attribute bit of a plain file */
	private static final int ARCHIVE = 0x20;

	private AppContext2 context;

	private FileChooserDialog dialog;

	/** The type filters in force, in the order they were set; null while there are none */
	private ArrayList filters;

	/** The name filter typed into the name box; lets every name through until one is typed */
	private NameMatcher nameMatcher = new NameMatcher(null);

	public DirectoryModel(AppContext2 context) {
		this.context = context;
	}

	public void setDialog(FileChooserDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Adds a type filter; null removes every filter, so that all types are listed.
	 */
	public void setFilter(FileFilter filter) {
		if (filter == null) {
			filters = null;
			return;
		}
		if (filters == null) {
			filters = new ArrayList();
		}
		if (!filters.contains(filter)) {
			filters.add(filter);
		}
	}

	/**
	 * The type filters in force, or null when every type is listed.
	 */
	public ArrayList getFilters() {
		return filters;
	}

	/**
	 * Sets the name filter that entries must pass besides the type filters; null lets every name
	 * through.
	 */
	public void setNameFilter(String filter) {
		nameMatcher = new NameMatcher(filter);
	}

	/**
	 * The name filter in force.
	 */
	public NameMatcher getNameMatcher() {
		return nameMatcher;
	}

	/**
	 * Lets go of the dialog, the application and the filters once the dialog is taken down.
	 */
	public void release() {
		filters = null;
		dialog = null;
		context = null;
	}

	private static File toFile(File file, String path) {
		if (file != null) {
			return file;
		}
		return path == null || path.length() == 0 ? null : new File(path);
	}

	/**
	 * Whether the file, or the path when the file is null, names an existing folder.
	 */
	public static boolean isDirectory(File file, String path) {
		File f = toFile(file, path);
		return f != null && f.isDirectory();
	}

	/**
	 * Whether the file, or the path when the file is null, names an existing entry that can be
	 * read (for a folder: listed).
	 */
	public static boolean isAccessible(File file, String path) {
		File f = toFile(file, path);
		return f != null && f.exists() && f.canRead();
	}

	/**
	 * Whether the file, or the path when the file is null, names a document that can be read: a
	 * readable entry that is not a folder.
	 */
	public static boolean isValid(File file, String path) {
		File f = toFile(file, path);
		return f != null && f.isFile() && f.canRead();
	}

	/**
	 * The attribute bits of the entry (READ_ONLY, HIDDEN, DIRECTORY, ARCHIVE), or -1 when it does
	 * not exist. The platform's own attributes are used where it gives them.
	 */
	public static int getAttributes(File file, String path) {
		File f = toFile(file, path);
		if (f == null) {
			return -1;
		}
		int attributes = ENativeMethods.getFileAttributes(f.getAbsolutePath());
		if (attributes != -1) {
			return attributes;
		}
		if (!f.exists()) {
			return -1;
		}
		attributes = f.isDirectory() ? DIRECTORY : ARCHIVE;
		if (f.isHidden()) {
			attributes |= HIDDEN;
		}
		if (!f.canWrite()) {
			attributes |= READ_ONLY;
		}
		return attributes;
	}
}
