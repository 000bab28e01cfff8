/*
 * Adapts host document events and worksheet or workbook callbacks into calls on one
 * ApplicationListener, wrapping the affected workbook, sheet or range in an ApplicationEvent. Most
 * onEventNNN handlers look up the Workbook for the event's node through
 * application.getWorkbooks(), build the event and call the listener. The boolean handlers return
 * the inverse of the listener's cancel flag, so the host can veto the action. The WorksheetEvent
 * and WorkbookEvent handlers instead copy the cancel flag back into the incoming event. Handlers
 * that check a named event switch clear that name from application.runningEvents in a finally
 * block.
 */
package vba.excel;

import emo.system.ErrorLog;

import app.browser.event.DocEvent;
import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;

import vba.excel.event.ApplicationEvent;
import vba.excel.event.ApplicationListener;
import vba.excel.event.MainAdapter;
import vba.excel.event.WorkbookEvent;
import vba.excel.event.WorksheetEvent;
import vba.office.COMAPIUtil;

/**
 * 事件接口桥。
 */
class ApplicationEventBridge extends MainAdapter
{
	/**
	 * The owning Application, which supplies logging, the workbook collection, the event-enable
	 * switches and the mainListener that new or opened books are wired to.
	 */
	final Application application;
	
	/**
	 * Application监听器。
	 */
	private final ApplicationListener listener;
	
	/**
	 * 构造方法。
	 * @param application Application对象。
	 * @param type 传给MainAdapter的类型参数。
	 * @param listener Application监听器。
	 */
	ApplicationEventBridge(Application application, int type, ApplicationListener listener)
	{
		// The type value is only forwarded to MainAdapter; this class never reads it itself.
		super(type);
		this.application = application;
		this.listener = listener;
	}

	/**
	 * 表格打印之前事件。
	 * @param evt 事件对象。
	 * @return 是否不取消事件。
	 */
	@Override
	public boolean onEvent248(DocEvent evt)
	{
		application.writeLog("Application::beforePrintWorkbook(" + evt + ")");
		// When events are globally disabled the print goes ahead: true means "not cancelled", so
		// the listener is skipped without vetoing anything.
		if(!application.isEnableEvents()) return true;
		Workbook workbook = application.getWorkbooks().getWorkbook(evt.getNode()); 
		ApplicationEvent event = new ApplicationEvent(application, workbook);
		listener.WorkbookBeforePrint(event);
		// Inverted because the host reads true as "continue"; a listener that sets cancel makes
		// this return false.
		return !event.isCancel();
	}
	 
	/**
	 * 表格打印之后事件。
	 * @param evt 事件对象。
	 * @return 是否不取消事件。
	 */
	@Override
	public boolean onEvent252(DocEvent evt)
	{
		application.writeLog("Application::afterPrintWorkbook(" + evt + ")");
        if(!application.isEnableEvents()) return true;
		Workbook workbook = application.getWorkbooks().getWorkbook(evt.getNode()); 
        // Unlike before-print, this event is built with the extra argument 13; the result is still
        // derived from the listener's cancel flag.
        ApplicationEvent event = new ApplicationEvent(application, workbook, 13);
        listener.WorkbookAfterPrint(event);
        return !event.isCancel();
	}
	
	/**
	 * 表格保存之前事件。
	 * @param evt 事件对象。
	 * @return 是否不取消事件。
	 */
	@Override
	public boolean onEvent249(DocEvent	evt)
	{
		application.writeLog("Application::beforeSaveWorkbook(" + evt + ")");
		if(!application.isEnableEvents()) return true;
		Workbook workbook = application.getWorkbooks().getWorkbook(evt.getNode()); 
		ApplicationEvent event = new ApplicationEvent(application, workbook);
		listener.WorkbookBeforeSave(event);
		return !event.isCancel();//不取消
	}

	/**
	 * 窗口激活事件。
	 * @param evt 事件对象。
	 */
	@Override
	public void onEvent250(DocEvent evt)
	{
		application.writeLog("Application::workbookActivate(" + evt + ")");
		// The check is keyed by "windowActivated"; if it refuses, the method returns before the
		// try, so the finally that removes that key from runningEvents does not run.
		if(!application.isEnableEvents("windowActivated")) return;
		try
		{
			Workbook workbook = application.getWorkbooks().getWorkbook(evt.getNode()); 
			ApplicationEvent event = new ApplicationEvent(application, workbook);
			// Workbook activation is reported before window activation; the deactivate handler
			// below reports the pair in the opposite order.
			listener.WorkbookActivate(event);
			listener.WindowActivate(event);
		}
		catch(Exception e)
		{
			// Listener failures are logged and swallowed, so the host's activation carries on.
			ErrorLog.log(e);
		}
		finally
		{
			// Runs on both normal and exceptional exit, so a failing listener cannot leave
			// "windowActivated" behind in runningEvents.
			application.runningEvents.remove("windowActivated");
		}
	}

