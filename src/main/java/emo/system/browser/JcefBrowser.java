/*
 * Wraps one embedded Chromium browser for the YozoBrowser interface. initialize() must run first:
 * it extends the native library path, starts the engine once per process and keeps the global
 * cookie manager. Each constructor then makes its own client, with an emptied context menu plus
 * download and file-dialog handlers, and a browser whose UI component callers embed. loadUrl
 * navigates or replaces that browser and writes stored tokens as cookies, while script routers
 * link page JavaScript to Java objects.
 */
package emo.system.browser;

import emo.ebeans.UIConstants;
import emo.product.install.InstallKit;
import emo.system.ControlSystem;
import emo.system.ErrorLog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import org.cef.CefApp;
import org.cef.CefClient;
import org.cef.CefSettings;
import org.cef.OS;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefMessageRouter;
import org.cef.browser.CefMessageRouter.CefMessageRouterConfig;
import org.cef.callback.CefWebPluginInfoVisitor;
import org.cef.network.CefCookie;
import org.cef.network.CefCookieManager;
import org.cef.network.CefWebPluginInfo;
import org.cef.network.CefWebPluginManager;

public class JcefBrowser extends Frame implements YozoBrowser {
	
	private static final long serialVersionUID = -5570653778104813836L;

	private static CefApp cefApp;

	private CefClient client;

	/**
	 * Static, so it fixes windowed or windowless rendering for every browser created later;
	 * initialize() may switch it off.
	 */
	private static boolean useOSR = true;

	private static boolean isTransparent = false;

	CefBrowser browser;

	private Component browserUI;

	Frame frame;
	Dialog dialog;

	private static CefCookieManager cookieManager;

	// 单号
	private static int maxIndex = 0;
	/**
	 * Creation order: the first browser built gets 0, the next 1, and so on.
	 */
	private int index;

	/**
	 * 获取CefApp引用
	 * @return CefApp
	 */
	public static synchronized CefApp initialize() {
		try {
			// Returns null while ControlSystem.enabled is false and the existing engine on later
			// calls; synchronized stops two threads from starting it twice.
			if (!ControlSystem.enabled || cefApp != null) {
				return cefApp;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				ErrorLog.log(e);
			}

			addLibraryDir(InstallKit.getInstallPath().concat("Lib/jcef"));

			if (OS.isLinux()) {
				// Calls CefApp.startup through reflection with one null String[] argument; a false
				// result throws, and the outer catch logs it and returns null.
				if (!((Boolean) Class.forName("org.cef.CefApp").getMethod("startup", new Class[] { String[].class })
						.invoke(null, new Object[1]))) {
					throw new Exception("Startup initialization failed!");
				}
			}

			String[] switches = new String[] { "--no-proxy-server", "--disable-gpu-sandbox" };
			CefApp.addAppHandler(new AppHandler(switches));

			CefSettings settings = new CefSettings();
			// Windowless rendering needs JOGL; if GLProfile cannot load, browsers use windowed
			// mode, as they always do on Windows.
			try {
				Class.forName("com.jogamp.opengl.GLProfile");
			} catch (Throwable e) {
				useOSR = false;
			}
			if (org.cef.OS.isWindows()) {
				useOSR = false;
			}
			settings.windowless_rendering_enabled = useOSR;
			settings.remote_debugging_port = 9222;

			cefApp = CefApp.getInstance(switches,settings);

			cefApp.createClient();

			// Set only here, so clearCookie, setCookie and getCookie need a successful
			// initialize() first.
			cookieManager = CefCookieManager.getGlobalManager();

			return cefApp;
		} catch (Throwable e) {
			ErrorLog.log(e);
		}
		return null;
	}

	public static void setUseOSR(boolean useOSR) {
		JcefBrowser.useOSR = useOSR;
	}

	public static boolean isUsingOSR() {
		return useOSR;
	}

	protected JcefBrowser(Frame frame, String url) throws Exception {
		this.frame = frame;
		createBrowser(url);
	}

	protected JcefBrowser(Dialog dlg, String url) throws Exception {
		this.dialog = dlg;
		createBrowser(url);
	}

	protected JcefBrowser(String url) throws Exception {
		createBrowser(url);
	}

