package application.ribbon;

import app.ui.commandbar.CommandBarControlInfo;

import application.IApplication;
import application.OfficeBaseImpl;

import tools.ui.commandbar.NativeFileMenu;

/**
 * The file menu of the ribbon.
 */
public class RibbonFileMenu extends OfficeBaseImpl {

	private final NativeFileMenu mmenu;

	public RibbonFileMenu(IApplication application, Object parent, NativeFileMenu menu) {
		super(application, parent);
		this.mmenu = menu;
	}

	/**
	 * @return the control of the menu with the command id, or null when there is none such
	 */
	public RibbonControl findControl(int id) {
		writeDebugLog("RibbonFileMenu::findControl(" + id + ")");
		CommandBarControlInfo control = mmenu.findControl(id);
		return control == null ? null : new RibbonControl(getApplication(), this, control);
	}
}
