package org.cef.browser;

import org.cef.handler.CefMessageRouterHandler;

/**
 * Stands in for org.cef.browser.CefMessageRouter of JCEF (the Chromium Embedded Framework for
 * Java), which this build does not carry: the route of queries from page scripts to Java; none is
 * made without the engine.
 */
public abstract class CefMessageRouter {

	public static class CefMessageRouterConfig {
		public String jsQueryFunction;
		public String jsCancelFunction;

		public CefMessageRouterConfig(String queryFunction, String cancelFunction) {
			this.jsQueryFunction = queryFunction;
			this.jsCancelFunction = cancelFunction;
		}
	}

	/** A router with the engine's default functions, cefQuery and cefQueryCancel. */
	public static CefMessageRouter create() {
		return create(new CefMessageRouterConfig("cefQuery", "cefQueryCancel"));
	}

	public static CefMessageRouter create(CefMessageRouterConfig config) {
		throw new IllegalStateException("no browser engine in this build");
	}

	public abstract boolean addHandler(CefMessageRouterHandler handler, boolean first);
}
