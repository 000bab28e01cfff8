package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.callback.CefBeforeDownloadCallback;
import org.cef.callback.CefDownloadItem;
import org.cef.callback.CefDownloadItemCallback;

/**
 * Stands in for org.cef.handler.CefDownloadHandler of JCEF (the Chromium Embedded Framework for
 * Java), which this build does not carry: the handler of a page's downloads.
 */
public interface CefDownloadHandler {

	void onBeforeDownload(CefBrowser browser, CefDownloadItem item, String suggestedName,
			CefBeforeDownloadCallback callback);

	void onDownloadUpdated(CefBrowser browser, CefDownloadItem item, CefDownloadItemCallback callback);
}
