/*
 * Filters files by extension for Swing's chooser and this dialog's own lists. The constructor
 * brings every extension to a bare lower-case form; the entry "*" accepts any name. accepts
 * compares the text after a name's last dot with those extensions. The four-argument accept first
 * settles folders and hidden files by its flags, then tests the name.
 */
package app.filedialog;

import java.io.File;
import java.util.Locale;

/**
 * 按扩展名过滤文件的过滤器：一个或几个扩展名（"*" 接受所有文件）和一段说明。
 */
public class FileFilter extends javax.swing.filechooser.FileFilter {

	/** 扩展名，不带点，小写 */
	private final String[] extensions;

	/** 说明，如“文本文件” */
	private final String description;

	/** 保存时的附加选项（如文本文件的编码与分隔方式） */
	private int flags;

	public FileFilter(String extension, String description) {
		this(new String[] {extension}, description);
	}

	public FileFilter(String[] extensions, String description) {
		// A null array gives no extensions, so accepts then returns false for every name.
		this.extensions = new String[extensions == null ? 0 : extensions.length];
		for (int i = 0; i < this.extensions.length; i++) {
			String ext = extensions[i] == null ? "" : extensions[i].trim();
			// "*.TXT" becomes "txt" and ".Doc" becomes "doc"; "*" is kept as it is, since it does
			// not start with "*.".
			if (ext.startsWith("*.")) {
				ext = ext.substring(2);
			} else if (ext.startsWith(".")) {
				ext = ext.substring(1);
			}
			this.extensions[i] = ext.toLowerCase(Locale.ROOT);
		}
		this.description = description;
	}

	/** 第一个扩展名 */
	public String getExtension() {
		return extensions.length > 0 ? extensions[0] : "";
	}

	/** 说明及其扩展名，如“文本文件 (*.txt)” */
	@Override
	public String getDescription() {
		// For {"txt", "csv"} with the label "Text", this builds "Text (*.txt;*.csv)".
		StringBuilder buf = new StringBuilder(getLabel()).append(" (");
		for (int i = 0; i < extensions.length; i++) {
			buf.append(i > 0 ? ";" : "").append("*.").append(extensions[i]);
		}
		return buf.append(')').toString();
	}

	/** 不带扩展名的说明 */
	public String getLabel() {
		return description == null ? "" : description;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	/** 文件名的扩展名是否在过滤器之中 */
	public boolean accepts(String fileName) {
		if (fileName == null) {
			return false;
		}
		int dot = fileName.lastIndexOf('.');
		// "a.tar.gz" gives "gz"; a name with no dot, such as "README", gives "", which only "*" or
		// an empty extension matches.
		String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
		for (String e : extensions) {
			if (e.equals("*") || e.equals(ext)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param name 文件显示的名字
	 * @param directories 是否接受文件夹
	 * @param hidden 是否接受隐藏文件
	 */
	public boolean accept(File file, String name, boolean directories, boolean hidden) {
		// A folder's answer comes from the flag alone, before the hidden and name tests.
		if (file != null && file.isDirectory()) {
			return directories;
		}
		if (file != null && file.isHidden() && !hidden) {
			return false;
		}
		// A given display name is tested instead of the file's own name.
		return accepts(name != null ? name : file == null ? null : file.getName());
	}

	@Override
	public boolean accept(File file) {
		// Folders always pass, so that they stay visible in the chooser.
		return file != null && (file.isDirectory() || accepts(file.getName()));
	}

	@Override
	public String toString() {
		return getDescription();
	}
}
