package vba.excel;

import emo.system.ActionInfo;

import vba.office.OfficeBaseImpl;

/**
 * One window of the spreadsheet, over the document window that shows a workbook.
 */
public class Window extends OfficeBaseImpl {

	private static final short clsid = 2220;
	/** The collection this window belongs to. */
	private final Windows windows;
	/** The workbook shown in this window. */
	private final Workbook workbook;
	private final ActionInfo mWindow;

	public Window(Object application, Workbook workbook, Windows windows, ActionInfo window) {
		super(application, workbook);
		this.workbook = workbook;
		this.windows = windows;
		this.mWindow = window;
	}

	/**
	 * @return the document window this window stands for
	 */
	public ActionInfo getMWindow() {
		return mWindow;
	}

	/**
	 * @return the active sheet of the workbook shown in this window, or null where the window shows
	 *         no workbook
	 */
	public Object getActiveSheet() {
		return invoke(this, "getActiveSheetImpl", null, null);
	}

	public Object getActiveSheetImpl() {
		writeLog("Window::getActiveSheet");
		return workbook != null ? workbook.getActiveSheet() : null;
	}
}
