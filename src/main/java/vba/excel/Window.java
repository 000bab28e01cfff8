package vba.excel;

import app.ui.window.DocSettings;

import vba.office.OfficeBaseImpl;

/**
 * One window of the spreadsheet, over the view settings of the frame that shows a workbook.
 */
public class Window extends OfficeBaseImpl {

	private static final short clsid = 2220;
	/** The collection this window belongs to. */
	private final Windows windows;
	/** The workbook shown in this window. */
	private final Workbook workbook;
	private final DocSettings mWindow;

	public Window(Object application, Workbook workbook, Windows windows, DocSettings window) {
		super(application, workbook);
		this.workbook = workbook;
		this.windows = windows;
		this.mWindow = window;
	}

	/**
	 * @return the view settings of the frame this window stands for
	 */
	public DocSettings getMWindow() {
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
