package app.core.api;

import app.api.frame.Menu;
import emo.system.link.ClipItem;

/**
 * The clipboard of an application window for the macro layer: the content put on it and taken
 * from it, the items of the window's clip collection, and whether copying out is allowed.
 */
public interface ClipboardService {

	/** The window the clipboard belongs to. */
	Menu getEditor();

	/** Puts a value (text) on the clipboard. */
	void setClipboard(Object value);

	/** The content of the clipboard. */
	Object getClipboard();

	/** Puts the item at index of the clip collection on the system clipboard. */
	void copyOut(int index);

	void setNotifyEnabled(boolean flag);

	void clearClipboard();

	void setCanCopyOut(boolean canCopyOut);

	boolean canCopyOut();

	/** The item at index of the clip collection. */
	ClipItem getClipItem4(int index);

	void setClipInfo(String info);

	void setCopyType2(int type);

	int getCopyType2();

	/** Whether the content of the system clipboard was put there by this window. */
	boolean isOwner();
}
