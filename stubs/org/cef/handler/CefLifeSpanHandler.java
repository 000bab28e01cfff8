package org.cef.handler;

import org.cef.browser.CefBrowser;

/**
 * Stands in for org.cef.handler.CefLifeSpanHandler of JCEF (the Chromium Embedded Framework for
 * Java), which this build does not carry: the handler told when a page is made.
 */
public interface CefLifeSpanHandler {

	void onAfterCreated(CefBrowser browser);
}
