package org.cef.browser;

import java.awt.Component;
import java.awt.Point;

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

	/** The engine's number for this page, unique while it lives. */
	int getIdentifier();

	/** The developer tools page for this page, inspecting the element at the point. */
	CefBrowser getDevTools(Point inspectAt);

	/** Makes the native page now rather than when its component is first shown. */
	void createImmediately();

	void setFocus(boolean enable);
}
