package application.ribbon;

import app.ui.commandbar.CommandBarControlInfo;

import application.IApplication;
import application.OfficeBaseImpl;

import javax.swing.Action;

/**
 * A control of the ribbon (a button, a box or a menu).
 */
public class RibbonControl extends OfficeBaseImpl {

	private final CommandBarControlInfo mcontrol;

	public RibbonControl(IApplication application, Object parent, CommandBarControlInfo control) {
		super(application, parent);
		this.mcontrol = control;
	}

	/**
	 * Registers the action under the command id and makes the control run it.
	 */
	public void setAction(int id, Action action) {
		writeDebugLog("RibbonControl::setAction(" + id + "," + action + ")");
		mcontrol.registerResource(1, id, action);
		mcontrol.setActionId(id);
	}

	public void setEnabled(boolean enabled) {
		writeDebugLog("RibbonControl::setEnabled(" + enabled + ")");
		mcontrol.setEnabled(enabled);
	}

	/**
	 * Sets the size of the control: 1 large, 0 small.
	 */
	public void setSize(int size) {
		writeDebugLog("RibbonControl::setSize(" + size + ")");
		mcontrol.setSize(size);
	}

	/**
	 * Shows the program's icon with the id on the control.
	 */
	public void setIcon(int iconId) {
		writeDebugLog("RibbonControl::setIcon(" + iconId + ")");
		mcontrol.setIconId(iconId);
	}
}