	private void createBrowser(String url) throws Exception {
		if (CefApp.getState() == CefApp.CefAppState.NONE) {
			throw new Exception("未初始化浏览器引擎。");
		}

		client = cefApp.createClient();
		client.addContextMenuHandler(new ContextMenuHandler(this));

		if (url != null && url.indexOf("blank") < 0 && url.indexOf("isnew=") < 0) {
			if (url.indexOf("?") > 0) {
				url += "&isnew=1";
			} else {
				url += "?isnew=1";
			}
		}

		this.browser = client.createBrowser(url, useOSR, isTransparent);
		browserUI = browser.getUIComponent();

		index = maxIndex;
		maxIndex++;
		//客户端覆盖对话框，直接在客户端处理上下传
		overrideDialog();
		modifyRequestHeaders();
	}

	@Override
	public Component getComponent() {
		return browserUI;
	}

	@Override
	public void loadUrl(String url) {
		loadUrl(url, true);
	}

	@Override
	public void loadUrl(String url, boolean isNew) {
		if (url == null || url.length() == 0) {
			return;
		}

		if (url != null && isNew && url.indexOf("blank") < 0) {
			if (url.indexOf("?") > 0) {
				url += "&isnew=1";
			} else {
				url += "?isnew=1";
			}

		}

		// An about:blank page, or the empty URL of a browser that has not loaded yet, counts as no
		// page.
		boolean isAbout = false;
		if (browser != null && null != browser.getURL() && browser.getURL().indexOf("about:blank") > -1) {
			isAbout = true;
		} else if (browser != null && "".equals(browser.getURL())) {  //浏览器创建了还没加载页面时，地址为0长度的字符串
			isAbout = true;
		}
		// A real page is navigated in place; otherwise a new browser from the same client replaces
		// the field, which is why the UI component is fetched again.
		if (browser != null && browser.getURL() != null && !isAbout) {
			browser.loadURL(url);
		} else {
			browser = client.createBrowser(url, useOSR, isTransparent);
		}
		browserUI = browser.getUIComponent();

		//这里手动添加cookie
		String strCookies[] = BrowserCookie.getCookies();
		// Domain follows the URL: office-portal.example or office-share.example get their own
		// domain, anything else the default.
		String domain = ".office-service.example";
		if (url.contains("office-portal.example")) {
			domain = ".office-portal.example";
		} else if (url.contains("office-share.example")) {
			domain = ".office-share.example";
		}
		// Tokens are written only when exactly three values come back, from the first two.
		if (strCookies != null && strCookies.length == 3) {
			JcefBrowser.setCookie(url, "access_token", strCookies[0], domain, "/");
			JcefBrowser.setCookie(url, "refresh_token", strCookies[1], domain, "/");
		}
	}

	@Override
	public String getUrl() {
		return browser.getURL();
	}

	@Override
	public void dispose(boolean kill) {
		browser.close(true);
	}

	@Override
	public void registerYozoScript(String routerName, YozoScriptObject window) {
		// Adds two routers per call: one under the caller's name forwarding to window, and one
		// named jsEntity serving login-state and token requests for this browser.
		CefMessageRouter router = CefMessageRouter.create(new CefMessageRouterConfig(routerName,null));

		//加载js代码的message路由handler，详见JcefScriptHandler
		JcefScriptHandler scriptHandler = new JcefScriptHandler(window,browser);
		router.addHandler(scriptHandler,true);
		//添加router
		client.addMessageRouter(router);
		
		CefMessageRouter router1 = CefMessageRouter.create(new CefMessageRouterConfig("jsEntity",null));
		JcefScriptHandler scriptHandler1 = new JcefScriptHandler(new JsEntity(this),browser);
		router1.addHandler(scriptHandler1,true);
		//添加router
		client.addMessageRouter(router1);
	}

	@Override
	public void registerAddinScript(String routerName, JSAddinScriptObject addinScriptObject) {
		CefMessageRouter router = CefMessageRouter.create(new CefMessageRouterConfig(routerName,null));

		router.addHandler(addinScriptObject,true);
		//添加router
		client.addMessageRouter(router);
	}

	public static void disposeAllBrowser() {
		// Disposes the shared engine behind every instance, not only this one.
		CefApp.getInstance().dispose();
	}

	@Override
	public void overrideDownload() {
		JcefDownloadHandler jcefDownloadHandler = new JcefDownloadHandler(this);

		client.addDownloadHandler(jcefDownloadHandler);
	}

