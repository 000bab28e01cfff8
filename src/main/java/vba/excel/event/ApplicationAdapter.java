/*
 * Empty implementations of ApplicationListener callbacks, so a subclass overrides only the events
 * it needs. It leaves out WorkbookAfterPrint and statusChanged, so it must be abstract and any
 * concrete subclass has to implement those two itself.
 */
package vba.excel.event;

public abstract class ApplicationAdapter implements ApplicationListener {

	/**
	 * Each body is empty, so an event the subclass does not override is received and ignored.
	 */
	public void WindowActivate(ApplicationEvent event) {
	}

	public void WindowDeactivate(ApplicationEvent event) {
	}

	public void WindowResize(ApplicationEvent event) {
	}

	public void WorkbookActivate(ApplicationEvent event) {
	}

	public void WorkbookAddinInstall(ApplicationEvent event) {
	}

	public void WorkbookAddinUninstall(ApplicationEvent event) {
	}

	public void WorkbookAfterXmlExport(ApplicationEvent event) {
	}

	public void WorkbookAfterXmlImport(ApplicationEvent event) {
	}

	public void WorkbookBeforeClose(ApplicationEvent event) {
	}

	public void WorkbookBeforePrint(ApplicationEvent event) {
	}

	public void WorkbookBeforeSave(ApplicationEvent event) {
	}

	public void WorkbookBeforeXmlExport(ApplicationEvent event) {
	}

	public void WorkbookBeforeXmlImport(ApplicationEvent event) {
	}

	public void WorkbookDeactivate(ApplicationEvent event) {
	}

	public void WorkbookNewSheet(ApplicationEvent event) {
	}

	public void WorkbookOpen(ApplicationEvent event) {
	}

	public void WorkbookPivotTableCloseConnection(ApplicationEvent event) {
	}

	public void WorkbookPivotTableOpenConnection(ApplicationEvent event) {
	}

	public void WorkbookSync(ApplicationEvent event) {
	}

	public void newWorkbook(ApplicationEvent event) {
	}

	public void sheetActivate(ApplicationEvent event) {
	}

	public void sheetBeforeDoubleClick(ApplicationEvent event) {
	}

	public void sheetBeforeRightClick(ApplicationEvent event) {
	}

	public void sheetCalculate(ApplicationEvent event) {
	}

	public void sheetChange(ApplicationEvent event) {
	}

	public void sheetDeactivate(ApplicationEvent event) {
	}

	public void sheetFollowHyperlink(ApplicationEvent event) {
	}

	public void sheetPivotTableUpdate(ApplicationEvent event) {
	}

	public void sheetSelectionChange(ApplicationEvent event) {
	}

	public void workbookClose(ApplicationEvent event) {
	}

	@Override
	public void WorkbookAfterSave(ApplicationEvent event) {
	}

}
