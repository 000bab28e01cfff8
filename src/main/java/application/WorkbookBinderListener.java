/*
 * Bridges document-tree events from the browser layer to one application listener. Each handler
 * logs, finds the Workbook for the event's node, wraps it in an ApplicationEvent with a fixed type
 * code and calls statusChanged. Boolean handlers report whether the operation may go ahead:
 * !isCancel() where the listener can veto, true otherwise. Open and create also register
 * per-workbook listeners after notifying, and close uses the application's isStatus flag to block
 * re-entry.
 */
package application;

import application.event.ApplicationEvent;
import application.event.ApplicationListener;
import application.workbooks.Workbook;

import app.browser.event.DocEvent;
import app.browser.event.DocEventListener;
import emo.doors.Document2;
import emo.ebeans.UIConstants;
import emo.system.ActionInfo;

import javax.swing.SwingUtilities;

class WorkbookBinderListener implements DocEventListener {

	/**
	 * The application supplies debug logging, the node-to-workbook lookup, the mainControl placed
	 * in every event, and listener registration for new workbooks.
	 */
	final Application2 application;
	
	/**
	 * The single listener that receives every event built here, including those handed to
	 * PrintNotifyTask.
	 */
	private final ApplicationListener listener;

	WorkbookBinderListener(Application2 application, ApplicationListener listener) {
		this.application = application;
		this.listener = listener;
	}

	@Override
	public boolean onEvent248(DocEvent evt) {// 打印前事件
		application.writeDebugLog("Application2::beforePrintWorkbook(" + evt
				+ ")");
		// Maps the event's document node to its Workbook; most handlers below repeat this lookup.
		Workbook book = application.getWorkbooks().getWorkbook(evt.getNode());
		ApplicationEvent e = new ApplicationEvent(application.mainControl,
				book, 6);
		listener.statusChanged(e);
		// true lets printing proceed; a listener that cancels the type 6 event stops it.
		return !e.isCancel();
	}

	@Override
	public boolean onEvent252(final DocEvent e) {
		// 推迟到事件派发线程中处理
		SwingUtilities.invokeLater(new PrintNotifyTask(this, e, listener));
		// The listener runs only after this method has ended, so its answer cannot be returned;
		// false is returned unconditionally.
		return false;
	}

	@Override
	public boolean onEvent249(DocEvent evt) {// 保存前事件
		application.writeDebugLog("Application2::beforeSaveWorkbook(" + evt
				+ ")");
		Workbook book = application.getWorkbooks().getWorkbook(evt.getNode());
		ApplicationEvent e = new ApplicationEvent(application.mainControl,
				book, 7);
		listener.statusChanged(e);

		// Same veto rule as printing, using type 7 for saving.
		return !e.isCancel();
	}

	@Override
	public void onEvent250(DocEvent evt) {// 激活
		application.writeDebugLog("Application2::workbookActivate(" + evt
				+ ")");
		Workbook book = application.getWorkbooks().getWorkbook(evt.getNode());
		ApplicationEvent e = new ApplicationEvent(application.mainControl,
				book, 8);
		listener.statusChanged(e);
	}

	@Override
	public void onEvent251(DocEvent evt) {// 非激活
		application.writeDebugLog("Application2::workbookDeactivate(" + evt
				+ ")");
		Workbook book = application.getWorkbooks().getWorkbook(evt.getNode());
		ApplicationEvent e = new ApplicationEvent(application.mainControl,
				book, 9);
		listener.statusChanged(e);
	}

	@Override
	public void onEvent245(DocEvent evt) {// 打开后
		application.writeDebugLog("Application2::afterOpenBinder(" + evt
				+ ")");
		Workbook book = application.getWorkbooks().getWorkbook(evt.getNode());
		ApplicationEvent e = new ApplicationEvent(application.mainControl,
				book, 0);
		listener.statusChanged(e);
		// Registered after the notification, so the listener hears type 0 before any events from
		// inside the opened workbook.
		application.addBookListener(book, listener);
	}

	@Override
	public boolean onEvent246(DocEvent evt) {// 關閉
		application.writeDebugLog("Application2::beforeCloseBinder(" + evt
				+ ")");
		// isStatus is true only while a close notification is running. A nested close request
		// arriving then returns true at once, with no second event.
		if(application.isStatus){
			return true;
		}
		Workbook book = application.getWorkbooks().getWorkbook(evt.getNode());
		ApplicationEvent e = new ApplicationEvent(application.mainControl,
				book, 1);
		// The flag brackets statusChanged, so a close triggered from inside the listener takes the
		// early exit above.
		application.isStatus = true;
		listener.statusChanged(e);
		application.isStatus = false;
		return !e.isCancel();
	}

	@Override
	public boolean onEvent241(DocEvent evt) {// 退出
		application.writeDebugLog("Application2::beforeExit(" + evt + ")");
		// Exit concerns the whole application, so no node is looked up and the event carries a
		// null workbook.
		ApplicationEvent e = new ApplicationEvent(application.mainControl,
				null, -1);
		listener.statusChanged(e);
		return !e.isCancel();
	}

