/*
 * Receives actions for a file tab panel, updates its tab from a bound document, exposes its
 * component and tracks whether it is active.
 */
package app.ui.panel;

import emo.doors.Binder;

import javax.swing.JComponent;

public interface FileTabPanelListener extends java.awt.event.ActionListener {

	/**
	 * 定义当前属性为FILE_TAB_PANEL。
	 */
	final public static String FILE_TAB_PANEL_INSTANCE = "EDU_EBEANS_FILETABPANEL_INSTANCE";
	/**
	 * 定义当前属性为TASK_PANEL。
	 */
	final public static String TASK_PANEL_INSTANCE = "EDU_EBEANS_TASKPANEL_INSTANCE";

	/**
	 * 更新标签。
	 */
	public void updateTab(Binder document, int argInt);

	/**
	 * 获取组件。
	 */
	public JComponent getComponent();

	public void setActive(boolean active);

	public boolean isActive();
}
