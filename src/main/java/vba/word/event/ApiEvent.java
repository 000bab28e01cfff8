/*
 * Forwards application events to JS handlers registered by event name. listenerNames counts
 * registrations per name. The object registers itself with the Application when the first name is
 * added and unregisters when the map empties. Each forwarded callback checks its name in the map,
 * then fireJSEvent runs a JsWork synchronously and copies the cancel flag into the event. On
 * close, documentBeforeClose fires DocumentBeforeClose and then calls documentClose, which skips
 * DocumentAfterClose if the first was cancelled.
 */
package vba.word.event;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import vba.misc.sync.SwingSyncExecutor;
import vba.office.event.JsWork;
import vba.word.Application;

/**
 * <p>
 * 将应用程序事件转发给已注册的 JS 事件监听
 * </p>
 */
public class ApiEvent implements ApplicationListener {

	private final static short clsid = 270;

	/** 消息名称集合 */
	private HashMap listenerNames;

	private Application word;

	/**
	 * Static, so the names of event types now executing are shared by every ApiEvent instance;
	 * fireJSEvent adds and removes them.
	 */
	public static Vector runningEvents = new Vector<String>();
	/**
	 * 是否取消事件操作
	 */
	boolean cancel;
	/**
	 * Set only when DocumentBeforeClose is cancelled; documentClose reads it and
	 * documentBeforeClose clears it afterwards.
	 */
	boolean  afterCloseCancel;

	public ApiEvent(Application word) {
		this.word = word;
		// The map starts empty, so no application listener is registered until the first
		// addApiEventListener call.
		listenerNames = new HashMap();
	}

	/**
	 * 设置是否取消事件操作
	 *
	 * @param cancel
	 */
	public void setCancel(boolean cancel){
		this.cancel = cancel;
	}

	/**
	 * 获取是否取消事件操作
	 */
	public boolean getCancel(){
		return cancel;
	}

	/**
	 * 设置是否取消关闭后事件
	 *
	 * @param cancel
	 */
	public void setAfterCloseCancel(boolean cancel){
		this.afterCloseCancel = cancel;
	}

	/**
	 * 获取是否取消关闭后事件
	 */
	public boolean getAfterCloseCancel(){
		return afterCloseCancel;
	}

	/**
	 * 获取当前插件数量
	 *
	 * @return
	 */
	private int getPluginCount() {

		int count = 0;

		for (Object o : listenerNames.values()) {
			int num = (Integer) o;
			// Keeps the largest count, not the sum: {DocumentOpen=2, WindowActivate=1} gives 2,
			// and an empty map gives 0.
			count = (num > count) ? num : count;
		}

		return count;
	}

	/**
	 * <p>
	 * 添加监听器，实际是往 hashmap 里添加，如果里面有了直接 +1，否则 put 
	 * 集合为空时先注册事件
	 * </p>
	 *
	 * @param flag
	 */
	public int addApiEventListener(String flag, Object obj) {

		// Registration happens only while the map is empty, so the listener is added once however
		// many names follow.
		if (listenerNames.isEmpty()) {
			word.addApplicationListener(this);
		}

		Integer count = (Integer) listenerNames.get(flag);
		if (count == null || count == 0) {
			listenerNames.put(flag, 1);
		} else {
			listenerNames.put(flag, count + 1);
		}
		return getPluginCount();
	}

	/**
	 * <p>
	 * 移除监听器，计数减到 0 时从集合中删除，集合为空时注销事件
	 * </p>
	 *
	 * @param flag
	 */
	public int removeApiEventListener(String flag) {

		// The flag must have been added before: an absent flag gives null, and unboxing it for the
		// decrement throws NullPointerException.
		Integer count = (Integer) listenerNames.get(flag);

		listenerNames.put(flag, --count);
		// Removing zero entries keeps map emptiness equal to having no active names, which the
		// next check relies on.
		if (count == 0) {
			listenerNames.remove(flag);
		}
		if (listenerNames.isEmpty()) {
			word.removeApplicationListener(this);
		}
		return getPluginCount();
	}

	/**
	 * 向js发送事件
	 * @param eventType 事件名称
	 * @param e 应用程序事件
	 */
	private void fireJSEvent(String eventType, ApplicationEvent e) {

		if (runningEvents.contains(eventType)) {
			return;/**当事件触发时，往js 里执行自定义事件时，该JS里操作对象时，又会回调到这里，进入死循环 */
		}
		// The guard is per event type, so a different event raised from inside the JS still fires;
		// the removal below runs only on normal return, so if the work throws, that type is never
		// fired again.
		runningEvents.add(eventType);
		SwingSyncExecutor syncExecutor = new SwingSyncExecutor();

			// 同步执行并等待结束
			new JsWork(syncExecutor, eventType, 1, e.getDocument()).run();
			syncExecutor.waitEvent();/*同步*/
			// Whatever setCancel stored during the run is passed to the event, so the caller of
			// this callback sees the cancellation.
			e.setCancel(getCancel());
			if (eventType.equals("DocumentBeforeClose") && getCancel()) {
				// Only a cancelled DocumentBeforeClose sets afterCloseCancel, which documentClose
				// checks next.
				setAfterCloseCancel(getCancel());
			}
			setCancel(false);

		runningEvents.remove(eventType);
	}