	@Override
	public void onEvent242(DocEvent evt) {// 窗口激活
		application.writeDebugLog("Application2::windowActivate(" + evt
				+ ")");
		Workbook book = application.getWorkbooks().getWorkbook(evt.getNode());
		ApplicationEvent e = null;
		ActionInfo info = evt.getOwner();
		// Window activation state selects the type. State 0 gives 3, 1 gives 4 and 2 gives 5. Any
		// other state, for example 7, falls back to 8, the same type onEvent250 sends for workbook
		// activation.
		int state = info.state;
		if (state == 0) {
			e = new ApplicationEvent(application.mainControl, book, 3);
		} else if (state == 1) {
			e = new ApplicationEvent(application.mainControl, book, 4);
		} else if (state == 2) {
			e = new ApplicationEvent(application.mainControl, book, 5);
		} else {
			e = new ApplicationEvent(application.mainControl, book, 8);
		}
		listener.statusChanged(e);
	}

	@Override
	public void onEvent243(DocEvent evt) {// 窗口非激活
		application.writeDebugLog("Application2::windowDeactivate(" + evt
				+ ")");
		Workbook book = application.getWorkbooks().getWorkbook(evt.getNode());
		ApplicationEvent e = null;
		ActionInfo info = evt.getOwner();
		// Deactivation mirrors activation: state 0 gives 10, 1 gives 11 and 2 gives 12. Any other
		// state falls back to 9, as onEvent251 sends.
		int state = info.state;
		if (state == 0) {
			e = new ApplicationEvent(application.mainControl, book, 10);
		} else if (state == 1) {
			e = new ApplicationEvent(application.mainControl, book, 11);
		} else if (state == 2) {
			e = new ApplicationEvent(application.mainControl, book, 12);
		} else {
			e = new ApplicationEvent(application.mainControl, book, 9);
		}
		
		listener.statusChanged(e);
	}

	@Override
	public void onEvent244(DocEvent e) {
		// Resizing is only logged; no application event is built.
		application.writeDebugLog("Application2::windowResize(" + e + ")");
	}

	@Override
	public void onEvent247(DocEvent e) {
		application.writeDebugLog("Application2::afterCreateBinder(" + e
				+ ")");
		Workbook book = application.getWorkbooks().getWorkbook(e.getNode());
		ApplicationEvent ac = new ApplicationEvent(application.mainControl,
				book, 2);
		listener.statusChanged(ac);
		// As with opening, the new workbook gets its listeners only after type 2 has been
		// delivered.
		application.addBookListener(book, listener);
	}

	@Override
	public void onEvent253(DocEvent e) {
		application.writeDebugLog("Application2::afterBinderReveredSave("
				+ e + ")");

		Workbook book = application.getWorkbooks().getWorkbook(e.getNode());
		ApplicationEvent ee = new ApplicationEvent(application.mainControl,
				book, 14);
		// The method returns nothing, so a cancel set on type 14 has no effect here.
		listener.statusChanged(ee);

	}
	
	@Override
	public void onEvent254(DocEvent e) {
		application.writeDebugLog("Application2::saveTree(" + e + ")");
		Workbook book = application.getWorkbooks().getWorkbook(e.getNode());
		// The save-tree event reuses its own ID, 254, as the application type.
		ApplicationEvent ee = new ApplicationEvent(application.mainControl,
				book, 254);
		listener.statusChanged(ee);

	}

	@Override
	public void onEvent255(DocEvent e) {
		application.writeDebugLog("Application2::loadTree(" + e + ")");
		Workbook book = application.getWorkbooks().getWorkbook(e.getNode());
		// Likewise, load-tree is sent as type 255.
		ApplicationEvent ee = new ApplicationEvent(application.mainControl,
				book, 255);
		listener.statusChanged(ee);

	}
	
	@Override
	public void onEvent3840(DocEvent e) {// 保存模板
		application.writeDebugLog("Application2::saveTemplate(" + e + ")");
		Workbook book = application.getWorkbooks().getWorkbook(e.getNode());
		// This template handler and the next four pass their own event ID through as the type,
		// from 3840 to 3844, and ignore any cancel.
		ApplicationEvent ee = new ApplicationEvent(application.mainControl,
				book, 3840);
		listener.statusChanged(ee);

	}

	@Override
	public void onEvent3841(DocEvent e) {// 加载模板
		application.writeDebugLog("Application2::loadTemplate(" + e + ")");
		Workbook book = application.getWorkbooks().getWorkbook(e.getNode());
		ApplicationEvent ee = new ApplicationEvent(application.mainControl,
				book, 3841);
		listener.statusChanged(ee);

	}

	@Override
	public void onEvent3842(DocEvent e) {// 删除模板
		application.writeDebugLog("Application2::delTemplate(" + e + ")");
		Workbook book = application.getWorkbooks().getWorkbook(e.getNode());
		ApplicationEvent ee = new ApplicationEvent(application.mainControl,
				book, 3842);
		listener.statusChanged(ee);

	}

