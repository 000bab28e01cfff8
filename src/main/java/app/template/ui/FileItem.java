/*
 * Immutable-looking value holder for one list entry, cloud or local. Only path and icon can change
 * after construction.
 */
package app.template.ui;

import java.util.Date;

import javax.swing.Icon;

/**
 * The renderer, comparator and list all read entries through these getters.
 */
public class FileItem {
	/**
	 * true marks an item shown with its raw path and opened as a local file instead of through the
	 * cloud source.
	 */
	private boolean linked;
	private boolean folder;
	private long size;
	private int level;

	private String fileId;

	private String path;
	private String name;
	private String extra;
	private String ownerName;

	private Icon icon;
	private Date modified;
	/**
	 * Wrapped source object. Its toString is used as the file name when opening the item.
	 */
	private Object file;

	public FileItem(Object f, Icon icon, String filePath, String fileName, long size, Date modified, boolean isFolder,
			boolean linked, String extra, int fileLevel, String ownerName) {
		this.file = f;
		this.icon = icon;
		this.path = filePath;
		this.size = size;
		this.modified = modified;
		this.folder = isFolder;
		this.linked = linked;
		this.name = fileName;
		this.extra = extra;
		this.level = fileLevel;
		this.ownerName = ownerName;
	}

	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public long getSize() {
		return size;
	}

	public Date getModified() {
		return modified;
	}

	public boolean isLinked() {
		return linked;
	}

	@Override
	public String toString() {
		// Throws NullPointerException if the wrapped object was null.
		return file.toString();
	}

	public String getFileId() {
		return fileId;
	}

	public boolean isFolder() {
		return folder;
	}

	public String getName() {
		return name;
	}

	public String getExtra() {
		return extra;
	}

	public int getLevel() {
		return level;
	}

	public String getOwnerName() {
		return ownerName;
	}
}
