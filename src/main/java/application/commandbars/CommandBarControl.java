package application.commandbars;

import app.ui.commandbar.CommandBarControlInfo;

import application.IApplication;
import application.OfficeBaseImpl;

import javax.swing.Action;

/**
 * A control of a command bar (a button, a box or a menu), over the item of the program's bar.
 */
public class CommandBarControl extends OfficeBaseImpl {

	final CommandBarControlInfo mControl;

	public CommandBarControl(IApplication application, Object parent, CommandBarControlInfo control) {
		super(application, parent);
		this.mControl = control;
	}

	/**
	 * @return the item of the program's bar that this control wraps
	 */
	public CommandBarControlInfo getMCommandBarControl() {
		return mControl;
	}

	/**
	 * Makes the control run the command with the id.
	 */
	public void setAction(int id) {
		writeDebugLog("CommandBarControl::setAction(" + id + ")");
		mControl.setActionId(id);
	}

	/**
	 * Registers the action under the command id and makes the control run it.
	 */
	public void setAction(int id, Action action) {
		writeDebugLog("CommandBarControl::setAction(" + id + "," + action + ")");
		mControl.registerResource(1, id, action);
		mControl.setActionId(id);
	}

	/**
	 * Shows the picture in the file at the path on the control.
	 */
	public void setIcon(String path) {
		writeDebugLog("CommandBarControl::setIcon(" + path + ")");
		mControl.setIcon(path);
	}

	/**
	 * Shows the program's icon with the id on the control.
	 */
	public void setIcon(int iconId) {
		writeDebugLog("CommandBarControl::setIcon(" + iconId + ")");
		mControl.setIconId(iconId);
	}
}
