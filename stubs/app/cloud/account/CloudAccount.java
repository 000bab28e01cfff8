package app.cloud.account;

import emo.doors.Document2;
import emo.net.SimpleFileinfo;
import emo.system.AppContext2;
import emo.system.AppPaths;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Stands in for the client of the cloud account service (sign-in, membership, net disk, sharing),
 * whose server this build cannot reach. Nobody is signed in: sign-in fails, the membership level is
 * 0 (none, unpaid), and the net disk and sharing are unavailable. What needs no server works: the
 * local folders, reading fields of a JSON answer, building the service addresses, and the network
 * check.
 */
public class CloudAccount {

	/** The service's base address and its pages */
	public static String serviceUrl = ServiceUrls.SERVICE_BASE_URL;

	public static String accountIndexPage = serviceUrl + "account/index.html";

	public static String signinPage = serviceUrl + "account/signin.html";

	public static String signupPage = serviceUrl + "account/signup.html";

	/** The text in an answer of the service that marks success */
	public static String operationSuccessText = "\"success\":true";

	/** Whether the account page was checked, and whether a sign-in is under way */
	public static boolean pageChecked, loginPending;

	/** The last folder listing of the net disk */
	public static List lastListCache;

	/** The thread that keeps the net disk in step; none runs without the server */
	public static NetMacThread syncThread;

	/** Sign-in codes: 0 success; this one says the server cannot be reached */
	private static final int SERVER_UNREACHABLE = -1;

	// ---- the connection ----

