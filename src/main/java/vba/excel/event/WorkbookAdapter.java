/*
 * Defines a base class that gives each WorkbookListener method declared here an empty body, so a
 * listener subclass overrides only the workbook, sheet, window, XML, pivot-table or add-in
 * callbacks it cares about. Callers build a WorkbookEvent and pass it to whichever method matches
 * the event, and the overridden methods read it.
 */
package vba.excel.event;

/**
 * 工作簿事件监听接口适配器抽象类
 */
// 类：工作簿事件监听接口适配器抽象类
public abstract class WorkbookAdapter implements WorkbookListener {

	/**
	 * Every body here ignores evt and never calls setCancel on it, so a callback that a subclass
	 * leaves alone never changes the event's cancel flag, whether it is beforeClose, beforeSave,
	 * beforePrint or a sheet click.
	 */
	@Override
	public void activate(WorkbookEvent evt){}

	@Override
	public void addinInstall(WorkbookEvent evt) {}
	
	@Override
	public void addinUninstall(WorkbookEvent evt) {}

	@Override
	public void afterXmlExport(WorkbookEvent evt) {}

	@Override
	public void afterXmlImport(WorkbookEvent evt) {}

	@Override
	public void beforeClose(WorkbookEvent evt) {}

	@Override
	public void beforePrint(WorkbookEvent evt) {}

	@Override
	public void beforeSave(WorkbookEvent evt) {}
	
	@Override
	public void afterSave(WorkbookEvent evt) {}

	@Override
	public void beforeXmlExport(WorkbookEvent evt) {}

	@Override
	public void beforeXmlImport(WorkbookEvent evt) {}

	@Override
	public void deactivate(WorkbookEvent evt) {}

	@Override
	public void newSheet(WorkbookEvent evt) {}

	@Override
	public void open(WorkbookEvent evt) {}

	@Override
	public void pivotTableCloseConnection(WorkbookEvent evt) {}

	@Override
	public void pivotTableOpenConnection(WorkbookEvent evt) {}

	@Override
	public void sheetActivate(WorkbookEvent evt) {}

	@Override
	public void sheetBeforeDoubleClick(WorkbookEvent evt) {} 

	@Override
	public void sheetBeforeRightClick(WorkbookEvent evt) {} 

	@Override
	public void sheetCalculate(WorkbookEvent evt) {} 

	@Override
	public void sheetChange(WorkbookEvent evt) {} 

	@Override
	public void sheetDeactivate(WorkbookEvent evt) {} 

	@Override
	public void sheetFollowHyperlink(WorkbookEvent evt) {} 

	@Override
	public void sheetPivotTableUpdate(WorkbookEvent evt) {} 

	@Override
	public void sheetSelectionChange(WorkbookEvent evt) {} 

	@Override
	public void sync(WorkbookEvent evt) {} 

	@Override
	public void windowActivate(WorkbookEvent evt) {} 

	@Override
	public void windowDeactivate(WorkbookEvent evt) {} 

	@Override
	public void windowResize(WorkbookEvent evt) {} 
	
}
