/*
 * Turns SheetEventInfo notifications into WorkbookListener calls for one Workbook. handleEvent
 * resolves the event's book through workbook.books and picks a sheet, either the one at the
 * model's index or the active one. It wraps them in a WorkbookEvent and then dispatches on the
 * integer type to a single listener method. Cancellable types return the inverse of the listener's
 * cancel flag; the others return true. Nothing is dispatched while the owning Application has
 * events disabled.
 */
package vba.excel;

import app.sheet.event.SheetEventInfo;
import app.sheet.event.SheetEventListener;
import emo.interfaces.spreadsheet.SheetModel2;

import vba.excel.event.WorkbookEvent;
import vba.excel.event.WorkbookListener;
import vba.excel.event.WorksheetListener;

/**
 * 转换事件。
 */
class WorkbookEventHandler implements SheetEventListener
{
	/**
	 * The book this handler is registered for; it can differ from the book named in an incoming
	 * event, which is looked up separately.
	 */
	final Workbook workbook;

	/**
	 * Workbook监听器。
	 */
	private final WorkbookListener listener;

	/**
	 * 构造方法
	 * @param workbook Workbook书。
	 * @param listener Workbook监听器。
	 */
	WorkbookEventHandler(Workbook workbook, WorkbookListener listener)
	{
		this.workbook = workbook;
		this.listener = listener;
	}

