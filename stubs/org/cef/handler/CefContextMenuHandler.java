package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefContextMenuParams;
import org.cef.callback.CefMenuModel;

/**
 * Stands in for org.cef.handler.CefContextMenuHandler of JCEF (the Chromium Embedded Framework for
 * Java), which this build does not carry: the handler of a page's context menu.
 */
public interface CefContextMenuHandler {

	void onBeforeContextMenu(CefBrowser browser, CefFrame frame, CefContextMenuParams params, CefMenuModel model);
}