	/**
	 * 窗口非激活事件。
	 * @param evt 事件对象。
	 */
	@Override
	public void onEvent251(DocEvent evt)
	{
		application.writeLog("Application::workbookDeactivate(" + evt + ")");
		// There is no isEnableEvents check here, so deactivation reaches the listener even when
		// events are disabled.
		Workbook workbook = application.getWorkbooks().getWorkbook(evt.getNode()); 
		ApplicationEvent event = new ApplicationEvent(application, workbook);
		listener.WindowDeactivate(event);
		listener.WorkbookDeactivate(event);
	}

	/**
	 * 打开表格。
	 * @param evt 事件对象。
	 */
	@Override
	public void onEvent245(DocEvent evt)
	{
		application.writeLog("Application::afterOpenBinder(" + evt + ")");
		Workbook workbook = application.getWorkbooks().getWorkbook(evt.getNode());
		ApplicationEvent event = new ApplicationEvent(application, workbook);
		listener.WorkbookOpen(event);
		// After the listener has seen the open, the application's mainListener is registered on
		// the workbook as well.
		application.addBookListener(workbook, application.mainListener);
	}

	/**
	 * 关闭表格之前事件。
	 * @param evt 事件对象。
	 * @return 是否不取消事件。
     */
	@Override
	public boolean onEvent246(DocEvent evt)
	{
		application.writeLog("Application::beforeCloseBinder(" + evt + ")");
        // A disabled global switch lets the close proceed (true), while a refused
        // "beforeCloseBinder" check vetoes it outright; that check returns before the try, so its
        // key is not removed.
        if(!application.isEnableEvents()) return true;
        if(!application.isEnableEvents("beforeCloseBinder")) return false;
		try{
			Workbook workbook = application.getWorkbooks().getWorkbook(evt.getNode());
			ApplicationEvent event = new ApplicationEvent(application, workbook);
			listener.WorkbookBeforeClose(event);
            return !event.isCancel();
		}catch(Exception e){
			ErrorLog.log(e);
			// A failing listener does not block the close: the exception is logged and true is
			// returned.
			return true;
		}finally{
			// Runs on every path out of the try, including the return of the cancel result.
			application.runningEvents.remove("beforeCloseBinder");
		}
	}

	/**
	 * 退出之前事件。
	 * @param evt 事件对象。
	 * @return 总是{@code true}。
	 */
	@Override
	public boolean onEvent241(DocEvent evt)
	{
		application.writeLog("Application::beforeExit(" + evt + ")");
		// Exit is never vetoed from here; the event is only logged.
		return true;
	}

	/**
	 * 关闭表格事件，不做处理。
	 * @param evt 事件对象。
	 */
	public void closeBinder(DocEvent evt)
	{

	}
	
	/**
	 * 状态改变事件。
	 * @param evt 事件对象。
	 * @return 总是{@code true}。
	 */
	@Override
	public boolean onEvent3845(DocEvent evt)
	{
		// Only logged; the host always continues.
		application.writeLog("Application::wordStatusChange(" + evt + ")");
		return true;
	}
	 
