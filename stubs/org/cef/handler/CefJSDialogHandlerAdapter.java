package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.callback.CefJSDialogCallback;
import org.cef.misc.BoolRef;

/**
 * Stands in for org.cef.handler.CefJSDialogHandlerAdapter of JCEF (the Chromium Embedded Framework
 * for Java), which this build does not carry: leaves every dialog to the engine's own.
 */
public abstract class CefJSDialogHandlerAdapter implements CefJSDialogHandler {

	@Override
	public boolean onJSDialog(CefBrowser browser, String originUrl, JSDialogType dialogType, String messageText,
			String defaultPromptText, CefJSDialogCallback callback, BoolRef suppressMessage) {
		return false;
	}
}
