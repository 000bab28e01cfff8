package app.api.frame;

import app.ui.command.Entry;
import app.ui.commandbar.CommandBarControlInfo;

/**
 * The items of the menu bar and tool bars as the command bars of the macro object model see
 * them: made, found, listed and removed (app.control.MenuBarController).
 */
public interface ItemManager {

	Entry createKeyItem(int flag, char ch, String label);
	Entry createItemByName(String name);
	void removeItem(Entry item);
	void removeItemById(int code);
	Entry createItemWithId(int flag, int code);
	Entry[] findItems(int index, String str);
	int getItemCount();
	int[] getCustomIds();
	Entry findItem(String str);
	Entry createSpecialItem(int type);
	boolean isLocked();
	void setLocked(boolean locked);
	void applyItem(int code, int index, Object itemData);
	Entry[] listItems(boolean custom);
	Entry createItemEntry(String label, int type);
	CommandBarControlInfo getParent();
	boolean isRoot();
	Entry getItemAt(int index);
	void setVisibleFlag(boolean b);
	void toggleBars();
	boolean isAdaptiveMenus();
	void setAdaptiveMenus(boolean adaptive);
	Entry findItemById(int code);
}
