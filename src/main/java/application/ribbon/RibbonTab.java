package application.ribbon;

import app.ui.commandbar.CommandBarControlInfo;

import application.IApplication;
import application.OfficeBaseImpl;

import core.ui.ribbon.TabModel;

import tools.ui.ribbon.NativeRibbonGroup;

/**
 * A tab of the ribbon and its groups.
 */
public class RibbonTab extends OfficeBaseImpl {

	private final TabModel mtab;

	public RibbonTab(IApplication application, Object parent, TabModel tab) {
		super(application, parent);
		this.mtab = tab;
	}

	/**
	 * @return the groups of the tab
	 */
	public RibbonGroups getGroups() {
		writeDebugLog("RibbonTab::getGroups");
		return new RibbonGroups(getApplication(), this, mtab.getGroups());
	}

	/**
	 * @return the first control with the name in one of the tab's groups, or null
	 */
	public RibbonControl findControl(String name) {
		writeDebugLog("RibbonTab::findControl(" + name + ")");
		NativeRibbonGroup[] groups = mtab.getGroups().getGroups();
		for (int i = 0; groups != null && i < groups.length; i++) {
			CommandBarControlInfo control = groups[i].findControl(name);
			if (control != null) {
				return new RibbonControl(getApplication(), this, control);
			}
		}
		return null;
	}

	public void setVisible(boolean visible) {
		writeDebugLog("RibbonTab::setVisible(" + visible + ")");
		mtab.setVisible(visible);
	}
}
