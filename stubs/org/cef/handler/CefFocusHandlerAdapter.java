package org.cef.handler;

import org.cef.browser.CefBrowser;

/**
 * Stands in for org.cef.handler.CefFocusHandlerAdapter of JCEF (the Chromium Embedded Framework for
 * Java), which this build does not carry: a focus handler that does nothing.
 */
public abstract class CefFocusHandlerAdapter implements CefFocusHandler {

	@Override
	public void onGotFocus(CefBrowser browser) {
	}
}
