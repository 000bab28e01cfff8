package org.cef.handler;

import org.cef.browser.CefBrowser;

/**
 * Stands in for org.cef.handler.CefLifeSpanHandlerAdapter of JCEF (the Chromium Embedded Framework
 * for Java), which this build does not carry: a life span handler that does nothing.
 */
public abstract class CefLifeSpanHandlerAdapter implements CefLifeSpanHandler {

	@Override
	public void onAfterCreated(CefBrowser browser) {
	}
}
