package org.cef.network;

import org.cef.callback.CefCookieVisitor;

/**
 * Stands in for org.cef.network.CefCookieManager of JCEF (the Chromium Embedded Framework for
 * Java), which this build does not carry: the engine's cookie store; there is none without the
 * engine.
 */
public abstract class CefCookieManager {

	/** The store of the engine; null, as the engine did not start. */
	public static CefCookieManager getGlobalManager() {
		return null;
	}

	public abstract boolean setCookie(String url, CefCookie cookie);

	public abstract boolean visitAllCookies(CefCookieVisitor visitor);

	public abstract boolean deleteCookies(String url, String name);
}
