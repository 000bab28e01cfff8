/*
 * Creates and caches the scripting application objects for the spreadsheet, word-processor and
 * presentation programs, each bound to an application context. createExcel, createWord and
 * createPowerPoint pass type code 0, 1 or 2 to createInstance. createInstance may start a browser
 * handler and a JS HTTP server through reflection, then builds, attaches and initializes an
 * AppContext2 from AppParameters and asks getApp for the object of that type. getApp keeps one
 * object per context in a static map, so getExcelApp, getWordApp, getPPTApp and the handle helpers
 * return that same instance. When UIConstants.OS is 0, OLE view settings and the document mode are
 * applied, queued onto the Swing event thread if called from another thread.
 */
package vba.office;

import emo.ebeans.UIConstants;
import emo.enative.EMenus;
import emo.enative.ENativeMethods;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.ss.ma.Workbook2;
import emo.system.AppPaths;
import emo.system.AppContext2;
import emo.system.ErrorLog;

import app.script.base.MacroSettings;

import app.api.frame.AppFrame;

import java.awt.Container;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.SwingUtilities;

import sun.awt.X11.XComponentPeer;
import sun.awt.X11.XToolkit;

import vba.excel.Application;
import vba.excel.Global;

public class ApplicationFactory {
	/**
	 * Maps each AppContext2 to the Global built for it. Only getApp writes to it, nothing here
	 * removes entries, and the plain HashMap has no synchronization.
	 */
	private static HashMap map = new HashMap();

	/**
	 * Null parameters fall back to the shared AppParameters instance, and type code 0 selects the
	 * spreadsheet Global.
	 */
	public static Global createExcel(AppParameters paras) {
		if (paras == null) {
			paras = AppParameters.getInstance();
		}
		return (Global)createInstance(paras, 0);
	}

	public static vba.word.Global createWord(AppParameters paras) {
		if (paras == null) {
			paras = AppParameters.getInstance();
		}
		return (vba.word.Global)createInstance(paras, 1);
	}

	public static vba.powerpoint.Global createPowerPoint(AppParameters paras) {
		if (paras == null) {
			paras = AppParameters.getInstance();
		}
		return (vba.powerpoint.Global)createInstance(paras, 2);
	}

