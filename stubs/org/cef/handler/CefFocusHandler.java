package org.cef.handler;

import org.cef.browser.CefBrowser;

/**
 * Stands in for org.cef.handler.CefFocusHandler of JCEF (the Chromium Embedded Framework for Java),
 * which this build does not carry: the handler told when a page takes the keyboard focus.
 */
public interface CefFocusHandler {

	void onGotFocus(CefBrowser browser);
}
