/*
 * Declares the callbacks for one workbook's events, each receiving a WorkbookEvent, and an
 * implementer must define all 29. Workbook.addWorkbookListener pairs each new listener with a
 * WorkbookEventHandler registered on the model and skips a listener already added.
 * Workbook.removeWorkbookListener unregisters that handler again.
 */
package vba.excel.event;

import java.util.EventListener;

/**
 * Listener of one workbook's events: its own (open, activate, save, print, close, ...) and those
 * of its sheets and windows.
 */
public interface WorkbookListener extends EventListener {
	public void activate(WorkbookEvent event);

	public void addinInstall(WorkbookEvent event);

	public void addinUninstall(WorkbookEvent event);

	public void afterXmlExport(WorkbookEvent event);

	public void afterXmlImport(WorkbookEvent event);

	public void beforeClose(WorkbookEvent event);

	public void beforePrint(WorkbookEvent event);

	public void beforeSave(WorkbookEvent event);

	public void afterSave(WorkbookEvent event);

	public void beforeXmlExport(WorkbookEvent event);

	public void beforeXmlImport(WorkbookEvent event);

	public void deactivate(WorkbookEvent event);

	public void newSheet(WorkbookEvent event);

	public void open(WorkbookEvent event);

	public void pivotTableCloseConnection(WorkbookEvent event);

	public void pivotTableOpenConnection(WorkbookEvent event);

	/**
	 * The nine sheet-prefixed callbacks correspond by name to the nine methods of
	 * WorksheetListener.
	 */
	public void sheetActivate(WorkbookEvent event);

	public void sheetBeforeDoubleClick(WorkbookEvent event);

	public void sheetBeforeRightClick(WorkbookEvent event);

	public void sheetCalculate(WorkbookEvent event);

	public void sheetChange(WorkbookEvent event);

	public void sheetDeactivate(WorkbookEvent event);

	public void sheetFollowHyperlink(WorkbookEvent event);

	public void sheetPivotTableUpdate(WorkbookEvent event);

	public void sheetSelectionChange(WorkbookEvent event);

	public void sync(WorkbookEvent event);

	/**
	 * The window callbacks also take a WorkbookEvent, since this interface declares no separate
	 * window event type.
	 */
	public void windowActivate(WorkbookEvent event);

	public void windowDeactivate(WorkbookEvent event);

	public void windowResize(WorkbookEvent event);

}
