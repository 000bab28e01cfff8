package app.ui.command;

import app.api.frame.Menu;
import app.ui.commandbar.CommandBarControlInfo;
import app.ui.commandbar.ItemProvider;

/**
 * A menu bar or tool bar of the application as the command bars of the macro object model see
 * it: its owner, label, state and place, and the items below it (app.control.ButtonItem).
 */
public interface Entry {

	Menu getOwner();
	void setPropertyValue(int propertyId, Object value);
	void release();
	void setBitmask(int bitmask);
	void setRange(int low, int high);
	void setState(int state);
	char getMnemonic();
	String getLabel();
	int getType();
	/** The command id (the item code) of the bar or item. */
	int getCode();
	boolean isEnabled6();
	boolean isVisible();
	void refresh();
	void setEnabled(boolean enabled);
	void setIcon(int icon);
	void setVisible(boolean visible);
	int getStyle3();
	void setStyle(int style);
	void reset();
	void showPopup(int x, int y);
	boolean isDock();
	void setDock(boolean value);
	CommandBarControlInfo findItem(long id, int flag, Object array, boolean b, boolean c);
	ItemProvider getPeer();
}
