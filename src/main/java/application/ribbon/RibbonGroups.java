package application.ribbon;

import application.IApplication;
import application.OfficeBaseImpl;

import tools.ui.ribbon.NativeRibbonGroup;
import tools.ui.ribbon.NativeRibbonGroups;

/**
 * The groups of a ribbon tab.
 */
public class RibbonGroups extends OfficeBaseImpl {

	private final NativeRibbonGroups mgroups;

	public RibbonGroups(IApplication application, Object parent, NativeRibbonGroups groups) {
		super(application, parent);
		this.mgroups = groups;
	}

	/**
	 * Adds a group with the id after the last one.
	 * 
	 * @return the new group, or null when the tab can't take one
	 */
	public RibbonGroup appendGroup(int id) {
		writeDebugLog("RibbonGroups::appendGroup(" + id + ")");
		NativeRibbonGroup group = mgroups.addGroup(-1, id, null, true);
		return group == null ? null : new RibbonGroup(getApplication(), getParent(), group);
	}
}
