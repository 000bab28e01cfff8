/*
 * Builds a left-docked task pane for a Word, Excel or PowerPoint automation object and drives it
 * through the application's navigation panel. The constructor picks the application context from
 * the application's type. addPanel creates a panel holding a canvas on first use, registers it,
 * shows it and keeps the index the navigation panel returns. Public methods hand invoke the name
 * of a matching Impl method plus its parameter types, so those names and types must stay in step.
 */
package vba.office;

import emo.system.AppContext2;
import emo.system.DockedTaskPanel;
import emo.system.NavigationPanel;

import javax.swing.JPanel;


import vba.office.event.TaskPaneListener;
import vba.word.Application;

public class CustomTaskPane extends OfficeBaseImpl {
	private int index = -1;
	private String taskPanelName;
	private JPanel jPanel;
	private CustomTaskPane$VBACanvas canvas;
	/**
	 * Stays null when the application is none of the three types checked below.
	 */
	private AppContext2 mainControl;

	public CustomTaskPane(Object application, Object parentImpl, String taskPaneName) {
		super(application, parentImpl);
		if (application instanceof Application) {
			mainControl = ((Application) application).getMainControl();
		} else if (application instanceof vba.excel.Application) {
			mainControl = ((vba.excel.Application) application).getMainControl();
		}
		else if(application instanceof vba.powerpoint.Application){
            mainControl = ((vba.powerpoint.Application) application).getMainControl();
        }
		this.taskPanelName = taskPaneName;
	}

	public void addPanel() {
		NavigationPanel navigationPanel = mainControl.getTaskPaneManager();
		// A later call, once both exist, only re-shows the pane under the stored index, so it is
		// never registered twice.
		if (jPanel != null && canvas != null) {
			navigationPanel.showLeft(index, true);
			return;
		}
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(new java.awt.BorderLayout());
		}
		if (canvas == null) {
			canvas = new CustomTaskPane$VBACanvas(this);
			canvas.setBackground(new java.awt.Color(245, 245, 245));
		}
		
		jPanel.add(canvas, java.awt.BorderLayout.CENTER);		
		
		// registerItem with true registers the pane and returns its index, which setVisible,
		// getVisible and delete rely on; until then index is -1.
		index = navigationPanel.registerItem(new Object[] { jPanel, taskPanelName }, true);
		navigationPanel.showLeft(index, true);
	}

	public void addTaskPaneListener(TaskPaneListener listener) {
		invoke(this, "addTaskPaneListenerImpl", new Class[] { TaskPaneListener.class }, new Object[] { listener });
	}

	public void addTaskPaneListenerImpl(TaskPaneListener listener) {
		writeLog("CustomTaskPane::addTaskPaneListener(" + listener + ")");
	}

	public void removeTaskPaneListener(TaskPaneListener listener) {
		invoke(this, "removeTaskPaneListenerImpl", new Class[] { TaskPaneListener.class }, new Object[] { listener });
	}

	public void removeTaskPaneListenerImpl(TaskPaneListener listener) {
		writeLog("CustomTaskPane::removeTaskPaneListener(" + listener + ")");
	}

	public Object getContentControl() {
		return null;
	}

	public void delete() {
		invoke(this, "deleteImpl", null, null);
	}

	public void deleteImpl() {
		writeLog("CustomTaskPane::delete");
		
		// Only a zero result from the false call removes the custom pane from the command bars and
		// nulls the panel and canvas, so the next addPanel builds and registers fresh ones. Any
		// other result keeps both, and addPanel would then just re-show the old index.
		if (mainControl.getTaskPaneManager().registerItem(new Object[] { jPanel, taskPanelName }, false) == 0) {
			((AbstractApplication) getApplication()).getCommandBars().removeCustomPane(taskPanelName);
			jPanel = null;
			canvas = null;
		}
	}

	public void setDockPosition(int dockPosition) {
	}

	public int getDockPosition() {
		return 0;
	}

	public void setDockPositionRestrict(int dockPositionRestrict) {
	}

	public int getDockPositionRestrict() {
		return 0;
	}

	public void setHeight(int height) {
	}

	public int getHeight() {
		return 0;
	}

	public String getTitle() {
		return taskPanelName;
	}

	public void setVisible(boolean value) {
		// The value is boxed into the Object array while the Class array names the primitive
		// boolean type.
		invoke(this, "setVisibleImpl", new Class[] { boolean.class }, new Object[] { value });
	}

	public void setVisibleImpl(boolean value) {
		writeLog("CustomTaskPane::setVisible(" + value + ")");
		
		// Nothing happens while embedContainer is set. Comparing against getVisible first skips
		// showLeft when the state already matches, so setVisible(true) on a pane already on show
		// does nothing.
		if(mainControl.embedContainer == null){
			if(this.getVisible() && !value){
				mainControl.getTaskPaneManager().showLeft(index, value);
			}
			else if(!this.getVisible() && value){
				mainControl.getTaskPaneManager().showLeft(index, true);	
			}
		}
	}

	public boolean getVisible() {
		// The Object from invoke is cast to Boolean and unboxed.
		return (Boolean) invoke(this, "getVisibleImpl", null, null);
	}

	public boolean getVisibleImpl() {
		writeLog("CustomTaskPane::getVisible");
		// The pane counts as visible only when flag 63 (a page shows in the left task pane) is set
		// and the left page on show is this pane's index.
		if(mainControl.embedContainer == null && mainControl.flagSet.isSet(64* 1 - 1 )){
			Object page = mainControl.getTaskPaneManager().activeItem;
			// Any active item that is not a DockedTaskPanel counts as not visible.
			if (page instanceof DockedTaskPanel && ((DockedTaskPanel) page).selectedIndex == index) {
				return true;
			} else {
				return false;
			}
		}else{
			return false;
		}
	}

	public void setWidth(int width) {
	}

	public int getWidth() {
		return 0;
	}

	public Object getWindow() {
		return null;
	}

	public long getHWND() {
		// canvas is null before addPanel and after a deleteImpl that got zero.
		return emo.enative.ENativeMethods.getComponentHwnd(canvas);
	}
}
