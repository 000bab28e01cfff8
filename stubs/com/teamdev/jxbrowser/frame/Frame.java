package com.teamdev.jxbrowser.frame;

/**
 * Stands in for com.teamdev.jxbrowser.frame.Frame of JxBrowser (a commercial Chromium engine for
 * Java), which this build does not carry: a frame of an engine page.
 */
public interface Frame {

	/** Runs the script; its value (a JsObject for script objects) comes back. */
	<T> T executeJavaScript(String script);

	void loadUrl(String url);
}
