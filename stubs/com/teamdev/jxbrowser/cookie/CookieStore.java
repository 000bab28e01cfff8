package com.teamdev.jxbrowser.cookie;

import java.util.List;

/**
 * Stands in for com.teamdev.jxbrowser.cookie.CookieStore of JxBrowser (a commercial Chromium
 * engine for Java), which this build does not carry: the engine's cookie store.
 */
public interface CookieStore {

	List<Cookie> cookies();
}