	/**
	 * The context is configured and attached before initialize, and getApp runs only after
	 * initialize, so the new Global wraps a ready context. exRunMode selects the application type
	 * for getApp. Unless runMode is 257, it is also stored on the context, in its properties and
	 * on the frame; otherwise context.exRunMode stays -1.
	 */
	public static Object createInstance(AppParameters paras, Integer exRunMode) {

		// The browser handler and JS server are loaded by name. Any exception here, including a
		// class not found, is swallowed and creation goes on. The server is started only after
		// getCefApp was invoked, and neither call is made on an sw64 architecture.
		try {
			boolean isCefH = false;
			Class<?> jcefHandler = Class.forName("vba.jsapi.JCefHandler");
			Class<?> jserver = Class.forName("emo.jsserver.JsHttpServer");
			boolean isSW64 = System.getProperty("os.arch").toLowerCase().equals("sw64");
			Method m = null;
			if (jcefHandler != null && jserver != null && !isSW64) {
				isCefH = true;
				m = jcefHandler.getMethod("getCefApp");
				m.invoke(null);
			}

			if (isCefH) {
				m = jserver.getMethod("start");
				m.invoke(null, new Object[] {});
			}
		} catch (Exception e) {

		}

		Container parent = paras.getContainer();
		int runMode = paras.getRunMode();
		// init turns install settings and parameter switches into the bit mask that attach
		// receives.
		int initFlags = init(paras);
		int flags = paras.getConfigFlags();
		boolean iscreateCOMObj = paras.iscreateCOMObj();
		AppContext2 context = new AppContext2();
		context.getFrame().setOleCmdEnabled(paras.isOLECMD());
		context.getFrame().setStartupType(2);
		context.getFrame().setVbaMode(paras.getVBAMode());
		context.getFrame().setTitleBarVisible(!paras.isHideTitleBar());
		// isSilent is true only when UIConstants.OS is 0. It gates the OLE and document mode steps
		// below and is passed to setSystemFlag.
		boolean isSilent = UIConstants.OS == 0;

		// A parent container ORs two bits into the static systemConfig, so the change stays for
		// every later context in this JVM.
		if (parent != null) {
			UIConstants.systemConfig = UIConstants.systemConfig | 0x80;
			UIConstants.systemConfig = UIConstants.systemConfig | 0x10;
		}

		context.exRunMode = -1;
		if (runMode != 257 && null != exRunMode) {
			context.exRunMode = exRunMode;
			context.putProperty("yozo.run.mode", exRunMode);
			context.getFrame().setRunMode(exRunMode);
		}

		context.flags = flags;
		context.attach(parent, null, runMode, initFlags);

		context.getFrame().setCreateComObj(iscreateCOMObj);
		context.getFrame().setSystemFlag(isSilent);
		context.getFrame().setDelayExit(paras.isDelayExit());
		context.initialize(true);

		// With run mode 0 the native window handle is not updated.
		if (runMode != 0)
			context.getNativeFrame().updateHWND();

		Object vbaObj = null, vbaApp;
		// Only for type 0 is the object also flagged as under user control.
		if (exRunMode == 0) {
			vbaObj = getApp(context, 0);
			((Application) vbaObj).setUserControl(true);
		} else {
			vbaObj = getApp(context, exRunMode);
		}

		if (isSilent) {
			if (vbaObj != null) {
				if (paras.isOLECMD()) {
					context.getFrame().setOleCmdEnabled(paras.isOLECMD());
					context.getFrame().setCommandState(90003, false);

					vbaApp = vbaObj;
					// Off the event thread, EMenus.block(0) is called before the task is queued,
					// and a nonzero result leads to block(-1) right after invokeLater. The lock
					// value is also handed to the task.
					if (SwingUtilities.isEventDispatchThread()) {
						oleView(vbaApp, paras);
					} else {
						int lock = EMenus.block(0);
						Runnable task = new OleViewTask(vbaApp, paras, lock);
						SwingUtilities.invokeLater(task);
						if (lock != 0)
							EMenus.block(-1);
					}
				}
			}

			// Mode 0 skips this step, and setDocumentMode acts only on mode 1.
			int mode = paras.getDocumentMode();
			if (vbaObj != null && mode != 0) {
				if (SwingUtilities.isEventDispatchThread()) {
					setDocumentMode(vbaObj, mode);
				} else {
					vbaApp = vbaObj;
					if (isSilent) {
						int lock = EMenus.block(0);
						Runnable task = new DocumentModeTask(vbaApp, mode, lock);
						SwingUtilities.invokeLater(task);
						if (lock != 0)
							EMenus.block(-1);
					}
				}
			}
		}

		((AbstractApplication) vbaObj).writeLog("exRunMode  " + exRunMode);
		((AbstractApplication) vbaObj).writeLog("paras  " + paras);
		((AbstractApplication) vbaObj).setTaskPanelVisible(-1, false, false);
		// The workspace is unlocked and the context registered only after the application object
		// exists.
		context.getWorkspace().setLocked(false);
		context.register(context);

		if (runMode == 1) {
			((AbstractApplication) vbaObj).initFullScreenBar();
		}

		// In NPAPI mode the control in the "file" bar whose caption matches the literal is hidden.
		// A missing bar or control is skipped.
		if (((AbstractApplication) vbaObj).isNPAPIMode()) {
			CommandBar file = ((AbstractApplication) vbaObj).getCommandBars().item("file");
			if (file != null) {
				CommandBarControl closeAll = file.findControl(Integer.valueOf(0),
						Integer.valueOf(-1), "全部关闭", Boolean.valueOf(true), null);
				if (closeAll != null) {
					closeAll.setVisible(false);
				}
			}
		}

		context.getApp().setRibbonAutoHide(true);

		try {
			// On OS 1 with displayType 1, the main frame's X11 window id is registered with
			// XToolkit as an embedder. Any exception is logged at level 2 and reported, not
			// thrown, so the object is still returned.
			if (UIConstants.OS == 1 && AppContext2.displayType == 1) {
				long parentID = ((XComponentPeer) context.mainFrame.getPeer()).getWindow();
				((XToolkit) (Object) Toolkit.getDefaultToolkit()).toplevelAddEmbedderRegistry(parentID);
			}
		} catch (Exception e) {
			context.getFrame().logMessage("ApplicationFactory::createInstance()::Exception=" + e.getMessage(),
					2);
			ErrorLog.reportException(e);
		}

		return vbaObj;
	}

