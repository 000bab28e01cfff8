/*
 * Keeps three login values (access token, refresh token and auth JSESSIONID) in a shared static
 * array and mirrors them to a one-line comma-separated file in the offline directory. Values come
 * from a CEF or a JxBrowser cookie list, or from the file itself. Saving writes the file only when
 * autoLogin is set and the access token differs from the one on disk. doLogin uses the session to
 * fetch and apply the cloud account state, and isConnect probes the service host with ping.
 */
package emo.system.browser;

import com.teamdev.jxbrowser.cookie.Cookie;

import game.commonkit.WebOfficeHelper;

import emo.system.AppContext2;

import app.cloud.account.AccountInfo;
import app.cloud.account.CloudAccount;
import app.cloud.account.ShareAccountManager;
import app.filebrowser.HomeTabPanel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.cef.network.CefCookie;

public class BrowserCookie {
	/**
	 * Slot order is fixed: index 0 holds the access token, 1 the refresh token and 2 the auth
	 * JSESSIONID; the array is null when no complete set is held.
	 */
	private static String[] cookies;
	public static final String COOKIE_PATH = WebOfficeHelper.getOfflineDir().concat(File.separator).concat("qvbhghjvbvhvnvvh.txt");
	//自动登录标记
	public static boolean autoLogin = false;

	public static String[] getCookies() {
		return cookies;
	}

	public static void setCookie(String[] value) {
		cookies = value;
		saveCookieToLocal();
	}

	/**
	 * A list of one or two entries leaves the stored values untouched and returns false, while a
	 * null list also wipes the file and memory.
	 */
	public static boolean setCefCookies(List list) {
		if (list == null) {
			clearCookies();
		}

		if (list != null && list.size() > 2) {
			cookies = new String[3];
			int count = 0;
			// Scans backwards from the end of the list and stops once three matches are counted,
			// so a later entry of a name is taken before an earlier one.
			for (int i = list.size(); i > 0 && count < 3; ) {
				CefCookie c = (CefCookie) list.get(--i);
				if (c != null) {
					if ("JSESSIONID".equals(c.name) && (c.domain.indexOf("auth") > -1 || c.path.indexOf("auth") > -1)) {
						cookies[2] = c.value;
						count++;
					} else if ("refresh_token".equals(c.name)) {
						cookies[1] = c.value;
						count++;
					} else if ("access_token".equals(c.name)) {
						cookies[0] = c.value;
						count++;
					}
				}
			}
			if (count == 3) {
				saveCookieToLocal();
				return true;
			}
			// Without all three matches the partial array is discarded rather than kept.
			cookies = null;
		}
		return false;
	}

	/**
	 * Does the same extraction as setCefCookies, but reads names through JxBrowser cookie
	 * accessors instead of CEF fields.
	 */
	public static boolean setCookies(List list) {
		if(list==null) clearCookies();
		if(list!=null && list.size()>2) {
			cookies = new String[3];
			int count = 0;
			for(int i = list.size(); i > 0 && count<3;){
				Cookie c = (Cookie)list.get(--i);
				if (c!=null) {
					if (("JSESSIONID").equals(c.name()) && (c.domain().indexOf("auth") > -1 ||c.path().indexOf("auth") > -1 )) {
						cookies[2] = c.value();
						count++;
					} else if (("refresh_token").equals(c.name())) {
						cookies[1] = c.value();
						count++;
					} else if (("access_token").equals(c.name())) {
						cookies[0] = c.value();
						count++;
					}
				}
			}
			if(count==3) {
				saveCookieToLocal();
				return true;
			}
			cookies = null;
		}
		return false;
	}

	public static void clearCookies() {
		deleteLoaclCookie();
		cookies = null;
	}

	public static boolean getLoaclCookie() {
		boolean isLoaclExist = false;
		File file = new File(COOKIE_PATH);
		if (file.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				String line = reader.readLine();
				if (line != null) {
					String[] cookieList = line.split(",");
					// Only a line with exactly three comma-separated parts is accepted; any read
					// error is swallowed and reported as false.
					if (cookieList != null && cookieList.length == 3) {
						cookies = cookieList;
						isLoaclExist = true;
					}
				}
			} catch (Exception e) {
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e1) {
					}
				}
			}
		}
		return isLoaclExist;
	}

	public static void saveCookieToLocal() {
		// The comparison looks only at the access token, so an unchanged token leaves the file as
		// it is.
		if(isSameCookie()) return ;
		deleteLoaclCookie();
		if(cookies==null) return;
		//保持是否自动登录标识
		if(autoLogin==false){
			return;
		}

		File file = new File(COOKIE_PATH);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		FileWriter fileW = null;
		try {
			file.createNewFile();
			fileW = new FileWriter(file);
			fileW.write(cookies[0] + "," + cookies[1] + "," + cookies[2]);
		} catch (Exception e) {
		} finally {
			if (fileW != null) {
				try {
					fileW.close();
				} catch (IOException e) {

				}
			}
		}

	}

	public static void deleteLoaclCookie() {
		File file = new File(COOKIE_PATH);
		if (file.exists()) {
			file.delete();
		}
	}

	public static void doLogin(AppContext2 c2) {
		if (c2 == null) {
			return;
		}
		// The second argument is true when a PE frame exists or peFlag is positive.
		String userInfo = CloudAccount.getUserInfoRemote(null, c2.peFrame != null || c2.peFlag > 0);
		if (userInfo == null) {
			cookies = null;
			return;
		}
		// A response without the success text skips the account update but still loads the client
		// main view.
		if (userInfo.indexOf(CloudAccount.operationSuccessText) != -1) {
			AccountInfo userJson = CloudAccount.parseUserInfo(userInfo);
			if (userJson == null) {
				cookies = null;
				return;
			}
			ShareAccountManager.getInstance().applyUserState(c2, userJson, false);
		}
		HomeTabPanel.loadClientMain();
	}

	public static boolean isConnect(){
		Runtime run = Runtime.getRuntime();
		try{
			Process p = run.exec("ping " + CloudAccount.serviceUrl);
			InputStream is = p.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			StringBuffer buf = new StringBuffer();           //连接响应
			while((line = br.readLine())!=null){           //获得本机的响应
				buf.append(line);             //追加到StringBuffer中
			}
			is.close();
			isr.close();
			br.close();
			// Ping output containing "TTL" after its first character counts as a reply; empty
			// output, no TTL or any exception gives false.
			if(null != buf && !buf.toString().equals("") &&buf.toString().indexOf("TTL")>0){
				return true;
			}
		}catch(Exception e)
		{
			return false;
		}
		return false;
	}

	public static boolean isSameCookie() {
		String[] cookies2 = getLoaclCookie0();
		if (cookies != null && cookies.length == 3 && cookies2 != null && cookies2.length == 3 && cookies[0].equals(cookies2[0])) {
			return true;
		}
		return false;
	}

	/**
	 * Parses the file the same way as getLoaclCookie but returns the parts without touching the
	 * in-memory array, or null when the file is absent or malformed.
	 */
	public static String[] getLoaclCookie0() {
		File file = new File(COOKIE_PATH);
		if (file.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				String line = reader.readLine();
				if (line != null) {
					String[] s = line.split(",");
					if (s != null && s.length == 3) {
						return s;
					}
				}
			} catch (Exception e) {
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e1) {
					}
				}
			}
		}
		return null;
	}

}
