package application;

import app.api.frame.ItemManager;
import app.ui.command.Entry;

import application.commandbars.CommandBar;

/**
 * The command bars of the application: the menu bar and the tool bars, each wrapped in a
 * <code>CommandBar</code> over the bar of the program's own bar manager.
 */
public class CommandBars extends OfficeBaseImpl {

	/** The bar manager of the program; every bar comes from it. */
	private final ItemManager mbars;

	public CommandBars(IApplication application, ItemManager mbars) {
		super(application, application);
		this.mbars = mbars;
	}

	/**
	 * @return the bar manager of the program that these command bars wrap
	 */
	public ItemManager getMCommandBars() {
		return mbars;
	}

	/**
	 * Returns the bar with the name.
	 * 
	 * @param name
	 *            the name of the bar, such as "view" or "cell"
	 * @return the bar, or null when there is none of that name
	 */
	public CommandBar getCommandBar(String name) {
		writeDebugLog("CommandBars::getCommandBar(" + name + ")");
		if (name == null) {
			return null;
		}
		return wrap(mbars.findItem(name));
	}

	/**
	 * Adds a new tool bar with the name; when one of that name stands already, that one is
	 * returned.
	 * 
	 * @param name
	 *            the name of the new tool bar
	 * @return the tool bar
	 */
	public CommandBar addToolBar(String name) {
		writeDebugLog("CommandBars::addToolBar(" + name + ")");
		Entry bar = mbars.findItem(name);
		if (bar == null) {
			bar = mbars.createItemByName(name);
		}
		return wrap(bar);
	}

	/**
	 * Returns the bar of the type (1 the tool bars, the menu bar being tool bar 0) with the id.
	 * 
	 * @return the bar, or null when there is none such
	 */
	public CommandBar getCommandBarByID(int type, int id) {
		writeDebugLog("CommandBars::getCommandBarByID(" + type + "," + id + ")");
		Entry[] bars = mbars.listItems(false);
		for (int i = 0; bars != null && i < bars.length; i++) {
			if (bars[i].getType() == type && bars[i].getCode() == id) {
				return wrap(bars[i]);
			}
		}
		return null;
	}

	/**
	 * Returns the bar that shows the tool bar with the id.
	 * 
	 * @return the bar, or null when there is none such
	 */
	public CommandBar getCommandBarForToolBar(int toolbarID) {
		writeDebugLog("CommandBars::getCommandBarForToolBar(" + toolbarID + ")");
		return wrap(mbars.findItemById(toolbarID));
	}

	private CommandBar wrap(Entry bar) {
		return bar == null ? null : new CommandBar(getApplication(), this, bar);
	}
}
