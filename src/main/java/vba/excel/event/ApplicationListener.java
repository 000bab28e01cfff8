/*
 * Callback contract for application-wide events, each taking an ApplicationEvent whose cancel flag
 * a handler can set. Method names mix lower and upper initial letters, and implementers must match
 * each spelling exactly; ApplicationAdapter supplies empty bodies for most, while ApiEvent
 * implements every one and forwards only a few to scripts.
 */
package vba.excel.event;

import java.util.EventListener;

public interface ApplicationListener extends EventListener {
	
	public void newWorkbook(ApplicationEvent event);
	
	public void sheetActivate(ApplicationEvent event);
	
	public void sheetBeforeDoubleClick(ApplicationEvent event);
	
	public void sheetBeforeRightClick(ApplicationEvent event);
	
	public void sheetCalculate(ApplicationEvent event);
	
	public void sheetChange(ApplicationEvent event);
	
	public void sheetDeactivate(ApplicationEvent event);
	
	public void sheetFollowHyperlink(ApplicationEvent event);
	
	public void sheetPivotTableUpdate(ApplicationEvent event);
	
	public void sheetSelectionChange(ApplicationEvent event);

	public void WindowActivate(ApplicationEvent event);
	
	public void WindowDeactivate(ApplicationEvent event);
	
	public void WindowResize(ApplicationEvent event);
	
	public void WorkbookActivate(ApplicationEvent event);
	
	public void WorkbookAddinInstall(ApplicationEvent event);
	
	public void WorkbookAddinUninstall(ApplicationEvent event);

	public void WorkbookAfterSave(ApplicationEvent event);
	
	public void WorkbookAfterXmlExport(ApplicationEvent event);
	
	public void WorkbookAfterXmlImport(ApplicationEvent event);
	
	public void WorkbookBeforeClose(ApplicationEvent event);
	
	public void WorkbookBeforePrint(ApplicationEvent event);
	
	
	public void WorkbookAfterPrint(ApplicationEvent event);
	
	
	public void WorkbookBeforeSave(ApplicationEvent event);
	
	
	public void WorkbookBeforeXmlExport(ApplicationEvent event);
	
	
	public void WorkbookBeforeXmlImport(ApplicationEvent event);
	
	
	public void WorkbookDeactivate(ApplicationEvent event);
	
	
	public void WorkbookNewSheet(ApplicationEvent event);
	
	
	public void WorkbookOpen(ApplicationEvent event);
	
	
	public void WorkbookPivotTableCloseConnection(ApplicationEvent event);
	
	
	public void WorkbookPivotTableOpenConnection(ApplicationEvent event);
	
	
	public void WorkbookSync(ApplicationEvent event);
	
	/**
	 * workbookClose starts lower case while WorkbookBeforeClose starts upper case; they are
	 * separate callbacks.
	 */
	public void workbookClose(ApplicationEvent event);
	
	/**
	 * 状态改变
	 */
	public void statusChanged(ApplicationEvent event);
	
}
