package com.teamdev.jxbrowser.cookie;

/**
 * Stands in for com.teamdev.jxbrowser.cookie.Cookie of JxBrowser (a commercial Chromium engine for
 * Java), which this build does not carry: a cookie of the engine's store.
 */
public interface Cookie {

	String name();

	String value();

	String domain();

	String path();
}
