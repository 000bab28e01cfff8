package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.network.CefRequest;

/**
 * Stands in for org.cef.handler.CefLoadHandler of JCEF (the Chromium Embedded Framework for Java),
 * which this build does not carry: the handler of a page's loading stages.
 */
public interface CefLoadHandler {

	enum ErrorCode {
		ERR_NONE, ERR_FAILED, ERR_ABORTED, ERR_INVALID_ARGUMENT, ERR_INVALID_HANDLE, ERR_FILE_NOT_FOUND,
		ERR_TIMED_OUT, ERR_CONNECTION_REFUSED, ERR_NAME_NOT_RESOLVED, ERR_INTERNET_DISCONNECTED,
		ERR_INVALID_URL, ERR_UNKNOWN_URL_SCHEME
	}

	void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack, boolean canGoForward);

	void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transitionType);

	void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode);

	void onLoadError(CefBrowser browser, CefFrame frame, ErrorCode errorCode, String errorText, String failedUrl);
}
