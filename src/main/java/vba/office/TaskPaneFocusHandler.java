/*
 * When a task pane's CEF browser gains focus, this handler clears the Swing focus owner, marks the
 * pane's plugin as current, and then gives the browser focus.
 */
package vba.office;

import java.awt.KeyboardFocusManager;

import org.cef.browser.CefBrowser;
import org.cef.handler.CefFocusHandlerAdapter;

class TaskPaneFocusHandler extends CefFocusHandlerAdapter {
	final TaskPane pane;

	TaskPaneFocusHandler(TaskPane taskPane) {
		pane = taskPane;
	}

	@Override
	public void onGotFocus(CefBrowser browser) {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().clearFocusOwner();
		AbstractApplication.setCurrentPlugin(pane.pluginName);
	    browser.setFocus(true);
	}
}
