package application.ribbon;

import application.IApplication;
import application.OfficeBaseImpl;

import tools.ui.ribbon.RibbonUIModel;

/**
 * The ribbon of the application window: its tabs and its file menu.
 */
public class RibbonView extends OfficeBaseImpl {

	private final RibbonUIModel mribbon;

	private RibbonTabs tabs;

	private RibbonFileMenu fileMenu;

	public RibbonView(IApplication application, Object parent, RibbonUIModel ribbon) {
		super(application, parent);
		this.mribbon = ribbon;
	}

	/**
	 * @return the tabs of the ribbon
	 */
	public RibbonTabs getTabs() {
		writeDebugLog("RibbonView::getTabs");
		if (tabs == null) {
			tabs = new RibbonTabs(getApplication(), this, mribbon.getTabs());
		}
		return tabs;
	}

	/**
	 * @return the file menu of the ribbon
	 */
	public RibbonFileMenu getFileMenu() {
		writeDebugLog("RibbonView::getFileMenu");
		if (fileMenu == null) {
			fileMenu = new RibbonFileMenu(getApplication(), this, mribbon.getFileMenu());
		}
		return fileMenu;
	}
}
