package org.cef;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefMessageRouter;
import org.cef.handler.CefContextMenuHandler;
import org.cef.handler.CefDialogHandler;
import org.cef.handler.CefDownloadHandler;
import org.cef.handler.CefFocusHandler;
import org.cef.handler.CefJSDialogHandler;
import org.cef.handler.CefLifeSpanHandler;
import org.cef.handler.CefLoadHandler;

/**
 * Stands in for org.cef.CefClient of JCEF (the Chromium Embedded Framework for Java), which this
 * build does not carry: a client of the engine; none can be made without it.
 */
public abstract class CefClient {

	public abstract CefBrowser createBrowser(String url, boolean offscreen, boolean transparent);

	public abstract CefClient addContextMenuHandler(CefContextMenuHandler handler);

	public abstract CefClient addDialogHandler(CefDialogHandler handler);

	public abstract CefClient addDownloadHandler(CefDownloadHandler handler);

	public abstract void addMessageRouter(CefMessageRouter router);

	public abstract CefClient addFocusHandler(CefFocusHandler handler);

	public abstract CefClient addJSDialogHandler(CefJSDialogHandler handler);

	public abstract CefClient addLifeSpanHandler(CefLifeSpanHandler handler);

	public abstract CefClient addLoadHandler(CefLoadHandler handler);
}
