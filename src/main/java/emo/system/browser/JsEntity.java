/*
 * Answers page requests about the cloud account by building a window.javaResponse(...) call and
 * running it in the browser. Login state is reported at once when user properties exist or no
 * AppContext2 is found; otherwise a UserLoginStateTask is queued on the Swing event thread.
 */
package emo.system.browser;

import com.teamdev.jxbrowser.js.JsAccessible;

import emo.system.AppContext2;

import app.cloud.account.CloudAccount;

import javax.swing.SwingUtilities;

public class JsEntity {
	
	YozoBrowser browser;

	
	public JsEntity(YozoBrowser browser) {
		this.browser=browser;
	}
	
	//返回"t":已登陆,"f":未登陆
	@JsAccessible
	public void getUserLoginState(String msg){
		//加入回调id
		String jsId=YozoScriptObject.getValue(msg, "jsId");
		String loginState = "f";
		if(CloudAccount.getUserProperties()!=null) {
			loginState="t";
			getUserLoginState(browser,loginState,jsId);
			return ;
		}
		
		AppContext2 appContext2 = AppContext2.findContext(null);
		if(appContext2 == null){
			//返回未登陆
			loginState="f";
			getUserLoginState(browser,loginState,jsId);
			return ;
		}
		SwingUtilities.invokeLater(new UserLoginStateTask(this, appContext2, jsId));
	}
	
	//返回访问令牌
	@JsAccessible
	public void getAuthCookies(String msg){
		String auth = CloudAccount.fetchAccessToken();
		// Nothing is sent without a browser or when YozoBrowserFactory.isLoongnix() is true; the
		// token is fetched before this check.
		if(browser==null || YozoBrowserFactory.isLoongnix()) {
			return ;
		}
		String response = "";
		String jsId=YozoScriptObject.getValue(msg, "jsId");
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("window.javaResponse(");
		// For jsId 7 and token abc this yields
		// window.javaResponse({"jsId":"7","data":{"code":0,"data":{"auth":"abc"}}}).
		strBuilder.append("{\"jsId\":\"").append(jsId).append("\",\"data\":{\"code\":0,\"data\":{\"auth\":\"");
		strBuilder.append(auth).append("\"}}})");
		response = strBuilder.toString();
		
		browser.executeJavaScript(response, browser.getUrl(), 0);
	}
	
	/**将登陆状态返回给页面*/
	public static void getUserLoginState(YozoBrowser browser,String loginState,String jsId) {
		if(browser==null || YozoBrowserFactory.isLoongnix()) {
			return ;
		}
		String response = "";

		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("window.javaResponse(");
		// isLogin carries "t" or "f", e.g. {"jsId":"7","data":{"code":0,"data":{"isLogin":"t"}}}
		// inside the call.
		strBuilder.append("{\"jsId\":\"").append(jsId).append("\",\"data\":{\"code\":0,\"data\":{\"isLogin\":\"");
		strBuilder.append(loginState).append("\"}}})");
		response = strBuilder.toString();
		
		browser.executeJavaScript(response, browser.getUrl(), 0);
	}
	
}
