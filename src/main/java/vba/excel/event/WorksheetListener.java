/*
 * Declares the nine callbacks for one worksheet's events, each receiving a WorksheetEvent; an
 * implementer must define all of them, and WorkbookListener repeats each one with a sheet prefix.
 */
package vba.excel.event;

import java.util.EventListener;

/**
 * Listener of one worksheet's events.
 */
public interface WorksheetListener extends EventListener {
	public void activate(WorksheetEvent event);

	public void beforeDoubleClick(WorksheetEvent event);

	public void beforeRightClick(WorksheetEvent event);

	public void calculate(WorksheetEvent event);

	public void change(WorksheetEvent event);

	public void deactivate(WorksheetEvent event);

	public void followHyperlink(WorksheetEvent event);

	public void pivotTableUpdate(WorksheetEvent event);

	public void selectionChange(WorksheetEvent event);

}