	@Override
	public void overrideUpload() {
		JcefDialogHandler dialogHandler = new JcefDialogHandler(this);

		client.addDialogHandler(dialogHandler);
	}

	@Override
	public void overrideDialog() {
		//  上下传链接都要覆盖
		overrideDownload();
		overrideUpload();
	}

	/**
	 * Null URL and name delete every cookie in the global manager; init() calls this.
	 */
	public static void clearCookie() {
		//清除所有cookie
		cookieManager.deleteCookies(null,null);
	}

	@Override
	public void printPlugin() {
		CefWebPluginManager pluginManager = CefWebPluginManager.getGlobalManager();
		class PluginVisitor implements CefWebPluginInfoVisitor {
			public boolean visit(CefWebPluginInfo info, int count, int total) {
				info.getName();
				info.getDescription();
				info.getVersion();
				info.getPath();
				return true;
			}
		}
		PluginVisitor pluginVisitor = new PluginVisitor();
		if (pluginManager == null) {
			throw new NullPointerException("Plugin manager is null");
		}
		pluginManager.visitPlugins(pluginVisitor);
	}

	@Override
	public void setDownloadHandler(boolean present) {

	}

	@Override
	public Dialog getDialog() {
		return dialog;
	}

	@Override
	public List getBrowserCookie() {
		return null;
	}

	@Override
	public void executeJavaScript(String code,String url,int startLine) {
		// On the Swing event thread the script runs from a JcefExecuteJsTask on a new thread; any
		// other thread calls the browser directly.
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(new JcefExecuteJsTask(this,code,url,startLine)).start();
		}else {
			browser.executeJavaScript(code, url, startLine);
		}
	}

	public static boolean setCookie(String url, String name, String value, String domain, String path) {
		java.util.Date cre = new java.util.Date();
		// Expiry is 24*60*60*1000 = 86,400,000 ms, one day after creation; the cookie is
		// HTTP-only, not secure, and its last access equals its creation time.
		java.util.Date exp = new java.util.Date(cre.getTime()+24*60*60*1000);
		CefCookie cefCookie = new CefCookie(
				name,
				value,
				domain,
				path,
				false,
				true,
				cre,
				cre,
				true,
				exp);
		return cookieManager.setCookie(url, cefCookie);
	}

	public static List getCookie() {
		CookieVisitor cookieVisitor = new CookieVisitor();
		if(cookieManager == null) {
			throw new NullPointerException("Cookie manager is null");
		}
		if(cookieManager.visitAllCookies(cookieVisitor)) {
			//返回 true 时需要等待回调完成，加入睡眠
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				//忽略中断
			}
			return cookieVisitor.getCookies();
		}
		return null;
	}

	public int getIndex(){
		return index;
	}

	/**
	 * Adds libraryPath to the native library search path at runtime by editing private ClassLoader
	 * fields through reflection; any exception is swallowed.
	 */
	private static void addLibraryDir(String libraryPath) {
		try{
			//读取现有库路径
			Field field = ClassLoader.class.getDeclaredField("usr_paths");
			field.setAccessible(true);
			String[] paths = (String[])field.get(null);
			StringBuilder sb = new StringBuilder();
			for(int i=0;i<paths.length;i++){
				if(!libraryPath.equals(paths[i])){//将非重复路径加入
					// Separator is ':' when UIConstants.OS is 1, else ';'; for paths {"/a","/b"}
					// with OS 1 the result is "/a:/b:" then libraryPath, which always goes last.
					if(UIConstants.OS == 1){
						sb.append(paths[i]).append(':');
					}else{
						sb.append(paths[i]).append(';');
					}
				}
			}
			sb.append(libraryPath);
			//设置新的库路径
			System.setProperty("java.library.path",sb.toString());
			// Clearing sys_paths makes the class loader rebuild its list from java.library.path at
			// the next native library load.
			Field fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");
			fieldSysPath.setAccessible(true);
			//将sys_paths置为null
			fieldSysPath.set(null, null);
		}catch(Exception ex){	
		}
	}

	@Override
	public void init() {
		clearCookie();
	}

	public void modifyRequestHeaders() {
	}

	@Override
	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void loadUrl() {
	}

}
