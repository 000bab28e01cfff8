package app.api.frame;

import app.api.macro.MacroWindow;
import app.control.SheetWindow;

/**
 * The document windows of the application as the macro object model sees them
 * (app.control.WindowManager).
 */
public interface MenuHelper {

	Menu getApp();
	void setWindowVisible(int type, boolean visible);
	SheetWindow findWindow(String name);
	SheetWindow getCurrentWindow();
	boolean dockWindowNamed(String name);
	boolean dockWindow(MacroWindow sheet);
	boolean showDialog();
	boolean closeCurrentWindow();
	boolean closeWindow(int type);
	void minimizeWindow();
	void setWindowFrozen(boolean freeze);
	boolean isWindowFrozen();
	MacroWindow[] getWindows();
	MacroWindow getWindow(Object ix);
	int getWindowCount();
}