	/**
	 * 状态改变事件。
	 * @param evt 事件对象。
	 * @return 是否不取消事件。
	 */
	@Override
	public boolean onEvent3846(DocEvent evt)
	{
		application.writeLog("Application::statusChanged(" + evt + ")");
		application.writeLog("Application::statusChanged()::id=" + evt.getID());
		// Fetched up front because the mouse and frame branches only forward the event when a
		// sheet is active; with no active sheet they fall through to the final return true.
		Worksheet sheet = (Worksheet) application.getActiveSheet();
		// Dispatches on the event id; unmatched ids, and matched branches that do not return, end
		// at the final return true.
		if (evt.getID() == 3863)
		{ // 创建一个新的Workbook

			application.writeLog("Application::CREATE_NEW_WORKBOOK_FOR_MS(" + evt + ")");
			 
			Workbook workbook = application.getWorkbooks().getWorkbook(evt.getNode());
			ApplicationEvent event = new ApplicationEvent(application, workbook);
			listener.newWorkbook(event);
			// Same wiring as for an opened book, so a newly created workbook also gets
			// mainListener.
			application.addBookListener(workbook, application.mainListener);
			return true;
		}
		else if (evt.getID() == 3864)
		{
            if(sheet != null)
            {
                // The left-button branches take the position carried by the event, while the
                // right-button and move branches read the current pointer position from MouseInfo
                // instead.
                java.awt.Point point = evt.getLocation();
    			application.writeLog("Application::statusChanged()::MOUSE_LBUTTONDOWN::point=" + point);
    			application.writeLog("Application::statusChanged()::MOUSE_LBUTTONDOWN::start");
    			// Forwards code 513 and the point to COMAPIUtil.dispatchJavaEvent; a result of 1
    			// makes this method return false, and any other result lets the host continue. The
    			// branches below follow the same result rule.
    			int result = COMAPIUtil.dispatchJavaEvent(application, 513, point.x, point.y);
    			application.writeLog("Application::statusChanged()::MOUSE_LBUTTONDOWN::result=" + result);
    			return (result != 1);
            }
		}
		else if (evt.getID() == 3872)
		{
            if(sheet != null)
            {
                // These are screen coordinates of the pointer at the moment of handling, not a
                // position stored in the event.
                java.awt.Point point = java.awt.MouseInfo.getPointerInfo().getLocation();
    			application.writeLog("Application::statusChanged()::MOUSE_RBUTTONDOWN::point=" + point);
    			application.writeLog("Application::statusChanged()::MOUSE_RBUTTONDOWN::start");
            	int result = COMAPIUtil.dispatchJavaEvent(application, 516, point.x, point.y);
            	application.writeLog("Application::statusChanged()::MOUSE_RBUTTONDOWN::result=" + result);
    			return (result != 1);
            }
		}
		else if (evt.getID() == 3865)
		{
            if(sheet != null)
            {
                java.awt.Point point = evt.getLocation();
    			application.writeLog("Application::statusChanged()::MOUSE_LBUTTONUP::point=" + point);
    			application.writeLog("Application::statusChanged()::MOUSE_LBUTTONUP::start");
                int result = COMAPIUtil.dispatchJavaEvent(application, 514, point.x, point.y);
    			application.writeLog("Application::statusChanged()::MOUSE_LBUTTONUP::result=" + result);
    			return (result != 1);
            }
		}
		else if (evt.getID() == 3873)
		{
            if(sheet != null)
            {
                java.awt.Point point = java.awt.MouseInfo.getPointerInfo().getLocation();
    			application.writeLog("Application::statusChanged()::MOUSE_RBUTTONUP::point=" + point);
    			application.writeLog("Application::statusChanged()::MOUSE_RBUTTONUP::start");
                int result = COMAPIUtil.dispatchJavaEvent(application, 517, point.x, point.y);
    			application.writeLog("Application::statusChanged()::MOUSE_RBUTTONUP::result=" + result);
    			return (result != 1);
            }
		}
		else if (evt.getID() == 3874)
		{
            if(sheet != null)
            {
                java.awt.Point point = java.awt.MouseInfo.getPointerInfo().getLocation();
    			application.writeLog("Application::statusChanged()::MOUSE_MOVE::point=" + point);
    			application.writeLog("Application::statusChanged()::MOUSE_MOVE::start");
                int result = COMAPIUtil.dispatchJavaEvent(application, 512, point.x, point.y);
    			application.writeLog("Application::statusChanged()::MOUSE_MOVE::result=" + result);
    			return (result != 1);
            }
		}
		else if (evt.getID() == 3875)
		{
            if(sheet != null)
            {
                // The title is only logged; the dispatch itself uses code 9216 with a zero point.
                String bookName = evt.getNode().getTitle();
                application.writeLog("Application::statusChanged()::STATE_FRAME_SELECTED::bookName=" + bookName);
    			application.writeLog("Application::statusChanged()::STATE_FRAME_SELECTED::start");
                int result = COMAPIUtil.dispatchJavaEvent(application, 9216, 0, 0);
    			application.writeLog("Application::statusChanged()::STATE_FRAME_SELECTED::result=" + result);
    			return (result != 1);
            }
		}
		else if (evt.getID() == 3879)
		{
			application.writeLog("Application::AFTER_CLOSE_BINDER(" + evt + ")");
			// Built from the node itself rather than from a Workbook looked up in the collection;
			// the listener is told of the close and the host always continues.
			ApplicationEvent event = new ApplicationEvent(application, evt.getNode());
			listener.workbookClose(event);
			return true;
		}
		else if (evt.getID() == 3888)
		{
			// Logged whether or not a sheet is active, but the listener is only called when one
			// is.
			application.writeLog("Application::statusChanged()::bookName=" + evt.getNode().getTitle());
            if(sheet != null)
            {
    			Workbook workbook = application.getWorkbooks().getWorkbook(evt.getNode());
                ApplicationEvent event = new ApplicationEvent(application, workbook, 3888);
                listener.statusChanged(event);
            }
		}
		// This is the default for unmatched ids and for branches skipped because no sheet was
		// active.
		return true;
	}

