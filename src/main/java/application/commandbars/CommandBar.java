package application.commandbars;

import app.ui.command.Entry;
import app.ui.commandbar.CommandBarControlInfo;
import app.ui.commandbar.ItemProvider;

import application.CommandBars;
import application.IApplication;
import application.OfficeBaseImpl;

import javax.swing.SwingUtilities;

/**
 * A menu bar or tool bar of the application, over the bar of the program's bar manager.
 */
public class CommandBar extends OfficeBaseImpl {

	private final Entry mbar;

	private CommandBarControls controls;

	public CommandBar(IApplication application, Object parent, Entry bar) {
		super(application, parent);
		this.mbar = bar;
	}

	/**
	 * @return the bar of the program that this command bar wraps
	 */
	public Entry getMCommandBar() {
		return mbar;
	}

	/**
	 * @return the controls of the bar
	 */
	public CommandBarControls getControls() {
		writeDebugLog("CommandBar::getControls");
		if (controls == null) {
			controls = new CommandBarControls(getApplication(), this, mbar.getPeer());
		}
		return controls;
	}

	/**
	 * Finds the control with the id on the bar or in one of its menus, depth first.
	 * 
	 * @return the control, or null when the bar holds none such
	 */
	public CommandBarControl findControl(int id) {
		writeDebugLog("CommandBar::findControl(" + id + ")");
		CommandBarControlInfo info = findControl(mbar.getPeer(), id);
		return info == null ? null : new CommandBarControl(getApplication(), this, info);
	}

	private static CommandBarControlInfo findControl(ItemProvider items, int id) {
		CommandBarControlInfo[] all = items == null ? null : items.getItems();
		for (int i = 0; all != null && i < all.length; i++) {
			if (all[i].getId() == id) {
				return all[i];
			}
			CommandBarControlInfo found = findControl(all[i].getChildren(), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public boolean isVisible() {
		writeDebugLog("CommandBar::isVisible");
		return mbar.isVisible();
	}

	/**
	 * Shows or hides the bar; off the event thread the change is queued onto it.
	 */
	public void setVisible(boolean visible) {
		writeDebugLog("CommandBar::setVisible(" + visible + ")");
		if (SwingUtilities.isEventDispatchThread()) {
			setVisible2(visible);
		} else {
			SwingUtilities.invokeLater(new SetVisibilityTask(this, visible));
		}
	}

	void setVisible2(boolean visible) {
		mbar.setVisible(visible);
	}

	/**
	 * Puts the item with the command id on the bar at the index; the high bits of the id carry
	 * the flags of the item (0x10000000 a tool bar item, 0x20000000 a hidden one).
	 */
	public void addItemByID(int id, int index) {
		writeDebugLog("CommandBar::addItemByID(" + id + "," + index + ")");
		mbar.getPeer().addItem(id, index, 0, null, false);
	}

	/**
	 * Takes the item with the command id off the bar.
	 */
	public void deleteItemByID(int id) {
		writeDebugLog("CommandBar::deleteItemByID(" + id + ")");
		CommandBarControlInfo item = mbar.getPeer().findItem(id);
		if (item != null) {
			item.removeItem();
		}
	}

	/**
	 * Takes the item with the command id off the bar when it is one that was added to the bars,
	 * not one that the program builds them with.
	 */
	public void deleteCustomItemByID(int id) {
		writeDebugLog("CommandBar::deleteCustomItemByID(" + id + ")");
		int[] custom = ((CommandBars) getParent()).getMCommandBars().getCustomIds();
		for (int i = 0; custom != null && i < custom.length; i++) {
			if (custom[i] == id) {
				deleteItemByID(id);
				return;
			}
		}
	}
}
