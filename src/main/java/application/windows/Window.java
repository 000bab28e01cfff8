package application.windows;

import application.IApplication;
import application.OfficeBaseImpl;
import application.workbooks.Workbook;

import emo.system.ActionInfo;

/**
 * A document window of the application, over the program's window of the document.
 */
public class Window extends OfficeBaseImpl {

	/** The window state: shown at its own size. */
	public static final int STATE_NORMAL = 0;

	/** The window state: shrunk to an icon. */
	public static final int STATE_MINIMIZED = 1;

	/** The window state: filling the desktop. */
	public static final int STATE_MAXIMIZED = 2;

	private final ActionInfo mwindow;

	public Window(IApplication application, ActionInfo window) {
		super(application, application);
		this.mwindow = window;
	}

	/**
	 * @return the program's window that this window wraps
	 */
	public ActionInfo getMWindow() {
		return mwindow;
	}

	/**
	 * @return the workbook shown in the window
	 */
	public Workbook getWorkbook() {
		writeDebugLog("Window::getWorkbook");
		return getApplication().getWorkbooks().getWorkbook(mwindow.getDocument());
	}

	/**
	 * Brings the window to the front, shown, and gives it the focus.
	 */
	public void activate() {
		writeDebugLog("Window::activate");
		mwindow.activate(true);
	}

	/**
	 * Shows or hides the window.
	 */
	public void setVisible(boolean visible) {
		writeDebugLog("Window::setVisible(" + visible + ")");
		mwindow.setHidden(!visible);
	}

	/**
	 * Sets the window state: STATE_NORMAL, STATE_MINIMIZED or STATE_MAXIMIZED.
	 */
	public void setState(int state) {
		writeDebugLog("Window::setState(" + state + ")");
		switch (state) {
		case STATE_MINIMIZED:
			mwindow.setIconified(true);
			break;
		case STATE_MAXIMIZED:
			mwindow.restoreWindow();
			mwindow.setMaximum(true);
			break;
		default:
			mwindow.restoreWindow();
			mwindow.setMaximum(false);
			break;
		}
	}
}
