/*
 * Gives an empty body to each WorksheetListener method declared here, so a subclass overrides only
 * the sheet callbacks it needs. The activation, click, calculation, change, hyperlink, pivot-table
 * and selection callbacks all receive a WorksheetEvent.
 */
package vba.excel.event;

/**
 * 工作表事件监听接口的适配器抽象类
 */
// 类：工作表事件监听接口适配器抽象类
public abstract class WorksheetAdapter implements WorksheetListener {

	@Override
	public void activate(WorksheetEvent evt) {}
	
	@Override
	public void beforeDoubleClick(WorksheetEvent evt) {}

	@Override
	public void beforeRightClick(WorksheetEvent evt) {}

	@Override
	public void calculate(WorksheetEvent evt) {}

	@Override
	public void change(WorksheetEvent evt) {}
	
	@Override
	public void deactivate(WorksheetEvent evt) {}

	@Override
	public void followHyperlink(WorksheetEvent evt) {}

	@Override
	public void pivotTableUpdate(WorksheetEvent evt) {}

	@Override
	public void selectionChange(WorksheetEvent evt) {}

}
