/*
 * Routes page JavaScript queries to Java by the prefix of the request string: "invoke" and
 * "request" go to the YozoScriptObject, "getUserLoginState" and "getAuthCookies" to the JsEntity.
 */
package emo.system.browser;

import app.cloud.account.CloudAccount;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefMessageRouterHandlerAdapter;

public class JcefScriptHandler extends CefMessageRouterHandlerAdapter {
	private YozoScriptObject script;

	private JsEntity jsEntity;
	
	private CefBrowser browser;

	/**
	 * 前端js脚本所用handler
	 * @param window js脚本调用类
	 */
	public JcefScriptHandler(YozoScriptObject window,CefBrowser cefBrowser) {
		script = window;
		browser = cefBrowser;
	}
	
	public JcefScriptHandler(JsEntity jsEntity,CefBrowser cefBrowser) {
		this.jsEntity = jsEntity;
		browser = cefBrowser;
	}
	
	@Override
	public boolean onQuery(CefBrowser browser, CefFrame frame, long query_id, String request,
						   boolean persistent, CefQueryCallback callback) {

		// The exact login request first injects a jsObject.login call carrying the access token,
		// then also falls through to the invoke branch below.
		if ("invoke{method:login}".equals(request)) {
			String access_token = CloudAccount.fetchAccessToken();
			browser.executeJavaScript(new StringBuilder().append("jsObject.login(\"").append(access_token).append("\")").toString(), "about:blank", 0);
		}
		
		String invokePrefix = "invoke";
		if (request.startsWith(invokePrefix)) {
			// For "invokeFoo" the method name is "Foo".
			String methodName = request.substring(invokePrefix.length());
			//调用
			script.invoke(methodName);
			return true;
		}
		
		if (request.startsWith("getUserLoginState")) {
			jsEntity.getUserLoginState(request);
			return true;
		}
		
		if (request.startsWith("getAuthCookies")) {
			jsEntity.getAuthCookies(request);
			return true;
		}

		String requestPrefix = "request";
		if (request.startsWith(requestPrefix)) {
			String requestData = request.substring(requestPrefix.length());
			//调用
			callback.success(script.request(requestData));
			return true;
		}
		
		// False leaves unmatched queries to other handlers.
		return false;
	}
}