	/**
	 * 将鼠标位置转换为相对于主窗口的位置。
	 */
	private java.awt.Point adjustMousePoint2(java.awt.Point point)
	{
		// Changes the passed Point in place and returns that same object, so the caller's point is
		// altered too. Without a main frame the point comes back untouched.
		Frame mainFrame = application.mainControl.getMainFrame();
		if(mainFrame == null)
		{
			return point;
		}
		boolean onMax = application.mainControl.getView().isOnMax();
		int max = mainFrame.getExtendedState();
		// When maximized in both directions, only y moves, by 23, and only for a decorated frame.
		if(max == Frame.MAXIMIZED_BOTH)
		{
			if(!application.mainControl.undecorated)
			{
				point.y -= 23;
			}
			return point;
		}
		// In the normal state, a decorated frame at screen (100, 50) with the view not onMax turns
		// point (300, 200) into (300-100-8, 200-50-31) = (192, 119). Any other extended state,
		// such as iconified, returns the point unchanged.
		if(max == Frame.NORMAL)
		{
			java.awt.Point mp = mainFrame.getLocationOnScreen();
			application.writeLog("Application::adjustMousePoint()::screenPoint=" + mp);
			// When the view reports isOnMax, the frame origin is not subtracted; only the
			// decoration offsets apply.
			if(!onMax)
			{
				point.x -= mp.x;
				point.y -= mp.y;
			}
			if(!application.mainControl.undecorated)
			{
				point.x -= 8;
				point.y -= (23 + 8);
			}
		}
		return point;
	}

	/**
	 * 窗口激活事件，不做处理。
	 * @param e WindowEvent事件。
	 */
	@Override
	public void windowActivated(WindowEvent e)
	{
	}

	/**
	 * 窗口非激活事件，不做处理。
	 * @param e WindowEvent事件。
	 */
	@Override
	public void windowDeactivated(WindowEvent e)
	{
	}

	/**
	 * 改变窗口大小。
	 * @param e ComponentEvent事件。
	 */
	@Override
	public void componentResized(ComponentEvent e)
	{
		application.writeLog("Application::componentResized(" + e + ")");
		// The listener is skipped when no workbook is open or none is active, so every resize
		// event it receives carries a workbook.
		if (application.getWorkbooks().getCount() > 0)
		{
			Workbook wb = application.getActiveWorkbook();
			if (wb != null)
			{
				ApplicationEvent appEvent = new ApplicationEvent(application, wb);
				listener.WindowResize(appEvent);
			}
		}
	}

	/**
	 * 选择范围改变事件。
	 * @param evt 事件对象。
	 */
	@Override
	public void selectionChange(WorksheetEvent evt)
	{
		application.writeLog("Application::selectionChange(" + evt + ")");
		Workbook workbook = evt.getWorkbook();
		// Each sheet-level callback rebuilds the event from workbook, sheet and range, then writes
		// the listener's cancel flag back into evt; that is how a veto reaches the code that
		// raised the WorksheetEvent.
		ApplicationEvent event = new ApplicationEvent(application, workbook, evt.getWorksheet(), evt.getRange());
		listener.sheetSelectionChange(event);
		evt.setCancel(event.isCancel());
	}

	/**
	 * 激活事件
	 * @param evt 事件对象
	 */
	@Override
	public void activate(WorksheetEvent evt)
	{
		application.writeLog("Application::activate(" + evt + ")");
		Workbook workbook = evt.getWorkbook();
        // A null workbook skips the listener entirely. Only this handler and beforeDoubleClick
        // guard against it; the other sheet handlers pass it through.
        if(workbook != null)
        {
    		ApplicationEvent event = new ApplicationEvent(application, workbook, evt.getWorksheet(), evt.getRange());
    		listener.sheetActivate(event);
    		evt.setCancel(event.isCancel());
        }
	}

