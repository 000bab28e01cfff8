/*
 * Describes a button menu's named items: whether each command is enabled or checked, and which
 * item is current or selected. It also covers how the menu is built, refreshed and edited, and how
 * it is linked to an application context.
 */
package app.ui.panel;

import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.system.AppContext2;

public interface ButtonMenuController {

	public String[] getItemNames();

	public boolean isCommandEnabled(String name);

	public boolean isCommandChecked(String name);

	public String getCurrentName();

	public String getItemName(int index);

	public void selectItem(int index);

	public String getSelectedName();

	public void buildMenu(int index, EButtonMenu buttonMenu,FileTabPanelListener list);

	public boolean isVisibleMenu();

	public void refreshMenu();

	public void addMenuItem(EMenuItem item);

	public void setMenuIndex(int index);

	public void removeItem(int value);

	public boolean isEmptyMenu();

	public AppContext2 getModel();

	public void setModel(AppContext2 appModel);
}