	/**
	 * Returns at once unless the object is an AbstractApplication. It hides window tabs, disables
	 * three task panes and one action by id, and changes command bars only while the main control
	 * is unlocked. The custom bar listener is added in both cases.
	 */
	static void oleView(Object vbaApp, AppParameters paras) {

		IApplication app = null;
		if (!(vbaApp instanceof AbstractApplication))
			return;

		app = (IApplication) vbaApp;
		app.setWindowTabVisible(false);
		app.setTaskPaneEnabled(2, false);
		app.setTaskPaneEnabled(3, false);
		app.setTaskPaneEnabled(7, false);
		app.setActionEnabledWithYozoID(571, false);
		AbstractApplication appImpl = null;
		if (!app.getMainControl().locked) {

			CommandBars bars = app.getCommandBars();
			if (paras.isHideMenuBar()) {
				CommandBar menuBar = bars.getItem("menu bar");
				if (menuBar != null) {
					menuBar.setVisible(false);
				}
			}

			// The control searched for in the Standard bar by id -100001 is both hidden and
			// disabled.
			CommandBar standard = bars.getItem("Standard");
			if (standard != null) {
				CommandBarControl one = standard.findControl(
						Integer.valueOf(0), Integer.valueOf(-100001), "",
						Boolean.valueOf(true), Boolean.valueOf(false));
				if (one != null) {
					one.setVisible(false);
					one.setEnabled(false);
				}
			}

			if (paras.isHideToolBars()) {
				CommandBar oneBar;
				int size = bars.getCount();
				// Bars are indexed from 1 to getCount inclusive. Only visible bars of type 1 other
				// than the menu bar are hidden, so the menu bar stays unless isHideMenuBar hid it
				// above.
				for (int i = 1; i <= size; i++) {
					oneBar = bars.getItem(i);
					if (oneBar != null && oneBar.isVisible()) {
						if (oneBar.getMCommandBar().getBarType() == 1
								&& !oneBar.getMCommandBar().getLabel().equalsIgnoreCase("menu bar"))
							oneBar.setVisible(false);
					}
				}
			}
		}

		if (vbaApp instanceof AbstractApplication) {
			appImpl = (AbstractApplication) vbaApp;
			appImpl.writeLog("addCustomBarListener ");
			appImpl.addCustomBarListener(new OleMenuListener(appImpl));
		}
	}

	/**
	 * Returns the result of COMAPIUtil.OLEActionExec unchanged and logs the action id with that
	 * result.
	 */
	static boolean doOLEAction(AbstractApplication app, int oleAction) {
		boolean b = COMAPIUtil.OLEActionExec(app, oleAction);
		app.writeLog("OLEAction: " + oleAction + ", Exec: " + b);
		return b;
	}