	/**
	 * 双击事件
	 * @param evt 事件对象
	 */
	@Override
	public void beforeDoubleClick(WorksheetEvent evt)
	{
		application.writeLog("Application::beforeDoubleClick(" + evt + ")");
		Workbook workbook = evt.getWorkbook();
        if(workbook != null)
        {
    		ApplicationEvent appEvent = new ApplicationEvent(application, workbook, evt.getWorksheet(), evt.getRange());
    		listener.sheetBeforeDoubleClick(appEvent);
    		evt.setCancel(appEvent.isCancel());
        }
	}

	/**
	 * 右击菜单事件
	 * @param evt 事件对象
	 */
	@Override
	public void beforeRightClick(WorksheetEvent evt)
	{
		application.writeLog("Application::beforeRightClick(" + evt + ")");
		Workbook workbook = evt.getWorkbook();
		// No null-workbook guard here, unlike activate and beforeDoubleClick.
		ApplicationEvent appEvent = new ApplicationEvent(application, workbook, evt.getWorksheet(), evt.getRange());
		listener.sheetBeforeRightClick(appEvent);
		evt.setCancel(appEvent.isCancel());
	}

	/**
	 * 计算事件
	 * @param evt 事件对象
	 */
	@Override
	public void calculate(WorksheetEvent evt)
	{
		application.writeLog("Application::calculate(" + evt + ")");
		Workbook workbook = evt.getWorkbook();
		ApplicationEvent event = new ApplicationEvent(application, workbook, evt.getWorksheet(), evt.getRange());
		listener.sheetCalculate(event);
		evt.setCancel(event.isCancel());
	}

	/**
	 * Change事件
	 * @param evt 事件对象
	 */
	@Override
	public void change(WorksheetEvent evt)
	{
		application.writeLog("Application::change(" + evt + ")");
		Workbook workbook = evt.getWorkbook();
		ApplicationEvent event = new ApplicationEvent(application, workbook, evt.getWorksheet(), evt.getRange());
		listener.sheetChange(event);
		evt.setCancel(event.isCancel());
	}

	/**
	 * 失去焦点事件，表格焦点失去
	 * @param evt 事件对象
	 */
	@Override
	public void deactivate(WorksheetEvent evt)
	{
		application.writeLog("Application::deactivate(" + evt + ")");
		Workbook workbook = evt.getWorkbook();
		ApplicationEvent event = new ApplicationEvent(application, workbook, evt.getWorksheet(), evt.getRange());
		listener.sheetDeactivate(event);
		evt.setCancel(event.isCancel());
	}

	/**
	 * 超链接事件
	 * @param evt 事件对象
	 */
	@Override
	public void followHyperlink(WorksheetEvent evt)
	{
		application.writeLog("Application::followHyperlink(" + evt + ")");
		Workbook workbook = evt.getWorkbook();
		ApplicationEvent event = new ApplicationEvent(application, workbook, evt.getWorksheet(), evt.getRange());
		listener.sheetFollowHyperlink(event);
		evt.setCancel(event.isCancel());
	}

	/**
	 * 新建表格事件
	 * @param evt 事件对象
	 */
	@Override
	public void newSheet(WorkbookEvent evt){
		application.writeLog("Application::newSheet(" + evt + ")");
		Workbook workbook = evt.getWorkbook();
		ApplicationEvent event = new ApplicationEvent(application, workbook, evt.getWorksheet(), evt.getRange());
		// Workbook-level callbacks follow the same pattern: the listener's cancel flag is copied
		// back into the WorkbookEvent.
		listener.WorkbookNewSheet(event);
		evt.setCancel(event.isCancel());
	}

	/**
	 * 保存事件
	 * @param evt 事件对象
	 */
	@Override
	public void afterSave(WorkbookEvent evt)
	{
		application.writeLog("Application::afterSave(" + evt + ")");
		Workbook workbook = evt.getWorkbook();
		// Built and relayed exactly like newSheet, with the cancel flag handed back afterwards.
		ApplicationEvent event = new ApplicationEvent(application, workbook, evt.getWorksheet(), evt.getRange());
		listener.WorkbookAfterSave(event);
		evt.setCancel(event.isCancel());
	}
}