	/**
	 * 在 word 里 关闭前触发的事件
	 */
	@Override
	public void documentBeforeClose(ApplicationEvent application) {
		// Map keys are JS event names, which can differ from method names: newDocument uses
		// DocumentNew and documentClose uses DocumentAfterClose.
		if (listenerNames.get("DocumentBeforeClose") != null) {
			fireJSEvent("DocumentBeforeClose",application);
		}
		/**
		 * DocumentBeforeClose 被取消时, DocumentAfterClose 也不触发
		 */
		documentClose(application);
		// Cleared after documentClose so a cancellation suppresses only the DocumentAfterClose of
		// this same close.
		setAfterCloseCancel(false);
	}

	/**
	 * 在 word 里 打印前触发的事件
	 */
	@Override
	public void documentBeforePrint(ApplicationEvent application) {
		if (listenerNames.get("DocumentBeforePrint") != null) {
			fireJSEvent("DocumentBeforePrint", application);
		}
	}

	/**
	 * 在 word 里保存前触发的事件
	 */
	@Override
	public void documentBeforeSave(ApplicationEvent application) {
		if (listenerNames.get("DocumentBeforeSave") != null) {
			fireJSEvent("DocumentBeforeSave", application);
		}
	}

	/**
	 * 暂时不支持
	 */
	@Override
	public void documentChange(ApplicationEvent application) {
	}

	/**
	 * 在 word 里打开后触发的事件
	 */
	@Override
	public void documentOpen(ApplicationEvent application) {
		if (listenerNames.get("DocumentOpen") != null) {
			fireJSEvent("DocumentOpen", application);
		}
	}

	/**
	 * 暂时不支持
	 */
	@Override
	public void documentSync(ApplicationEvent application) {

	}

	/**
	 * 暂时不支持
	 */
	@Override
	public void ePostageInsert(ApplicationEvent application) {

	}

	/**
	 * 暂时不支持
	 */
	@Override
	public void ePostageInsertEx(ApplicationEvent application) {

	}

	/**
	 * 暂时不支持
	 */
	@Override
	public void ePostagePropertyDialog(ApplicationEvent application) {

	}

	/**
	 * 暂时不支持
	 */
	@Override
	public void mailMergeAfterMerge(ApplicationEvent application) {

	}

	/**
	 * 暂时不支持
	 */
	@Override
	public void mailMergeAfterRecordMerge(ApplicationEvent application) {

	}

	/**
	 * 暂时不支持
	 */
	@Override
	public void mailMergeBeforeMerge(ApplicationEvent application) {

	}

	/**
	 * 暂时不支持
	 */
	@Override
	public void mailMergeBeforeRecordMerge(ApplicationEvent application) {

	}

	/**
	 * 暂时不支持
	 */
	@Override
	public void mailMergeDataSourceLoad(ApplicationEvent application) {

	}

	/**
	 * 暂时不支持
	 */
	@Override
	public void mailMergeDataSourceValidate(ApplicationEvent application) {

	}

	/**
	 * 暂时不支持
	 */
	@Override
	public void mailMergeWizardSendToCustom(ApplicationEvent application) {

	}

	/**
	 * 暂时不支持
	 */
	@Override
	public void mailMergeWizardStateChange(ApplicationEvent application) {

	}

	/**
	 * 在 word 里创建新文件时候触发的事件
	 */
	@Override
	public void newDocument(ApplicationEvent application) {
		if (listenerNames.get("DocumentNew") != null) {
			fireJSEvent("DocumentNew", application);
		}
	}

	/**
	 * 消息 退出
	 * 暂时不支持
	 */
	@Override
	public void quit(ApplicationEvent application) {

	}

	/**
	 * 在 word 里激活窗口时候触发的事件
	 */
	@Override
	public void windowActivate(ApplicationEvent application) {
		if (listenerNames.get("WindowActivate") != null) {
			fireJSEvent("WindowActivate", application);
		}
	}

	/**
	 * 暂时不支持
	 */
	@Override
	public void windowBeforeDoubleClick(ApplicationEvent application) {

	}
	/**
	 * 暂时不支持
	 */
	@Override
	public void windowBeforeRightClick(ApplicationEvent application) {

	}

	/**
	 * 暂时不支持
	 */
	@Override
	public void windowDeactivate(ApplicationEvent application) {

	}

	/**
	 * 暂时不支持
	 */
	@Override
	public void windowSelectionChange(ApplicationEvent application) {

	}

	/**
	 * Window size and XML events are ignored; no JS event is fired for them.
	 */
	@Override
	public void windowSize(ApplicationEvent application) {

	}

	@Override
	public void xMLSelectionChange(ApplicationEvent application) {

	}

	@Override
	public void xMLValidationError(ApplicationEvent application) {

	}

	@Override
	public void documentClose(ApplicationEvent application) {
		if (listenerNames.get("DocumentAfterClose") != null ) {
			// Also reached directly from documentBeforeClose, where afterCloseCancel may already
			// be set.
			if(!getAfterCloseCancel()){
				fireJSEvent("DocumentAfterClose", application);
			}
		}
	}

	@Override
	public void documentAfterPrint(ApplicationEvent application) {
		
	}

	@Override
	public void statusChanged(ApplicationEvent application) {
		// Status changes of any other type are dropped even when ContentChange is registered.
		if (listenerNames.get("ContentChange") != null) {
			// 3889 为内容变化的状态类型
			if (application.getType() == 3889) {
				fireJSEvent("ContentChange", application);
			}
		}
		
	}
}
