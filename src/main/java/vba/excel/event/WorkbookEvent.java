/*
 * Carries one workbook-level event: the source workbook, an int type code, an optional worksheet
 * and a cancel flag that listeners can set. Helper getters start from the source workbook to reach
 * the application, the matching window, the active range of the sheet and its first hyperlink. The
 * save-as UI methods read or write entries on the application's main control, so they work only
 * through the workbook that is the source.
 */
package vba.excel.event;

import emo.interfaces.ss.ma.CellRange;

import java.util.EventObject;

import vba.excel.Application;
import vba.excel.Hyperlink;
import vba.excel.Hyperlinks;
import vba.excel.Range;
import vba.excel.Window;
import vba.excel.Windows;
import vba.excel.Workbook;
import vba.excel.Worksheet;

/**
 * 工作簿事件对象
 */
// 类：工作簿事件对象
public class WorkbookEvent extends EventObject {

	/**
	 * One of the int constants below. It can be replaced after construction through setType.
	 */
	private int type;
	
	private Worksheet sheet;
	
	/**
	 * Starts false and changes only through setCancel.
	 */
	private boolean cancel;
	
	public static final int NONE = 0; // 无
	public static final int ACTIVATE = 1; // 激活
	public static final int DEACTIVATE = 2; // 取消激活
	public static final int BEFORE_CLOSE = 4; // 关闭前
	public static final int BEFORE_PRINT = 8; // 打印前
	public static final int BEFORE_SAVE = 16; // 保存前
	public static final int NEW_SHEET = 32;
	public static final int OPEN = 256;
	public static final int AFTER_SAVE = 512; // 保存后
	public static final int SHEET_ACTIVATE = 29; // 激活
	public static final int SHEET_BEFORE_DOUBLE_CLICK = 30; // 双击
	public static final int SHEET_BEFORE_RIGHT_CLICK = 31; // 右击
	public static final int SHEET_CALCULATE = 32; // 计算
	public static final int SHEET_CHANGE = 33; // 改变
	public static final int SHEET_DEACTIVATE = 34; // 取消活动
	public static final int SHEET_FOLLOW_HYPER_LINK = 35;
	public static final int SHEET_SELECTION_CHANGE = 36; // 选择改变
	
	/**
	 * Leaves sheet null, so getRange and getHyperlink can only be used on events built with the
	 * constructor that also takes a worksheet.
	 */
	public WorkbookEvent(Workbook source, int type) {
		super(source);
		this.type = type;
	}
	
	public WorkbookEvent(Workbook source, Worksheet sheet, int type) {
		super(source);
		this.sheet = sheet;
		this.type = type;
	}

	public Application getApplication() {
		Workbook wb = getWorkbook();
		if (wb != null) {
			return (Application) wb.getApplication();
		}
		return null;
	}
	
	public int getType() {
		return this.type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public Workbook getWorkbook() {
		return (Workbook) getSource();
	}
	
	public Worksheet getWorksheet() {
		return this.sheet;
	}
	
	/**
	 * Reads the active CellRange of the underlying worksheet and resolves its address string again
	 * through Worksheet.getRange, so the result follows the selection at the time of the call, not
	 * at the time the event was created.
	 */
	public Range getRange() {
		CellRange sr = sheet.getMWorksheet().getActiveRange();
		return sheet.getRange(sr.getAddress(), null);
	}
	
	/**
	 * Scans the application's windows from 1 up to getCount() and returns the first whose
	 * underlying window document is the same object as this workbook's underlying workbook. It
	 * returns null when none match.
	 */
	public Window getWindow() {
		Object source = getSource();
		if (source instanceof Workbook) {
			Windows windows = ((Application) ((Workbook) source).getApplication()).getWindows();
			for (int i = 1; i <= windows.getCount(); i++) {
				Window w = windows.item(i);
				if (w.getMWindow().getDocument() == getWorkbook().getMWorkbook()) {
					return w;
				}
			}
		}
		return null;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
	
	public boolean isCancel() {
		return this.cancel;
	}
	
	/**
	 * Result comes from the main control's "ApplicationEvent.AFTER_SAVE_BINDER" attribute. Any
	 * value that is not a Boolean, including a missing one, counts as false.
	 */
	public boolean isSuccess() {
		Workbook workbook = getWorkbook();
		if (workbook == null)
			return false;
		
		Object obj = ((Application) workbook.getApplication()).getMainControl()
				.getAttribute("ApplicationEvent.AFTER_SAVE_BINDER");
		if(obj instanceof Boolean) {
			return ((Boolean)obj).booleanValue();
		}
		return false;
	}
	
	/**
	 * 设置另存为时是否显示界面，默认是显示的
	 * @param show 显示标志
	 */
	public void setShowSaveAsUI(boolean show) {
		// Only the combination show == false and a new workbook writes false to
		// "ApplicationEvent.BEFORE_SAVE_WORKBOOK_SHOW_UI". Passing true, or calling this on a
		// workbook that is not new, writes nothing.
		Workbook workbook = getWorkbook();
		if (workbook == null)
			return;
		
		if(!show) 
			if(workbook.getMWorkbook().isNew()) {
				((Application) workbook.getApplication()).
				getMainControl().putProperty("ApplicationEvent.BEFORE_SAVE_WORKBOOK_SHOW_UI", false);
		}
	}
	
	/**
	 * 获取另存为时是否显示界面
	 * @return 如果显示界面返回true， 否则返回false
	 */
	public boolean isShowSaveAsUI() {
		// Returns true when there is no workbook. Otherwise the result is just isNew() of the
		// underlying workbook, and the property written by setShowSaveAsUI is not read here.
		Workbook workbook = getWorkbook();
		if (workbook == null)
			return true;
		
		return workbook.getMWorkbook().isNew();
	}
	
	/**
	 * Returns item 1, which is the first entry in the one-based collection of hyperlinks on the
	 * active range. It returns null when the range has none.
	 */
	public Hyperlink getHyperlink(){
		Range r = getRange();
		if(r == null)
			return null;
		
		Hyperlinks hls = r.getHyperlinks();
		if(hls.getCount() > 0){
			return hls.item(1);
		}
		return null;
	}
}
