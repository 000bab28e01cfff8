package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.cookie.CookieStore;

/**
 * Stands in for com.teamdev.jxbrowser.engine.Engine of JxBrowser (a commercial Chromium engine for
 * Java), which this build does not carry: no engine is present, so none can be made.
 */
public abstract class Engine {

	public static Engine newInstance(EngineOptions options) {
		throw new IllegalStateException("no browser engine in this build");
	}

	public abstract Browser newBrowser();

	public abstract CookieStore cookieStore();

	public abstract void close();
}
