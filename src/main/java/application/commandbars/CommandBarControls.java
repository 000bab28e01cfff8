package application.commandbars;

import app.ui.commandbar.CommandBarControlInfo;
import app.ui.commandbar.ItemProvider;

import application.IApplication;
import application.OfficeBaseImpl;

/**
 * The controls of a command bar, over the items of the program's bar.
 */
public class CommandBarControls extends OfficeBaseImpl {

	private final ItemProvider mControls;

	public CommandBarControls(IApplication application, Object parent, ItemProvider controls) {
		super(application, parent);
		this.mControls = controls;
	}

	/**
	 * Adds a control of the type (1 a button, 2 an edit box) with the command id and caption,
	 * before the control numbered before (from 1; 0 for the end).
	 * 
	 * @return the new control, or null when the bar can't take one
	 */
	public CommandBarControl add(int type, int id, int before, String caption) {
		writeDebugLog("CommandBarControls::add(" + type + "," + id + "," + before + "," + caption + ")");
		int position = before > 0 ? (before - 1) | 0x10000000 : -1;
		return create(mControls.addControl(position, type, 0, caption, false), id);
	}

	/**
	 * Adds a control of the type with the command id and caption at the end of the bar.
	 * 
	 * @return the new control, or null when the bar can't take one
	 */
	public CommandBarControl append(int type, int id, String caption) {
		writeDebugLog("CommandBarControls::append(" + type + "," + id + "," + caption + ")");
		return create(mControls.addControl(-1, type, 0, caption, false), id);
	}

	/**
	 * @return the control of the bar with the id, or null when there is none such
	 */
	public CommandBarControl getControlByID(int id) {
		writeDebugLog("CommandBarControls::getControlByID(" + id + ")");
		CommandBarControlInfo info = mControls.findItem(id);
		return info == null ? null : new CommandBarControl(getApplication(), getParent(), info);
	}

	private CommandBarControl create(CommandBarControlInfo info, int id) {
		if (info == null) {
			return null;
		}
		if (id > 0) {
			info.setActionId(id);
		}
		return new CommandBarControl(getApplication(), getParent(), info);
	}
}
