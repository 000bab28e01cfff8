package application.ribbon;

import app.ui.commandbar.CommandBarControlInfo;
import app.ui.commandbar.ItemProvider;

import application.IApplication;
import application.OfficeBaseImpl;

/**
 * The controls of a ribbon group.
 */
public class RibbonControls extends OfficeBaseImpl {

	private final ItemProvider mcontrols;

	public RibbonControls(IApplication application, Object parent, ItemProvider controls) {
		super(application, parent);
		this.mcontrols = controls;
	}

	/**
	 * Adds a control at the end of the group.
	 * 
	 * @param type
	 *            the kind of control (1 a button)
	 * @param subType
	 *            its sub-kind
	 * @param caption
	 *            its caption
	 * @return the new control, or null when the group can't take one
	 */
	public RibbonControl appendControl(int type, int subType, String caption) {
		writeDebugLog("RibbonControls::appendControl(" + type + "," + subType + "," + caption + ")");
		CommandBarControlInfo control = mcontrols.addControl(-1, type, subType, caption, false);
		return control == null ? null : new RibbonControl(getApplication(), getParent(), control);
	}
}