	/**
	 * Reads InstallInfo.ini under AppPaths path 7 as Properties, and any I/O or parse error keeps
	 * the defaults. Each switch ORs its own bit. For example, a hidden main frame with viewType 1
	 * gives 0x8000 | 0x40000 | 0x800000 = 0x848000.
	 */
	private static int init(AppParameters paras) {
		int viewType = paras.getViewType();

		int runMode = 0;
		String comAddin = null;
		int switchView = -1;
		try {
			String officePath = AppPaths.getPath(7);
			if ((null != officePath && officePath.length() > 0)) {
				File file = new File(officePath + File.separator + "Config" + File.separator + "InstallInfo.ini");
				if (file.exists()) {
					FileInputStream in = new FileInputStream(file);
					Properties pro = new Properties();
					pro.load(in);
					in.close();
					Object v = null;

					// The ini decides the view only when the parameters give viewType 0.
					// office_view_ribbon_api of 1 gives 2, any other integer gives 1, and a
					// non-numeric value leaves 0.
					if (viewType == 0) {
						v = pro.getProperty("office_view_ribbon_api");
						if (v instanceof String) {
							try {
								int num = Integer.parseInt((String) v);
								viewType = (num == 1 ? 2 : 1);
							} catch (Exception e) {
							}
						}
					}

					v = null;
					v = pro.getProperty("COMADDIN");
					// A nonzero COMADDIN triggers a registry lookup. A non-null result skips
					// switch_view_btn and later forces bit 0x100000.
					if (v instanceof String) {
						try {
							int num = Integer.parseInt((String) v);
							if (num != 0) {
								comAddin = ENativeMethods.readKey(2,
										"SOFTWARE\\Microsoft\\Office\\Word\\Addins\\iSignatureOffice360.AddIn",
										"FriendlyName", 1);
							}
						} catch (Exception e) {
						}
					}

					if (comAddin == null) {
						Object oo = null;
						v = pro.getProperty("switch_view_btn");
						if (v instanceof String) {
							try {
								int num = Integer.parseInt((String) v);
								switchView = num;
							} catch (Exception e) {
							}

						}
					}
				}
			}
		} catch (Exception e) {
		}

		if (viewType != 1) {
			if ((null != paras.getContainer())) {

			}
		}

		int flags = 0;
		if (paras.isHideMainFrame()) {
			flags |= 0x8000;
		}

		if (paras.isDisableCustomizeSave()) {
			flags |= 0x80;
		}

		if (paras.isDisableExitSystem()) {
			flags |= 0x100;
		}

		if (paras.isHideApplicationBar()) {
			flags |= 0x40;
		}

		if (paras.isopenException()) {
			flags |= 0x800;
		}

		// The UI style value is ORed in as is, so it can set the same bits as the other switches.
		if (paras.isUIStyleChanged()) {
			flags |= paras.getUIStyle();
		}

		if (paras.isDisableUsePlugins()) {
			flags |= 0x20000;
		}

		if (viewType != 0) {
			flags |= 0x40000;
			if (viewType == 1) {
				flags |= 0x800000;
			}
		}

		// switch_view_btn equal to 1 overrides isDisableSwitchView. Without that ini value
		// switchView stays -1 and the parameter decides.
		if (comAddin != null) {
			flags |= 0x100000;
		} else if (switchView != 1) {
			if (paras.isDisableSwitchView()) {
				flags |= 0x100000;
			}
		}

		if (paras.isDisableUpdate()) {
			flags |= 0x400000;
		}

		return flags;
	}

	/**
	 * Only mode 1 has an effect. The Ribbon is toggled only in ribbon view, and the other panels
	 * are switched off in every view.
	 */
	static void setDocumentMode(Object vbaObj, int documentMode) {
		if (vbaObj instanceof AbstractApplication) {
			if (documentMode == 1) {// 文档简洁模式
				AbstractApplication app = (AbstractApplication) vbaObj;

				if (app.isRibbonView()) {
					CommandBars bars = app.getCommandBars();
					bars.toolBarToggle();// 最小化Ribbon栏
				}
				app.setStatusBarVisible(false);// 状态栏隐藏
				app.setRulerVisible(false);// 标尺隐藏
				app.setInstantBarEnabled(false);// 即时应用栏禁用
				app.mainControl.getWorkspace().setPanelVisible(false);// 侧边栏隐藏
			}
		}
	}

	/**
	 * Binds six key-binding entries, one id twice, to 2048 and then turns macros off through the
	 * static MacroSettings.
	 */
	private static void disabledMacro(AppContext2 context) {
		context.getKeyBindings().bindKey(187, 2048);
		context.getKeyBindings().bindKey(188, 2048);
		context.getKeyBindings().bindKey(189, 2048);
		context.getKeyBindings().bindKey(553, 2048);
		context.getKeyBindings().bindKey(343, 2048);
		context.getKeyBindings().bindKey(553, 2048);
		MacroSettings.setMacroEnabled(false);
	}

