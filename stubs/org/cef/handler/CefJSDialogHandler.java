package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.callback.CefJSDialogCallback;
import org.cef.misc.BoolRef;

/**
 * Stands in for org.cef.handler.CefJSDialogHandler of JCEF (the Chromium Embedded Framework for
 * Java), which this build does not carry: the handler of a page script's alert, confirm and prompt.
 */
public interface CefJSDialogHandler {

	enum JSDialogType {
		JSDIALOGTYPE_ALERT, JSDIALOGTYPE_CONFIRM, JSDIALOGTYPE_PROMPT
	}

	/**
	 * Returns true when the handler shows the dialog and answers through the callback; setting
	 * suppressMessage and returning false drops the dialog.
	 */
	boolean onJSDialog(CefBrowser browser, String originUrl, JSDialogType dialogType, String messageText,
			String defaultPromptText, CefJSDialogCallback callback, BoolRef suppressMessage);
}
