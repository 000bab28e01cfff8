package emo.ebeans.data;

import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import java.awt.Component;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * The resources the menus are built from: the menu data, icons, texts and actions by id, the
 * custom items of plugins, and the selected state and properties of items.
 */
public interface IResource {
	Icon getIcon(int id);
	Object getMenuData(int id, int index);
	int getFlag();
	Object getInfo(int type, Object context, int start);
	Object getAppInfo(int type, Object data, int offset, int start, int length, Object extra);
	Action getAction(int keyCode);
	void process(EMenu menu, Object data, int type);
	Component getCustomItem(int keyNumber, Object resources, String name, Icon icon, Action action, int buttonType);
	Object getProperty(MenuItemData data, int kind, int id, int subId, int flags);
	void setProperty(EMenuItem menuItem, int kind, int id, int subId, int flags);
	Object getAccelerator(int id, int type);
	boolean getSelected(int id, int group, int state);
	int perform(Component component, int keyCode, int modifiers, int offset, int stage, int start, int end);
}