	@Override
	public void onEvent3843(DocEvent e) {// 加载自定义数据
		application.writeDebugLog("Application2::loadCustomMeta(" + e + ")");
		Workbook book = application.getWorkbooks().getWorkbook(e.getNode());
		ApplicationEvent ee = new ApplicationEvent(application.mainControl,
				book, 3843);
		listener.statusChanged(ee);

	}

	@Override
	public void onEvent3844(DocEvent e) {
		application.writeDebugLog("Application2::loadFixedBase(" + e + ")");
		Workbook book = application.getWorkbooks().getWorkbook(e.getNode());
		ApplicationEvent ee = new ApplicationEvent(application.mainControl,
				book, 3844);
		listener.statusChanged(ee);

	}

	@Override
	public boolean onEvent3845(DocEvent e) {
		application.writeDebugLog("Application2::wordStatusChange(" + e + ")");
		// Notification happens only when bit 0x80 of systemConfig is clear. With systemConfig 0x81
		// the bit is set, so the method returns true and the listener is never told.
		if ((UIConstants.systemConfig & 0x80) == 0) {
			Workbook book = application.getWorkbooks().getWorkbook(e.getNode());
			ApplicationEvent ee = new ApplicationEvent(application.mainControl,
					book, 3845);
			listener.statusChanged(ee);
			return !ee.isCancel();
		}else{
			return true;
		}
	}

	@Override
	public boolean onEvent3846(DocEvent e) {
		application.writeDebugLog("Application2::statusChanged(" + e.getID()
				+ ")");
		// One handler serves several IDs, so the branch below is chosen from e.getID() rather than
		// the method name.
		Workbook book = null;
		Document2 doc = e.getNode();
		// Without a node, the event falls back to whatever getActiveWorkbook returns.
		if (doc != null) {
			book = application.getWorkbooks().getWorkbook(doc);
		}else{
			book = application.getWorkbooks().getActiveWorkbook();
		}
		
		// ID 3846 is sent as type 22, and 3847 below is sent as type 3846. Every other handled ID
		// keeps its own number as the type.
		if (e.getID() == 3846) {
			ApplicationEvent ee = new ApplicationEvent(application.mainControl,
					book, 22);
			listener.statusChanged(ee);
			return true;
		} else if (e.getID() == 3847) {
			ApplicationEvent ee = new ApplicationEvent(application.mainControl,
					book, 3846);
			listener.statusChanged(ee);
			// IDs 3847, 3848, 3849, 3856, 3857 and 3858 can be vetoed through isCancel. IDs 3846,
			// 3859 to 3862, 3876, 3877, 3878 and 3881 always allow the operation.
			return !ee.isCancel();
		} else if (e.getID() == 3848) {
			ApplicationEvent ee = new ApplicationEvent(application.mainControl,
					book, 3848);
			listener.statusChanged(ee);
			return !ee.isCancel();
		} else if (e.getID() == 3849) {
			ApplicationEvent ee = new ApplicationEvent(application.mainControl,
					book, 3849);
			listener.statusChanged(ee);
			return !ee.isCancel();
		} else if (e.getID() == 3856) {
			ApplicationEvent ee = new ApplicationEvent(application.mainControl,
					book, 3856);
			listener.statusChanged(ee);
			return !ee.isCancel();
		} else if (e.getID() == 3857) {
			ApplicationEvent ee = new ApplicationEvent(application.mainControl,
					book, 3857);
			listener.statusChanged(ee);
			return !ee.isCancel();
		} else if (e.getID() == 3858) {
			ApplicationEvent ee = new ApplicationEvent(application.mainControl,
					book, 3858);
			listener.statusChanged(ee);
			return !ee.isCancel();
		} else if (e.getID() == 3859) {
			ApplicationEvent ee = new ApplicationEvent(application.mainControl,
					book, 3859);
			listener.statusChanged(ee);
			return true;
		} else if (e.getID() == 3860) {
			ApplicationEvent ee = new ApplicationEvent(application.mainControl,
					book, 3860);
			listener.statusChanged(ee);
			return true;
		} else if (e.getID() == 3861) {
			ApplicationEvent ee = new ApplicationEvent(application.mainControl,
					book, 3861);
			listener.statusChanged(ee);
			return true;
		} else if (e.getID() == 3862) {
			ApplicationEvent ee = new ApplicationEvent(application.mainControl,
					book, 3862);
			listener.statusChanged(ee);
			return true;
		} else if (e.getID() == 3876) {
			ApplicationEvent ee = new ApplicationEvent(application.mainControl,
					book, 3876);
			listener.statusChanged(ee);
			return true;
		} else if (e.getID() == 3877) {
			ApplicationEvent ee = new ApplicationEvent(application.mainControl,
					book, 3877);
			listener.statusChanged(ee);
			return true;
		} else if (e.getID() == 3878) {
			ApplicationEvent ee = new ApplicationEvent(application.mainControl,
					book, 3878);
			listener.statusChanged(ee);
			return true;
		} else if (e.getID() == 3881) {
			ApplicationEvent ee = new ApplicationEvent(application.mainControl,
					book, 3881);
			listener.statusChanged(ee);
			return true;
		}
		// Any other ID reaches this point without notifying the listener, and the operation is
		// allowed.
		return true;
	}
}
