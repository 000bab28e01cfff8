package app.control;

import app.api.frame.Menu;

import emo.ebeans.data.MenuItemData;

/**
 * A menu item of kind 13: a menu that holds one checked entry. Its definition is handed in with
 * it, so that the entry is read without looking the item up in its parent first.
 */
public class CheckItem extends MenuItem {

	public CheckItem(Menu owner, AbstractMenu parent, int flag, Object info, Object data) {
		super(owner, parent, flag, info);
		if (data instanceof MenuItemData)
			menuItemData = (MenuItemData) data;
	}
}
