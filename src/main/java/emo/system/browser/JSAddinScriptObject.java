/*
 * Registers as both a CEF message router handler and a script object but handles nothing: invoke
 * ignores its data and every query is declined.
 */
package emo.system.browser;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefMessageRouterHandlerAdapter;

/**
 * <p>Title: JSAddinScriptObject</p>
 * <p>Description: Injected object in it</p>
 */
public class JSAddinScriptObject extends CefMessageRouterHandlerAdapter implements JSScriptObject {

	/**
	 * @see emo.system.browser.JSScriptObject#invoke(java.lang.String)
	 */
	@Override
	public void invoke(String data) {
	}
	
	@Override
	public boolean onQuery(CefBrowser browser, CefFrame frame, long query_id, String request, boolean persistent, CefQueryCallback callback) {
		// Returning false tells the CEF message router the query is unhandled, so the router may
		// pass it to other handlers.
		return false;
	}

}
