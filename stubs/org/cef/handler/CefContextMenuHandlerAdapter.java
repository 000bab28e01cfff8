package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefContextMenuParams;
import org.cef.callback.CefMenuModel;

/**
 * Stands in for org.cef.handler.CefContextMenuHandlerAdapter of JCEF (the Chromium Embedded
 * Framework for Java), which this build does not carry: the handler of a page's context menu,
 * which keeps the menu.
 */
public abstract class CefContextMenuHandlerAdapter implements CefContextMenuHandler {

	@Override
	public void onBeforeContextMenu(CefBrowser browser, CefFrame frame, CefContextMenuParams params, CefMenuModel model) {
	}
}