	/**
	 * 事件委托。
	 * @param  info 事件对象。
	 * @return 是否不取消事件。
	 */
	@Override
	public boolean handleEvent(SheetEventInfo info)
	{
		// With events disabled the host proceeds and no listener method is called.
		if(!((Application) workbook.getApplication()).isEnableEvents()) return true;
		int type = info.getType();
		// The book referenced by the event; this is the one reported to the listener.
		Workbook eventWorkbook = workbook.books.getWorkbook(info.getBook());
		SheetModel2 model = info.getSheet();
		WorkbookEvent workbookEvent = null;
		// With a sheet model, the Worksheet at model.getIndex() is used; without one, the active
		// sheet stands in, so every event carries some sheet.
		if(model != null)
		{
			Worksheet sheet = (Worksheet) eventWorkbook.getWorksheets().item(model.getIndex());
			workbookEvent = new WorkbookEvent(eventWorkbook, sheet, type);
		}
		else
		{
			Worksheet sheet = eventWorkbook.getWorksheets().getActiveSheet();
			workbookEvent = new WorkbookEvent(eventWorkbook, sheet, type);
		}
		// Type 4 asks beforeClose; if the listener cancels, it is also detached from the owning
		// workbook through removeWorkbookListener.
		if (type == 4)					// 关闭
		{
			workbook.writeLog("Workbook::BEFORE_CLOSE(" + eventWorkbook.getName() + ")");
			workbookEvent.setType(4);
			listener.beforeClose(workbookEvent);
			boolean cancel = workbookEvent.isCancel();
			if(cancel)
			{
				workbook.removeWorkbookListener(listener);
			}
			// True lets the close continue; a cancel set by the listener yields false.
			return !cancel;
		}
		else if(type == 1)
        {
        	workbook.writeLog("Workbook::ACTIVATE(" + eventWorkbook.getName() + ")");
        	workbookEvent.setType(1);
        	// Notify-only types like this one reach the final return true whatever the listener
        	// sets.
        	listener.activate(workbookEvent);
        }
        else if (type == 512) 				// 保存
        {
        	workbook.writeLog("Workbook::AFTER_SAVE(" + eventWorkbook.getName() + ")");
        	workbookEvent.setType(512);
        	listener.afterSave(workbookEvent);
        	return !workbookEvent.isCancel();
        }
        else if (type == 4)			// 关闭
        {
        	workbook.writeLog("Workbook::BEFORE_CLOSE(" + eventWorkbook.getName() + ")");
        	workbookEvent.setType(4);
        	listener.beforeClose(workbookEvent);
        	return !workbookEvent.isCancel();
        }
        else if (type == 8) 			// 打印
        {
        	workbook.writeLog("Workbook::BEFORE_PRINT(" + eventWorkbook.getName() + ")");
        	workbookEvent.setType(8);
        	listener.beforePrint(workbookEvent);
        	return !workbookEvent.isCancel();
        }
        else if (type == 16) 			// 保存
        {
        	workbook.writeLog("Workbook::BEFORE_SAVE(" + eventWorkbook.getName() + ")");
        	workbookEvent.setType(16);
        	listener.beforeSave(workbookEvent);
        	return !workbookEvent.isCancel();
        }
        else if(type == 2)
        {
        	workbook.writeLog("Workbook::DEACTIVATE(" + eventWorkbook.getName() + ")");
        	workbookEvent.setType(2);
        	listener.deactivate(workbookEvent);
        }
        else if (type == 32) 				// 新Sheet
        {
        	workbook.writeLog("Workbook::NEW_SHEET(" + eventWorkbook.getName() + ")");
        	workbookEvent.setType(32);
			listener.newSheet(workbookEvent);
			// After the listener sees the new sheet, the same listener is added to every worksheet
			// of the owning workbook, indexed 1 to count. It must also implement
			// WorksheetListener, otherwise the cast throws ClassCastException.
			Worksheets worksheets = workbook.getWorksheets();
			if(worksheets != null)
			{
				int count = worksheets.getCount();
				for(int i = 1; i <= count; i++)
				{
					Worksheet worksheetTemp = (Worksheet) worksheets.item(i);
					worksheetTemp.addWorksheetListener((WorksheetListener) listener);
				}
				// If the owning book has no Worksheets collection, this return is skipped and the
				// final return true is reached instead.
				return true;
			}
        }
        else if (type == 256) 					// 打开
        {
        	workbook.writeLog("Workbook::OPEN(" + eventWorkbook.getName() + ")");
        	workbookEvent.setType(256);
        	listener.open(workbookEvent);
        }
        else if (type == 29) 				// 激活
        {
        	workbook.writeLog("Workbook::SHEET_ACTIVATE(" + eventWorkbook.getName() + ")");
        	workbookEvent.setType(29);
        	listener.sheetActivate(workbookEvent);
        }
        else if (type == 30) 		// 双击
        {
        	workbook.writeLog("Workbook::SHEET_BEFORE_DOUBLE_CLICK(" + eventWorkbook.getName() + ")");
        	workbookEvent.setType(30);
        	listener.sheetBeforeDoubleClick(workbookEvent);
        	// Double-click and right-click are the sheet-level types whose cancel flag goes back
        	// to the host.
        	return !workbookEvent.isCancel();
        }
        else if (type == 31) 		// 右键点击
        {
        	workbook.writeLog("Workbook::SHEET_BEFORE_RIGHT_CLICK(" + eventWorkbook.getName() + ")");
        	workbookEvent.setType(31);
        	listener.sheetBeforeRightClick(workbookEvent);
        	return !workbookEvent.isCancel();
        }
        else if (type == 38) 			// 计算
        {
        	workbook.writeLog("Workbook::SHEET_CALCULATE(" + eventWorkbook.getName() + ")");
        	workbookEvent.setType(38);
        	listener.sheetCalculate(workbookEvent);
        }
        else if (type == 33) 								// 内容改变
        {
        	workbook.writeLog("Workbook::SHEET_CHANGE(" + eventWorkbook.getName() + ")");
        	workbookEvent.setType(33);
        	listener.sheetChange(workbookEvent);
        }
        else if (type == 34) 								// 失去焦点
        {
        	workbook.writeLog("Workbook::SHEET_DEACTIVATE(" + eventWorkbook.getName() + ")");
        	workbookEvent.setType(34);
        	listener.sheetDeactivate(workbookEvent);
        }
        else if (type == 35) 								// 链接
        {
        	workbook.writeLog("Workbook::SHEET_FOLLOW_HYPER_LINK(" + eventWorkbook.getName() + ")");
        	workbookEvent.setType(35);
        	listener.sheetFollowHyperlink(workbookEvent);
        }
        else if (type == 36) 								// 选择区域改变
        {
        	workbook.writeLog("Workbook::SHEET_SELECTION_CHANGE(" + eventWorkbook.getName() + ")");
        	workbookEvent.setType(36);
        	listener.sheetSelectionChange(workbookEvent);
        }
        // Unknown types and notify-only types end here.
        return true;
	}
}
