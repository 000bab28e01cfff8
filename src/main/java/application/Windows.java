/*
 * Wraps the document window manager. Each query fetches ActionInfo entries from the manager and
 * wraps them in new Window objects, and the side-by-side methods forward directly to it. Lookups
 * by name and of the focused window return null when the manager has no match.
 */
package application;

import application.resource.com.ComExceptionConstants;
import application.windows.Window;

import emo.system.ActionInfo;
import emo.system.DocWindowManager;

/**
 * 管理文档窗口
 * 
 * @see application.windows.Window
 */
public class Windows extends OfficeBaseImpl implements ComExceptionConstants {

	private DocWindowManager mwindows;

	public Windows(IApplication app, DocWindowManager table) {
		super(app, app);
		mwindows = table;
	}

	public void arrange(int layout, boolean active) {
		writeDebugLog("Windows::arrange(" + layout + "," + active + ")");
		mwindows.tileWindows(layout, active);
	}

	public Window getWindow(String name) {
		writeDebugLog("Windows::getWindow(" + name + ")");
		ActionInfo docs = mwindows.getWindowAt(name);
		if (docs != null) {
			// A new wrapper is built on every call, so two calls for the same window return
			// distinct Window objects.
			Window win = new Window(getApplication(), docs);
			return win;
		}
		return null;
	}

	public Window getActiveWindow() {
		writeDebugLog("Windows::getActiveWindow");
		ActionInfo docs = mwindows.getFocusedWindow();
		if (docs != null) {
			Window win = new Window(getApplication(), docs);
			return win;
		}
		return null;
	}

	public Window[] getAllWindows() {
		writeDebugLog("Windows::getAllWindows");
		// Reads the manager's windows array directly. An empty array gives an empty result;
		// otherwise there is one wrapper per entry, in the same order.
		ActionInfo[] docs = mwindows.windows;
		if (docs.length == 0) {
			return new Window[0];
		} else {
			Window[] wins = new Window[docs.length];
			for (int i = 0; i < docs.length; i++) {
				wins[i] = new Window(getApplication(), docs[i]);
			}
			return wins;
		}
	}

	public Window getFirstWindow() {
		writeDebugLog("Windows::getFirstWindow");
		// Returns the focused window, not the first entry of getAllWindows, so the two results can
		// differ.
		return getActiveWindow();
	}

	public boolean compareSideBySideWith(String doc) {
		writeDebugLog("Windows::compareSideBySideWith(" + doc + ")");
		return mwindows.compareSideBySideWith(doc);
	}

	/**
	 * 用于结束并排查看。
	 */
	public boolean breakSideBySide() {
		writeDebugLog("Windows::breakSideBySide");
		return mwindows.breakSideBySide();
	}

	public void resetPositionSideBySide() {
		writeDebugLog("Windows::resetPositionSideBySide");
		mwindows.layoutPair(-1);
	}

	public void setSyncScrollingSideBySide(boolean b) {
		writeDebugLog("Windows::setSyncScrollingSideBySide(" + b + ")");
		mwindows.setSyncScrolling(b);
	}

	public boolean isSyncScrollingSideBySide() {
		writeDebugLog("Windows::isSyncScrollingSideBySide");
		return mwindows.isSyncScrolling();
	}
}
