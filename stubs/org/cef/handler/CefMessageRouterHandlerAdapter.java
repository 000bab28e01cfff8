package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefQueryCallback;

/**
 * Stands in for org.cef.handler.CefMessageRouterHandlerAdapter of JCEF (the Chromium Embedded
 * Framework for Java), which this build does not carry: the Java side of queries from page
 * scripts, which takes none.
 */
public abstract class CefMessageRouterHandlerAdapter implements CefMessageRouterHandler {

	@Override
	public boolean onQuery(CefBrowser browser, CefFrame frame, long queryId, String request, boolean persistent,
			CefQueryCallback callback) {
		return false;
	}
}
