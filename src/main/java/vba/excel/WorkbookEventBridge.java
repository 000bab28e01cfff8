/*
 * Relays AWT focus and resize events and sheet selection changes for one Workbook to its
 * WorkbookListener as WorkbookEvents. Focus gain and loss map to window activate and deactivate,
 * and resize maps to window resize. Each of these events carries the AWT event id as its type.
 */
package vba.excel;

import java.awt.event.ComponentEvent;

import vba.excel.event.MainAdapter;
import vba.excel.event.WorkbookEvent;
import vba.excel.event.WorkbookListener;
import vba.excel.event.WorksheetEvent;

/**
 * 事件接口桥
 */
class WorkbookEventBridge extends MainAdapter
{
	final Workbook workbook;
	
	/**
	 * Workbook监听器
	 */
	private final WorkbookListener listener;

	/**
	 * 构造方法
	 * @param workbook Workbook书
	 * @param type 传给MainAdapter的类型参数。
	 * @param listener Workbook监听器。
	 */
	WorkbookEventBridge(Workbook workbook, int type, WorkbookListener listener)
	{
		super(type);
		this.workbook = workbook;
		this.listener = listener;
	}

	/**
	 * 获得焦点，相当于onActive事件。
	 * @param e FocusEvent事件。
	 */
	@Override
	public void focusGained(java.awt.event.FocusEvent e)
	{
		workbook.writeLog("Workbook::windowActivated(" + e + ")");
		// The AWT id is passed as the event type, so listeners see the focus or resize id rather
		// than a workbook event code.
		WorkbookEvent event = new WorkbookEvent(workbook, e.getID());
		listener.windowActivate(event);
	}

	/**
	 * 失去焦点，相当于onDeactive事件。
	 * @param e FocusEvent事件。
	 */
	@Override
	public void focusLost(java.awt.event.FocusEvent e)
	{
		workbook.writeLog("Workbook::windowDeactivated(" + e + ")");
		WorkbookEvent event = new WorkbookEvent(workbook, e.getID());
		listener.windowDeactivate(event);
	}

	/**
	 * 改变窗口大小。
	 * @param e ComponentEvent事件。
	 */
	@Override
	public void componentResized(ComponentEvent e)
	{
		workbook.writeLog("Workbook::componentResized(" + e + ")");
		WorkbookEvent event = new WorkbookEvent(workbook, e.getID());
		listener.windowResize(event);
	}

	/**
	 * 选择事件
	 * @param evt 事件对象
	 */
	@Override
	public void selectionChange(WorksheetEvent evt)
	{
		workbook.writeLog("Workbook::selectionChange(" + evt + ")");
		// This local hides the field: the book comes from the event, and its active sheet is
		// reported with type 36; evt's own sheet and range are not used.
		Workbook workbook = evt.getWorkbook();
		WorkbookEvent appEvent = new WorkbookEvent(workbook, workbook.getSheets().getActiveSheet(), 36);
		listener.sheetSelectionChange(appEvent);
	}
}
