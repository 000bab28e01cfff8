/*
 * A mutable holder for one icon lookup: icon and file paths, a size pair, icon count and index,
 * and an optional connection handler and callback, all set and read through plain accessors.
 */
package emo.file.ole;

public class OleIconInfo {
	private String iconPath;
	private String filePath;
	/**
	 * Stored and returned as the same array reference.
	 */
	private int[] size;
	private int iconCount;
	private int iconIndex;
	private OleConnectionHandler handler;
	private OleCommClient callback;
	{
		handler = null;
		callback = null;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public OleConnectionHandler getHandler() {
		return handler;
	}

	public void setHandler(OleConnectionHandler oCHandler) {
		this.handler = oCHandler;
	}

	public OleCommClient getCallback() {
		return callback;
	}

	public void setCallback(OleCommClient obCommClient) {
		this.callback = obCommClient;
	}

	public int[] getSize() {
		return this.size;
	}

	public void setSize(int[] iArray) {
		this.size = iArray;
	}

	public int getIconIndex() {
		return iconIndex;
	}

	public void setIconIndex(int iconIndex) {
		this.iconIndex = iconIndex;
	}

	public int getIconCount() {
		return iconCount;
	}

	public void setIconCount(int iconCount) {
		this.iconCount = iconCount;
	}

}