	/** Whether a network interface other than the loopback is up. */
	public static boolean isNetworkOnline() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isUp() && !ni.isLoopback()) {
					return true;
				}
			}
		} catch (SocketException e) {
			// no interfaces to ask
		}
		return false;
	}

	/** The service's server is never reachable from this build. */
	public static boolean isServerReachable() {
		return false;
	}

	public static boolean isOnline() {
		return isNetworkOnline() && isServerReachable();
	}

	public static boolean isNetDiskEnabled() {
		return isOnline();
	}

	public static boolean isNetDiskOff() {
		return !isNetDiskEnabled();
	}

	public void startBackgroundTask(AppContext2 context) {
		// the net disk cannot be kept in step without the server
	}

	public void stopBackgroundTask() {
		if (syncThread != null) {
			syncThread.interrupt();
			syncThread = null;
		}
	}

	// ---- signing in: nobody can sign in ----

	public static int login(String userName, String password, boolean remember, boolean autoLogin) {
		loginPending = false;
		return SERVER_UNREACHABLE;
	}

	public static boolean autoLogin() {
		return false;
	}

	public static boolean logout() {
		clearUserSession();
		return true;
	}

	public static void clearUserSession() {
		lastListCache = null;
		loginPending = false;
	}

	public static int verifySession(AppContext2 context, AccountInfo user, boolean refresh) {
		return SERVER_UNREACHABLE;
	}

	public static void refresh(AppContext2 context, Object target) {
		lastListCache = null;
	}

	/** The signed-in user's properties; null while nobody is signed in. */
	public static Properties getUserProperties() {
		return null;
	}

	public static Properties readAutoLoginProperties() {
		return null;
	}

	public static Properties registerDevice(String deviceId) {
		return null;
	}

	public static AccountInfo getAccount() {
		return null;
	}

	public static AccountInfo getCurrent() {
		return null;
	}

	public static AccountInfo loadCookieUser() {
		return null;
	}

	public static String getAccountKey() {
		return null;
	}

	public static boolean loadOfflineInfo() {
		return false;
	}

	/** A user without a user id in the properties is a guest. */
	public static boolean isGuest(Properties properties) {
		return properties == null || readProperty(properties, "userId") == null;
	}

	public static String readProperty(Properties properties, String key) {
		return properties == null ? null : properties.getProperty(key);
	}

	/** No membership: level 0. */
	public static int getMembershipLevelCached() {
		return 0;
	}

	public static int fetchMembershipLevel() {
		return 0;
	}

	public static String fetchAccessToken() {
		return null;
	}

	public static String getUserInfoRemote(String token, boolean withDocument) {
		return null;
	}

	public static boolean updateUserInfo(AccountInfo account) {
		return false;
	}

	public static int changePassword(String oldPassword, String newPassword) {
		return SERVER_UNREACHABLE;
	}

	public static boolean uploadUserPortrait(String fileName, byte[] data) {
		return false;
	}

	/** The user described by a JSON answer of the service; null for no answer. */
	public static AccountInfo parseUserInfo(String json) {
		if (json == null) {
			return null;
		}
		AccountInfo info = new AccountInfo();
		info.setName(readJsonField(json, "name"));
		info.setEmail(readJsonField(json, "email"));
		info.setPhone(readJsonField(json, "phone"));
		info.setCompany(readJsonField(json, "company"));
		info.setVipLevel(readJsonField(json, "vipLevel"));
		return info;
	}

	/** The value of a field of a flat JSON text: a string without its quotes, or a number or word; null when absent. */
	public static String readJsonField(String json, String field) {
		if (json == null || field == null) {
			return null;
		}
		int at = json.indexOf("\"" + field + "\"");
		if (at < 0) {
			return null;
		}
		int colon = json.indexOf(':', at + field.length() + 2);
		if (colon < 0) {
			return null;
		}
		int i = colon + 1;
		while (i < json.length() && Character.isWhitespace(json.charAt(i))) {
			i++;
		}
		if (i < json.length() && json.charAt(i) == '"') {
			StringBuilder buf = new StringBuilder();
			for (i++; i < json.length() && json.charAt(i) != '"'; i++) {
				char c = json.charAt(i);
				if (c == '\\' && i + 1 < json.length()) {
					c = json.charAt(++i);
				}
				buf.append(c);
			}
			return buf.toString();
		}
		int end = i;
		while (end < json.length() && ",}] \t\r\n".indexOf(json.charAt(end)) < 0) {
			end++;
		}
		return end > i ? json.substring(i, end) : null;
	}

	// ---- the net disk: empty without the server ----

	public static String listDirectoryFull(String token, String path, boolean foldersOnly, boolean withSize, boolean cached) {
		return null;
	}

	/** The listing of one cloud folder, as the file dialog reads it; none without the server. */
	public static String listFolder(String token, String path) {
		return null;
	}

	public static List listChildren(Properties properties, String path, boolean foldersOnly) {
		return Collections.emptyList();
	}

	public static String getRecentlyUsedFiles(String token, String appType) {
		return null;
	}

	public static long getPermissions(Properties properties, String folderId) {
		return 0;
	}

	public static boolean downloadFile(AppContext2 context, SimpleFileinfo file) {
		return false;
	}

	public static Document2 openFile(AppContext2 context, SimpleFileinfo file) {
		return null;
	}

	public static String createPublishLink(String fileName, boolean withPassword) {
		return null;
	}

	/** The address of a file on the service. */
	public static String buildDownloadUrl(String token, String fileId) {
		return serviceUrl + "file/download?token=" + encode(token) + "&fileId=" + encode(fileId);
	}

	/** The address that signs the user of a token out. */
	public static String buildLogoutUrl(String token) {
		return serviceUrl + "account/logout?token=" + encode(token);
	}

	/** The address that takes a file upload into a folder. */
	public static String buildUploadFileUrl(String token, String fileName, String folderId, String target) {
		return serviceUrl + "file/upload?token=" + encode(token) + "&name=" + encode(fileName) + "&folder=" + encode(folderId)
			+ "&target=" + encode(target);
	}

	private static String encode(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getAppValue() {
		return "office";
	}

	// ---- pages of the service: they cannot be opened ----

	public static boolean openSignupPage(AppContext2 context) {
		return false;
	}

	public static boolean openForgetPasswordPage(AppContext2 context) {
		return false;
	}

	public static boolean openRedirectPage(AppContext2 context, AccountInfo account) {
		return false;
	}

	// ---- local folders ----

	/** The folder that holds the local copies of cloud files. */
	public static String getUserRootPath() {
		return AppPaths.getPath(4) + File.separatorChar + "Cloud";
	}

	public static String getUserDirectory() {
		return getUserRootPath() + File.separatorChar + "guest";
	}

	/** Where the user's portrait is kept locally. */
	public static String cachePortrait(AccountInfo account) {
		String name = account == null || account.getName() == null ? "guest" : account.getName();
		return getUserRootPath() + File.separatorChar + "portrait" + File.separatorChar + name + ".png";
	}
}
