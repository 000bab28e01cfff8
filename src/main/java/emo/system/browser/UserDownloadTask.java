/*
 * Runnable that makes one request to the configured server's /office/userDownload endpoint. It
 * passes the three tokens and the id read from the user info string, and ignores whatever
 * fetchUrlText returns.
 */
package emo.system.browser;

import game.commonkit.WebOfficeHelper;
import emo.system.AppConfig;

/**
 * 用户下载的请求线程
 *
 */
class UserDownloadTask implements Runnable {

	final YozoScriptObject scriptObject;
	
	/**
	 * Read in the order access token, refresh token, JSESSIONID, so at least three entries are
	 * needed.
	 */
	private final String[] tokens;
	private final String userInfo;
	
	UserDownloadTask(YozoScriptObject scriptObject, String[] tokens,
			String userInfo) {
		this.scriptObject = scriptObject;
		this.tokens = tokens;
		this.userInfo = userInfo;
	}

	@Override
	public void run() {
		WebOfficeHelper.fetchUrlText(AppConfig
				.get(11)
				+ "/office/userDownload?access_token="
				+ tokens[0]
				+ "&refresh_token="
				+ tokens[1]
				+ "&JSESSIONID=" + tokens[2] + "&id=" + YozoScriptObject.getValue(userInfo, "id"));
	}
	
}
