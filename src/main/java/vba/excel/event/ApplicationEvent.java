/*
 * Event object passed to ApplicationListener callbacks: it carries the source, usually a Workbook,
 * plus an optional worksheet, range and type code, and a cancel flag handlers set to stop the
 * default action. Its helpers derive the workbook, window, first hyperlink and save settings from
 * the source, reading save state from properties on the application's main control.
 */
package vba.excel.event;

import emo.doors.Document2;

import java.util.EventObject;

import vba.excel.Application;
import vba.excel.Hyperlink;
import vba.excel.Hyperlinks;
import vba.excel.Range;
import vba.excel.Window;
import vba.excel.Windows;
import vba.excel.Workbook;
import vba.excel.Worksheet;

public class ApplicationEvent extends EventObject {

	private static final long serialVersionUID = -9221154557477184936L;
	private boolean cancel;

	private Range address;
	private Worksheet sheet;
	private Application app;
	private int type;

	public ApplicationEvent(Application application,Object source){
		super(source);
		this.app = application;
	}
	public ApplicationEvent(Application application,Object source,int type){
		this(application,source);
		this.type = type;
	}

	/**
	 * This form leaves type at 0, and the two shorter forms leave sheet and range null.
	 */
	public ApplicationEvent(Application application,Object source, Worksheet sheet,
			Range address) {
		super(source);
		this.sheet = sheet;
		this.address = address;
		this.app = application;
	}

	public Application getApplication() {
		return app;
	}

	public Range getRange() {

		return address;
	}

	public Worksheet getWorksheet() {
		return sheet;
	}

	public Hyperlink getHyperlink() {
		// Returns the first hyperlink of the range, collections here being 1-based, or null when
		// there is no range or it holds no hyperlinks.
		Range r = getRange();
		if (r == null) {
			return null;
		} else {
			Hyperlinks processors = r.getHyperlinks();
			if (processors.getCount() > 0) {
				return processors.item(1);
			} else {
				return null;
			}
		}
	}

	public Workbook getWorkbook() {
		if (getSource() instanceof Workbook) {
			return (Workbook) getSource();
		} else {
			return null;
		}
	}

	/**
	 * 若想阻止某事件发生，可在事件中将本方法参数置为true。
	 * @param cancel 该参数的值取决于事件类型。将Cancel设置为True，可阻止某一事件进行缺省的处理，即阻止事件的内置行为。
	 */
	public void setCancel(boolean cancel) {
		app.writeLog("ApplicationEvent::setCancel(" + cancel + ")");
		this.cancel = cancel;

	}

	public boolean isCancel() {

		app.writeLog("ApplicationEvent::isCancel()::cancel=" + this.cancel);

		return this.cancel;
	}

	/**
	 * 判断系统保存是否成功。
	 * @return 如果保存成功，则返回true， 否则返回false。
	 */
	public boolean isSuccess(){
		Workbook workbook = getWorkbook();
		if(workbook == null)
			return false;
		Application app = (Application)workbook.getApplication();
		return getResult(app);
	}
	
	
	/**
	 * 设置另存时是否显示另存为界面。
	 */
	public void setShowSaveAsUI(boolean show){
		Workbook workbook = getWorkbook();
		if(workbook == null)
			return;
		// Only a template workbook with show false stores the property; any other call leaves it
		// untouched, so passing true never clears an earlier false.
		if(!show && workbook.getMWorkbook().isTemplate())
			((Application)workbook.getApplication()).getMainControl().putProperty("ApplicationEvent.BEFORE_SAVE_WORKBOOK_SHOW_UI", false);
	}
	
	/**
	 * 获取另存时是否要显示另存为界面。
	 */
	public boolean isShowSaveAsUI(){
		Workbook workbook = getWorkbook();
		if(workbook == null)
			return true;
		if(workbook.getMWorkbook().isTemplate())
			return true;
		// Boolean.valueOf gives true only for the text "true" ignoring case, so an attribute with
		// any other text, including "null", reads as false.
		return Boolean.valueOf(String.valueOf(((Application)workbook.getApplication()).getMainControl().getAttribute("ApplicationEvent.BEFORE_SAVE_WORKBOOK_SHOW_UI")));
	}
	
	private static boolean getResult(Application app){
		Object obj = app.getMainControl().getAttribute("ApplicationEvent.AFTER_SAVE_BINDER");
		// Anything other than a Boolean stored under this key, including no value at all, counts
		// as a failed save.
		if(obj instanceof Boolean){
			return (Boolean)obj;
		}
		return false;
	}
	
	/**
	 * 返回触发事件的窗口
	 */
	public Window getWindow(){
		Object source = getSource();
		if(source instanceof Workbook){
			Windows windows = ((Application)((Workbook) source).getApplication()).getWindows();
			// Windows are scanned from 1 to getCount and matched by identity of their document
			// with this workbook's model, so the first matching window is returned.
			for(int i =1; i <= windows.getCount();i++){
				Window w = windows.item(i);
				if(w.getMWindow().getDocument() == getWorkbook().getMWorkbook()){
					return w;
				}
			}
		}
		return null;
	}
	
	/**
	 * 返回触发事件的工作簿名称
	 */
	public String getWorkbookName() {
		Object source = getSource();
		if(source instanceof Document2) {
			return ((Document2)source).getTitle();
		}
		return null;
	}
	
	public int getType() {
		return this.type;
	}


}
