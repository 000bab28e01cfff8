package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.network.CefRequest;

/**
 * Stands in for org.cef.handler.CefLoadHandlerAdapter of JCEF (the Chromium Embedded Framework for
 * Java), which this build does not carry: a load handler that lets every stage pass.
 */
public abstract class CefLoadHandlerAdapter implements CefLoadHandler {

	@Override
	public void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack, boolean canGoForward) {
	}

	@Override
	public void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transitionType) {
	}

	@Override
	public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {
	}

	@Override
	public void onLoadError(CefBrowser browser, CefFrame frame, ErrorCode errorCode, String errorText, String failedUrl) {
	}
}
