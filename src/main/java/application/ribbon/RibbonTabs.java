package application.ribbon;

import application.IApplication;
import application.OfficeBaseImpl;

import core.ui.ribbon.TabModel;
import core.ui.ribbon.TabsModel;

/**
 * The tabs of the ribbon.
 */
public class RibbonTabs extends OfficeBaseImpl {

	private final TabsModel mtabs;

	public RibbonTabs(IApplication application, Object parent, TabsModel tabs) {
		super(application, parent);
		this.mtabs = tabs;
	}

	/**
	 * @return the tab with the title, case ignored, or null when there is none such
	 */
	public RibbonTab getTab(String title) {
		writeDebugLog("RibbonTabs::getTab(" + title + ")");
		if (title == null) {
			return null;
		}
		TabModel[] all = mtabs.getTabs(true);
		for (int i = 0; all != null && i < all.length; i++) {
			if (title.equalsIgnoreCase(all[i].getText())) {
				return new RibbonTab(getApplication(), this, all[i]);
			}
		}
		return null;
	}

	/**
	 * Adds a tab with the id and title after the last one.
	 * 
	 * @return the new tab, or null when the ribbon can't take one
	 */
	public RibbonTab appendTab(int id, String title) {
		writeDebugLog("RibbonTabs::appendTab(" + id + "," + title + ")");
		TabModel tab = mtabs.addTab(-1, id, title, false);
		return tab == null ? null : new RibbonTab(getApplication(), this, tab);
	}
}
