/*
 * Wraps a NavigationPanel and forwards each task-panel request to it after writing a debug log
 * entry. Adding and removing panels both go through registerItem and differ only in its boolean
 * flag. redefinePanel accepts a component, a Class, or a class name. The icon setters scale the
 * icon for DPI and then refresh the switch bar so the new icon appears.
 */
package application;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;

import emo.system.NavigationPanel;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class TaskPanelManager extends OfficeBaseImpl {

	private NavigationPanel mtpManager;

	public TaskPanelManager(IApplication app, NavigationPanel taskpane) {
		super(app, app);
		mtpManager = taskpane;
	}

	public boolean setTaskPanelVisible(int panelID, boolean visible) {
		writeDebugLog("TaskPanelManager::setTaskPanelVisible(" + panelID + "," + visible + ")");
		return mtpManager.showLeft(panelID, visible);
	}

	public int getSelectedPanelID() {
		writeDebugLog("TaskPanelManager::getSelectedPanelID");
		return mtpManager.getSelectedPanelId();
	}

	public boolean isTaskPanelVisible(int panelID) {
		writeDebugLog("TaskPanelManager::isTaskPanelVisible(" + panelID + ")");
		// Reports visibility by whether the navigation panel holds this ID, not by a separate
		// shown flag.
		return mtpManager.hasPanel(panelID);
	}

	public void setTaskPanelEnabled(int panelID, boolean enabled) {

		writeDebugLog("TaskPanelManager::setTaskPanelEnabled(" + panelID + "," + enabled + ")");
		mtpManager.setPageEnabled(panelID, enabled);
	}

	public void redefinePanel(int panelID, Object panel) throws ClassNotFoundException {
		writeDebugLog("TaskPanelManager::redefinePanel(" + panelID + "," + panel + ")");
		if (panel instanceof JComponent) {
			mtpManager.setPanelValue(panelID, panel);
		} else {
			// Any other kind of object leaves clazz null, so nothing changes. A String naming an
			// absent class makes loadClass throw ClassNotFoundException.
			Class clazz = null;
			if (panel instanceof Class) {
				clazz = (Class) panel;
			} else if (panel instanceof String) {
				String name = (String) panel;
				clazz = this.getClass().getClassLoader().loadClass(name);
			}

			if (clazz != null)
				mtpManager.setPanelValue(panelID, clazz);
		}
	}

	public int addTaskPanel(Object panel) {
		writeDebugLog("TaskPanelManager::addTaskPanel(" + panel + ")");
		// A null panel returns -1 without reaching the navigation panel.
		if (panel == null) {
			return -1;
		}
		// Passing true registers the panel; removeTaskPanel makes the same call with false.
		return mtpManager.registerItem(panel, true);
	}

	public int removeTaskPanel(Object panel) {
		writeDebugLog("TaskPanelManager::removeTaskPanel(" + panel + ")");
		if (panel == null) {
			return -1;
		}
		return mtpManager.registerItem(panel, false);
	}

	public Object getTaskPanel(int id) {
		writeDebugLog("TaskPanelManager::getTaskPanel(" + id + ")");
		return mtpManager.getTaskPanel(id);
	}

	/**
	 * 修改任务窗格图标
	 * 
	 * @param id:要修改的图标ID 
	 * @param icon:图标
	 */
	public void setTaskpanelIcon(int id, Icon icon) {
		writeDebugLog("TaskPanelManager::setTaskpanelIcon(" + id + "," + icon + ")");
		// A null icon is ignored, and the switch bar is not refreshed.
		if (icon != null) {

			icon = EBeanUtilities.DPIAdjust(icon, UIConstants.DPIZoom);
			mtpManager.putIcon(id, icon);
			mtpManager.refreshSwitchBar();
		}

	}

	/**
	 * 修改任务窗格图标
	 * 
	 * @param id:要修改的图标ID 
	 * @param url:图标路径
	 */
	public void setTaskpanelIcon(int id, URL url) {
		writeDebugLog("TaskPanelManager::setTaskpanelIcon(" + id + "," + url + ")");
		if (url != null) {
			Icon icon = null;
			// The extension check ignores case, so "ICON.SVG" also takes the SVG path. getPath
			// excludes any query string.
			if (url.getPath().toLowerCase().endsWith(".svg")) {
				icon = ImageLoader.loadScaledIconFromSource(url, getApplication().getActiveProductType());

			} else {
				Icon tmpIcon = new ImageIcon(url);
				icon = EBeanUtilities.DPIAdjust(tmpIcon, UIConstants.DPIZoom);
			}
			// If loading yields null, the existing icon and switch bar stay unchanged.
			if (icon != null) {
				mtpManager.putIcon(id, icon);
				mtpManager.refreshSwitchBar();
			}
		}
	}

	public void refreshTPSwitchBar() {
		writeDebugLog("TaskPanelManager::refreshTPSwitchBar");
		mtpManager.refreshSwitchBar();
	}
}
