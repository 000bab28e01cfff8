package org.cef.browser;

import java.awt.Component;

/**
 * Stands in for org.cef.browser.CefBrowser of JCEF (the Chromium Embedded Framework for Java),
 * which this build does not carry: a page of the engine.
 */
public interface CefBrowser {

	Component getUIComponent();

	String getURL();

	void loadURL(String url);

	void executeJavaScript(String code, String url, int line);

	void close(boolean force);
}
