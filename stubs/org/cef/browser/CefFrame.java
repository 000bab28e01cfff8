package org.cef.browser;

/**
 * Stands in for org.cef.browser.CefFrame of JCEF (the Chromium Embedded Framework for Java), which
 * this build does not carry: a frame of an engine page.
 */
public interface CefFrame {

	String getURL();

	void executeJavaScript(String code, String url, int line);
}
