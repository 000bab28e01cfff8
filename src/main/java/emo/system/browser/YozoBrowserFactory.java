/*
 * Picks an embedded browser engine when the class loads, by checking which native runtime files
 * exist in the Lib folder under AppPaths.getPath(7), and then starts that engine once. The shared
 * static browserImpl decides which engine is used, and cefApp or engine holds the started
 * instance. The accessors read that shared state. Page views, cookie clearing and disposal act
 * only when cefApp was created. Start-up failures are mostly swallowed, which leaves the instance
 * fields null.
 */
package emo.system.browser;

import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;

import app.browser.config.BrowserSetup;
import emo.ebeans.UIConstants;
import emo.product.install.InstallKit;
import emo.system.AppPaths;
import emo.system.ErrorLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.cef.CefApp;
import org.cef.CefSettings;
import org.cef.OS;

/** 正文浏览器工厂类 */
public final class YozoBrowserFactory {

	/** 配置信息对象 */
	public static EngineOptions options;
	/** JxBrowser 浏览器引擎对象 */
	public static Engine engine;
	/** 正文使用的浏览器引擎 */
	public static BrowserImpl browserImpl;
	/** cef */
	private static CefApp cefApp;

	static {
		String separator = File.separator;
		String libDir = AppPaths.getPath(7) + separator + "Lib" + separator;
		// 存在 jcef 的运行库
		if (new File(libDir + "jcef" + separator + "jcef.dll").exists()
				|| new File(libDir + "jcef" + separator + "libjcef.so").exists()) {
			// jcef is checked first, so if both runtimes are installed, JCEF wins.
			browserImpl = BrowserImpl.JCEF;
		}

		else if (new File(libDir + "JxBrowser" + separator + "chromium.exe").exists()
				|| new File(libDir + "JxBrowser" + separator + "chromium").exists()) {
			browserImpl = BrowserImpl.JXBROWSER;
		} else {
			browserImpl = BrowserImpl.NONE;
		}
		// Runs only after browserImpl is set, because initialize branches on it.
		initialize();
	}

	/**
	 * 当前系统是否支持正文浏览器
	 */
	public static boolean isSupportYozoBrowser() {
		String name = System.getProperty("os.name").toLowerCase();
		if (name.startsWith("win") //
				|| name.startsWith("linux")) {
			// The exact name "windows xp" and the loongarch64 architecture are excluded even when
			// a runtime exists.
			if ("windows xp".equals(name) || "loongarch64".equals(System.getProperty("os.arch"))) {
				return false;
			}
			return !browserImpl.equals(BrowserImpl.NONE);
		}

		return false;
	}

	/*
	 * 是否使用 jcef 引擎
	 */
	public static boolean isLoongnix() {
		return browserImpl.equals(BrowserImpl.JCEF);
	}

	/**
	 * 获取浏览器
	 */
	public static Object getWB() {
		try {
			if (isLoongnix()) {
				// If JCEF was never started, the thrown exception is caught below and null is
				// returned.
				if (CefApp.getState() == CefApp.CefAppState.NONE) {
					throw new Exception("未初始化浏览器引擎。");
				}
				return cefApp;
			}
			// In JXBROWSER or NONE mode this returns engine, which is null if its start failed.
			return engine;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 初始化 jcef 引擎
	 */
	@SuppressWarnings("deprecation")
	private static void initJcef() {
		// Registers the jcef folder as a native search path before any CefApp setup.
		addLibraryDir(InstallKit.getInstallPath().concat("Lib/jcef"));

		if (OS.isLinux()) {
			try {
				Class<?> clazz = Class.forName("org.cef.CefApp");
				Method m = clazz.getMethod("startup", new Class[] { String[].class });
				// Passes a single null as the String[] argument; a false result or any failure is
				// only logged, and setup continues.
				if (!(boolean) m.invoke(null, new Object[1])) {
					throw new Exception("Startup initialization failed!");
				}
			} catch (Exception e) {
				ErrorLog.log(e);
			}
		}

		// The handler is registered before getInstance creates the app.
		CefApp.addAppHandler(new AppHandler(null));
		CefSettings settings = new CefSettings();
		settings.windowless_rendering_enabled = false;

		cefApp = CefApp.getInstance(settings);
	}

	/**
	 * 初始化 jxbrowser
	 */
	private static void initJxbrowser() {
		engine = Engine.newInstance(BrowserSetup.createOptions(true));
	}

	/**
	 * 初始化浏览器
	 */
	public static void initialize() {
		try {
			// NONE also takes the JxBrowser path.
			if (isLoongnix()) {
				initJcef();
			} else {
				initJxbrowser();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 获取当前浏览器框架名
	 */
	public static String getBrowserFrameworkName() {
		if (isLoongnix()) {
			return "jcef";
		}
		// Reached only when the engine is not JCEF.
		if (isSupportYozoBrowser()) {
			return "jxbrowser";
		}
		return null;
	}

	/**
	 * 添加动态链接库的路径,以便可以加载这个路径下的 dll | so 文件
	 * 
	 * @param libDirectory dll 所在目录
	 */
	private static void addLibraryDir(String libDirectory) {
		try {
			// Rebuilds java.library.path from the cached entries, drops any copy of libDirectory
			// and appends it last; for example, entries /a and /b with OS 1 and "/x" give
			// "/a:/b:/x".
			Field field = ClassLoader.class.getDeclaredField("usr_paths");
			field.setAccessible(true);
			String[] paths = (String[]) field.get(null);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < paths.length; i++) {
				if (libDirectory.equals(paths[i])) {
					continue;
				}
				if (UIConstants.OS == 1) {
					sb.append(paths[i]).append(':');
				} else {
					sb.append(paths[i]).append(';');
				}
			}
			sb.append(libDirectory);
			System.setProperty("java.library.path", sb.toString());
			field = ClassLoader.class.getDeclaredField("sys_paths");
			field.setAccessible(true);
			// Clearing sys_paths makes the JVM re-read the library path on the next native load;
			// any reflection failure is ignored.
			field.set(null, null);
		} catch (Exception e) {
		}
	}

	/**
	 * 阅读器内置的浏览器引擎
	 */
	enum BrowserImpl {

		JCEF,

		JXBROWSER,

		NONE
	}

	/**
	 * A page view for a frame or a dialog, opening url; null where no engine could start. The
	 * jcef engine is used whenever it has started.
	 */
	public static YozoBrowser getYozoBrowser(Object owner, String url) {
		try {
			// Only jcef views are built, so in JxBrowser mode this returns null; other owners get
			// an ownerless view.
			if (cefApp != null) {
				if (owner instanceof java.awt.Dialog) {
					return new JcefBrowser((java.awt.Dialog) owner, url);
				}
				if (owner instanceof java.awt.Frame) {
					return new JcefBrowser((java.awt.Frame) owner, url);
				}
				return new JcefBrowser(url);
			}
		} catch (Exception e) {
			ErrorLog.log(e);
		}
		return null;
	}

	public static void clearCookie() {
		// Does nothing unless jcef started.
		if (cefApp != null) {
			JcefBrowser.clearCookie();
		}
	}

	public static void disposeAllBrowser() {
		// Does nothing unless jcef started.
		if (cefApp != null) {
			JcefBrowser.disposeAllBrowser();
		}
	}
}
