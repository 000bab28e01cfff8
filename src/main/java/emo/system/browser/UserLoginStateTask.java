/*
 * Shows the login dialog, then reads the browser cookies and reports the login state for this user
 * id to the browser. It reports "t" only when exactly three tokens come back, and "f" otherwise,
 * including when the result is null.
 */
package emo.system.browser;

import emo.system.AppContext2;

import app.cloud.account.LoginDialog;

/**
 * 用户登录状态的请求线程
 *
 */
class UserLoginStateTask implements Runnable {
	
	final JsEntity entity;
	
	private final AppContext2 context;
	private final String userId;
	
	UserLoginStateTask(JsEntity entity, AppContext2 context, String userId) {
		this.entity = entity;
		this.context = context;
		this.userId = userId;
	}

	@Override
	public void run() {
		new LoginDialog(context, context.getMainFrame(), true);//拉起登录框
		String[] tokens = BrowserCookie.getCookies();
		if (tokens == null || tokens.length != 3) {
			JsEntity.getUserLoginState(entity.browser, "f", userId);
			return;
		}
		JsEntity.getUserLoginState(entity.browser, "t", userId);
	}

}
