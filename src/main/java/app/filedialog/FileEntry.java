/*
 * Holds one item of the location list: its kind, indent level, icon type, whether it can be
 * chosen, and the file or text it stands for. The path is fixed once, in the constructor, from
 * data. The display name falls back on data whenever none has been set. checked keeps the enabled
 * value given at construction, while setEnabled can later change enabled.
 */
package app.filedialog;

import java.io.File;

/**
 * 文件对话框位置列表中的一项：种类（列）、缩进级别、图标类型、能否选用，以及它代表的文件或文字。
 */
public class FileEntry {

	/** 种类：如 1 我的电脑，3 驱动器，4 文件夹，13 桌面，14 FTP 位置 */
	private final int column;

	/** 缩进级别 */
	private final int level;

	/** 图标类型 */
	private final int type;

	/** 能否选用 */
	private boolean enabled;

	/** 是否为建立时就能选用的固定项（临时加入的路径项不是） */
	private final boolean checked;

	/** 代表的文件，或显示的文字 */
	private final Object data;

	/** 路径；没有给出时取自 data */
	private final String path;

	/** 显示的名字；没有给出时取自 data */
	private String displayName;

	public FileEntry(int column, int level, int type, boolean enabled, Object data) {
		// The short form sets no display name, so getDisplayName derives it from data.
		this(column, level, type, enabled, data, null, null);
	}

	/**
	 * @param displayName 显示的名字；null 时取自 data
	 * @param extra 附加的内容，本项不保存它
	 */
	public FileEntry(int column, int level, int type, boolean enabled, Object data, String displayName, Object extra) {
		this.column = column;
		this.level = level;
		this.type = type;
		// Both start from the same flag, but only enabled changes afterwards, so checked still
		// tells the fixed items apart.
		this.enabled = this.checked = enabled;
		this.data = data;
		// A File gives its path, such as "C:\docs" for new File("C:\docs"); null gives "";
		// anything else gives its toString().
		this.path = data instanceof File ? ((File) data).getPath() : data == null ? "" : data.toString();
		this.displayName = displayName;
	}

	public int getColumn() {
		return column;
	}

	public int getLevel() {
		return level;
	}

	public int getType() {
		return type;
	}

	public Object getData() {
		return data;
	}

	public String getPath() {
		return path;
	}

	public String getDisplayName() {
		if (displayName != null) {
			return displayName;
		}
		// A root such as new File("/") has an empty name, so the path "/" is shown instead.
		return data instanceof File && !((File) data).getName().isEmpty() ? ((File) data).getName() : path;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	public String toString() {
		return path;
	}
}