	public static Application getExcelApp() {
		return getExcelApp(null);
	}

	/**
	 * Returns null when the object found for the context is not an Application, for example when
	 * that context already holds a word-processor Global.
	 */
	public static Application getExcelApp(Object context) {
		Object vbaObj = getApp(context, 0);
		return (vbaObj instanceof Application) ? (Application) vbaObj : null;
	}

	public static vba.word.Application getWordApp() {
		return getWordApp(null);
	}

	public static vba.word.Application getWordApp(Object context) {
		Object vbaObj = getApp(context, 1);
		return (vbaObj instanceof vba.word.Application) ? (vba.word.Application) vbaObj : null;
	}

	public static vba.powerpoint.Application getPPTApp(Object context) {
		Object vbaObj = getApp(context, 2);
		return (vbaObj instanceof vba.powerpoint.Application) ? (vba.powerpoint.Application) vbaObj : null;
	}

	/**
	 * A context that is already the requested Global is returned as is. Otherwise an AppContext2
	 * is used directly or looked up with findContext, and the map is checked. A cached object of
	 * any of the three Global types is returned even if it differs from appType, which is why the
	 * public getters test it with instanceof. On a miss a new Global of the requested type is
	 * created, logged and cached. An unknown type or a null context yields null.
	 */
	private static Object getApp(Object context, int appType) {
		AppContext2 ctx;
		Object vbaObj = null;

		if (appType == 0 && context instanceof Global) {
			vbaObj = (Global) context;
			return vbaObj;
		} else if (appType == 1 && context instanceof vba.word.Global) {
			vbaObj = (vba.word.Global) context;
			return vbaObj;
		} else if (appType == 2 && context instanceof vba.powerpoint.Global) {
			vbaObj = (vba.powerpoint.Global) context;
			return vbaObj;
		} else {
			if (context instanceof AppContext2) {
				ctx = (AppContext2) context;
			} else {
				ctx = AppContext2.findContext(context);
			}
		}

		vbaObj = map.get(ctx);
		if (vbaObj != null) {
			if (vbaObj instanceof Global) {
				return (Global) vbaObj;
			} else if (vbaObj instanceof vba.word.Global) {
				return (vba.word.Global) vbaObj;
			} else if (vbaObj instanceof vba.powerpoint.Global) {
				return (vba.powerpoint.Global) vbaObj;
			}
		}

		AbstractApplication app = null;
		if (null != ctx) {
			if (appType == 0) {
				app = new Global(ctx);
				app.writeLog(
						"*************     " + app.getYozoVersion() + "     **************");
				app.writeLog("*************    createExcelInstance    **************");
			} else if (appType == 1) {
				app = new vba.word.Global(ctx);
				app.writeLog("*************" + app.getYozoVersion() + "**************");
				app.writeLog("*************    createWordInstance    **************");
			} else if (appType == 2) {
				app = new vba.powerpoint.Global(ctx);
				app.writeLog(
						"*************" + app.getYozoVersion() + "**************");
				app.writeLog("*************    createPowerPointInstance    **************");
			}

			if (null != app)
				map.put(ctx, app);
		}

		return app;
	}

	/**
	 * Resolves the application through the frame and its app type, and does nothing when none is
	 * found.
	 */
	public static void createBinderHandle(AppFrame frame, Workbook2 wk) {
		Object vbaApp = getApp(frame, frame.getAppType());
		if (vbaApp != null) {
			((AbstractApplication) vbaApp).createBinderHandle(wk);
		}
	}

	/**
	 * The result is cast to Application, so the context's app type must give the spreadsheet
	 * object.
	 */
	public static void createWorksheetHandle(AppContext2 ctx, Workbook2 wk, SheetModel2 sheet) {
		Object app = getApp(ctx, ctx.getAppType());
		if (app != null) {
			((Application) app).createWorksheetHandle(wk, sheet);
		}
	}
}
