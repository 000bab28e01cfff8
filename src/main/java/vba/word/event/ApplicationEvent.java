package vba.word.event;

import emo.doors.Document2;

import java.util.EventObject;

import vba.word.Application;
import vba.word.Document;
import vba.word.Selection;
import vba.word.Window;
import vba.word.Windows;

/**
 * <p>
 * <code>ApplicationEvent</code> 应用程序中触发的事件
 * </p>
 */
public class ApplicationEvent extends EventObject {

	/**
	 * <p>
	 * 用于存放序列化文件唯一标识
	 * </p>
	 */
	private static final long serialVersionUID = 402368412798842646L;

	/**
	 * cancel is a plain field with no synchronization, read and written through the methods below.
	 */
	private static final short clsid = 266;

	/**
	 * 是否取消事件操作
	 */
	private boolean cancel;

	private Application app;
	
	private int type;

	/**
	 * <p>
	 * 创建当前程序触发的事件对象
	 * </p>
	 * @param app 当前 <code>Application</code> 应用程序
	 * @param source 当前对象发送的事件
	 * @param type 消息类型
	 */
	public ApplicationEvent(Application app, Object source, int type) {
		super(source);
		this.app = app; 
		this.type = type;
	}

	public Application getApplication() {
		return app;
	}

	/**
	 * <p>
	 * 获取事件触发的 <code>Document</code> 对象
	 * </p>
	 * @return <code>Document</code> 文档对象
	 */
	public Document getDocument() {
		// The source may be a Document or an Application; for an Application the first open
		// document is used, with index starting at 1.
		Object obj = this.getSource();
		if (obj instanceof Document) {
			return (Document) obj;
		} else if (obj instanceof Application) {
			if (((Application) obj).getDocuments().getCount() > 0)
				return ((Application) obj).getDocuments().item(1);
		}
		// A null result here means neither case matched or no document is open, and callers below
		// treat that as "no document".
		return null;
	}

	/**
	 * <p>
	 * 获取当前事件处理对象中的 <code>Selection</code> 区域
	 * </p>
	 * @return <code>Selection</code> 区域对象
	 */
	public Selection getSelection() {
		Document doc = getDocument();
		if (doc != null) {
			return doc.getSelection();
		}
		return null;
	}

	/**
	 * 设置是否取消事件操作
	 * 
	 * @param cancel
	 */
	public void setCancel(boolean cancel) {
		// Every cancel read and write is logged, so app must not be null when these are called.
		app.writeLog("ApplicationEvent::setCancel(" + cancel + ")");
		this.cancel = cancel;
	}

	/**
	 * 是否取消事件操作
	 * 
	 * @return boolean
	 */
	public boolean isCancel() {
		app.writeLog("ApplicationEvent::isCancel()::cancel=" + cancel);
		return cancel;
	}

	/**
	 * <p>
	 * 当前事件控制是否在保存一个没有名称（即未保存的）工作簿之前显示 <code>Microsoft Office 2010</code> 另存为对话框
	 * </p>
	 * @param showSaveAsUI
	 */
	public void setShowSaveAsUI(boolean showSaveAsUI) {
		Document doc = this.getDocument();
		if (doc == null){
			return;
		} 
		// The flag is only ever set to false here; passing true changes nothing, and nothing
		// happens when there is no document.
		if (!showSaveAsUI && doc.getMWorkbook().isNew()) {
			((Application) doc.getApplication()).getMainControl().setFlag("ApplicationEvent.BEFORE_SAVE_WORKBOOK_SHOW_UI", false);
		}
	}

	/**
	 * <p>
	 * 如果为 <code>Ture</code> <code>Microsoft Excel 2010</code> 在保存一个没有名称（即未保存的）工作簿之前显示 <code>Excel 2010 另存为</code> 对话框，否则，为 <code>Fasle</code> 
	 * </p>
	 * @return 是否 Excel 2010 另存为
	 */
	public boolean isShowSaveAsUI() {
		// With no document, or when the workbook requires the save UI, the answer is always true
		// regardless of the stored flag.
		Document doc = this.getDocument();
		if (doc == null){
			return true;
		} 
		if (doc.getMWorkbook().isNew()) {
			return true;
		} else {
			// The stored flag is converted through String.valueOf, so a missing flag reads as the
			// text "null" and becomes false.
			return Boolean.valueOf(String.valueOf(((Application) doc.getApplication()).getMainControl().getAttribute(
					"ApplicationEvent.BEFORE_SAVE_WORKBOOK_SHOW_UI")));
		}
	}
	
	/**
	 * <p>
	 * 获得触发事件的窗口
	 * </p>
	 * @return Window window
	 */
	public Window getWindow() {
		Document doc = this.getDocument();
		if (doc == null) {
			return null;
		}
		Windows windows = ((Application) doc.getApplication()).getWindows();
		// Windows are indexed from 1; the match is made by comparing the underlying workbook
		// objects by reference.
		for (int i = 1; i <= windows.getCount(); i++) {
			Window d = windows.item(i);
			if (d.getDocument().getMWorkbook() == doc.getMWorkbook()) {
				return d;
			}
		}
		return null;
	}

	/**
	 * <p>
	 * 获得当前事件类型
	 * </p>
	 * @return type 事件类型
	 */
	public int getType() {
		return type;
	}

	/**
	 * <p>
	 * 获得当前事件发送文档的名称
	 * </p>
	 * @return documentName 文档名称
	 */
	public String getDocumentName() {
		Object obj = this.getSource();
		// The name is only returned when the source is a Document2, and null otherwise.
		if (obj instanceof Document2) {
			return ((Document2) obj).getTitle();
		}
		return null;
	}

}
