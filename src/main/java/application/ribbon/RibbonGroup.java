package application.ribbon;

import application.IApplication;
import application.OfficeBaseImpl;

import tools.ui.ribbon.NativeRibbonGroup;

/**
 * A group of controls on a ribbon tab.
 */
public class RibbonGroup extends OfficeBaseImpl {

	private final NativeRibbonGroup mgroup;

	public RibbonGroup(IApplication application, Object parent, NativeRibbonGroup group) {
		super(application, parent);
		this.mgroup = group;
	}

	/**
	 * @return the controls of the group
	 */
	public RibbonControls getControls() {
		writeDebugLog("RibbonGroup::getControls");
		return new RibbonControls(getApplication(), this, mgroup.getControls());
	}
}
