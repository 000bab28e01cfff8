/*
 * Routes OLE commands, object handles, add-in notifications and events to the native
 * implementation for one of three application types. appType 0, 1 or 2 selects ssimpl, wpimpl or
 * pgimpl. Most entry points first check VBA or NPAPI mode and return a neutral result (false or 0)
 * when the call does not apply. They report exceptions instead of throwing them, and other appType
 * values call no native method.
 */
package vba.office;

import emo.system.ErrorLog;
import emo.system.AppContext2;

import ssimpl.GlobalImpl;

import app.api.frame.AppFrame;

import vba.excel.Application;

public class COMAPIUtil {
	/*
	 * OLEAction
	 * 
	 * @return boolean
	 */
	public static boolean OLEActionExec(AbstractApplication app, int oleAction) {
		// Returns whether QueryOLECMD recognized the action; the command is executed only then,
		// and the outcome of that execution is not returned. NPAPI mode or a frame outside VBA
		// mode gives false.
		boolean isOLE = false;
		if (!app.isNPAPIMode() && isVBAVersion(app)) {
			int globalInfo;
			int appType = app.getAppType();
			if (appType == 0) {
				globalInfo = ((Application) app).getGlobalInfo();
				isOLE = ssimpl.ApplicationImpl.QueryOLECMD(globalInfo, oleAction);
				if (isOLE) // 假如是oleAction
					ssimpl.ApplicationImpl.OLEExec(globalInfo, oleAction);
			} else if (appType == 1) {
				globalInfo = ((vba.word.Application) app).getGlobalInfo();
				isOLE = wpimpl.ApplicationImpl.QueryOLECMD(globalInfo, oleAction);
				if (isOLE) // 假如是oleAction
					wpimpl.ApplicationImpl.OLEExec(globalInfo, oleAction);
			} else if (appType == 2) {
				globalInfo = ((vba.powerpoint.Application) app).getGlobalInfo();
				isOLE = pgimpl.ApplicationImpl.QueryOLECMD(globalInfo, oleAction);
				if (isOLE) // 假如是oleAction
					pgimpl.ApplicationImpl.PowerPointOLEExec(globalInfo, oleAction);
			}
		}
		return isOLE;
	}

	/**
	 * 创建对象句柄
	 * 
	 * */
	public static int createHandle(AppContext2 ctx, int appType, int bFlag, int aFlag, int wFlag, Object frame) {
		// Returns 0 unless the frame argument is an IOfficeBase whose application frame is in VBA
		// mode and initialized; an AppFrame or context argument is rejected. An unknown appType or
		// a throwing native call also leaves 0.
		int handle = 0;
		if (!createInstanceEnable(frame)) {
			return handle;
		}
		try {
			if (appType == 0) {
				handle = GlobalImpl.createInstance(bFlag, aFlag, wFlag, frame);
				Application app = ApplicationFactory.getExcelApp(ctx);
				app.writeLog("createHandle " + handle);
			} else if (appType == 1) {
				handle = wpimpl.GlobalImpl.createInstance(bFlag, aFlag, wFlag, frame);
				vba.word.Application app = ApplicationFactory.getWordApp(ctx);
				app.writeLog("createHandle " + handle);
			} else if (appType == 2) {
				handle = pgimpl.GlobalImpl.createInstance(bFlag, aFlag, wFlag, frame);
				vba.powerpoint.Application app = ApplicationFactory.getPPTApp(ctx);
				app.writeLog("createHandle " + handle);
			}
		} catch (Exception ex) {
			ErrorLog.reportException(ex);
		}

		return handle;
	}

	/**
	 * 销毁对象资源
	 * 
	 * */
	public static void releaseHandle(AppContext2 ctx, int appType, int handle) {
		// A handle of 0 or below is treated as never created, matching the 0 createHandle returns
		// on refusal. Here the VBA-mode check uses the context rather than the frame.
		if (!isVBAVersion(ctx) || handle <= 0) {
			return ;
		}
			
		try {
			if (appType == 0) {
				Application app = ApplicationFactory.getExcelApp(ctx);
				app.writeLog("releaseHandle " + handle);
				GlobalImpl.release(handle);
			} else if (appType == 1) {
				vba.word.Application app = ApplicationFactory.getWordApp(ctx);
				app.writeLog("releaseHandle " + handle);
				wpimpl.GlobalImpl.release(handle);
			} else if (appType == 2) {
				vba.powerpoint.Application app = ApplicationFactory.getPPTApp(ctx);
				app.writeLog("releaseHandle " + handle);
				pgimpl.GlobalImpl.release(handle);
			}
		} catch (Exception ex) {
			ErrorLog.reportException(ex);
		}
	}

	public static boolean COMOnConnection(AbstractApplication app, int appType, long BMPointer) {
		// BMPointer is cast to int, keeping its low 32 bits. Returns true once the notification
		// returns, false in NPAPI mode or when it throws; an unknown appType still returns true.
		boolean result = false;
		try {
			if (app.isNPAPIMode()) {
				return result;
			}
			app.writeLog("NotifyComOnConnection start: " + appType);
			if (appType == 0) {
				ssimpl.ApplicationImpl.NotifyComOnConnection((int) BMPointer);
			} else if (appType == 1) {
				wpimpl.ApplicationImpl.NotifyComOnConnection((int) BMPointer);
			} else if (appType == 2) {
				pgimpl.ApplicationImpl.NotifyComOnConnection((int) BMPointer);
			}
			app.writeLog("NotifyComOnConnection end: " + appType);
			result = true;
		} catch (Exception ex) {
			ErrorLog.reportException(ex);
		}

		return result;
	}

	public static boolean COMOnStartupComplete(AbstractApplication app, int appType, long BMPointer) {
		// Same contract as COMOnConnection, applied to the startup-complete notification.
		boolean result = false;
		try {
			if (app.isNPAPIMode()) {
				return result;
			}
			app.writeLog("COMOnStartupComplete start: " + appType);
			if (appType == 0) {
				ssimpl.ApplicationImpl.NotifyComOnStartupComplete((int) BMPointer);
			} else if (appType == 1) {
				wpimpl.ApplicationImpl.NotifyComOnStartupComplete((int) BMPointer);
			} else if (appType == 2) {
				pgimpl.ApplicationImpl.NotifyComOnStartupComplete((int) BMPointer);
			}
			app.writeLog("COMOnStartupComplete start: " + appType);
			result = true;
		} catch (Exception ex) {
			ErrorLog.reportException(ex);
		}

		return result;
	}

	public static int dispatchJavaEvent(AbstractApplication app, int EventId, int iParam1, int iParam2) {
		// Returns the native dispatcher's result, or 0 in NPAPI mode or when it throws; that
		// exception goes to the application's log, not to ErrorLog.
		int iRet = 0;
		try {
			if (app.isNPAPIMode()) {
				return iRet;
			}
			iRet = yozooffice.impl.AdapterEvent.dispatchJavaEvent(EventId, iParam1, iParam2);
		} catch (Exception ex) {
			app.writeLog(ex);
		}

		return iRet;
	}

	// / 验证当前版本是否COM
	private static boolean isVBAVersion(Object obj) {
		// Accepts three kinds of input: an IOfficeBase through its application's main-control
		// frame, an AppFrame directly, and an AppContext2 through its frame. Anything else,
		// including null, gives false.
		boolean b = false;
		if (obj instanceof IOfficeBase) {
			b = ((AbstractApplication) ((IOfficeBase) obj).getApplication()).getMainControl().getFrame().isVbaMode();
		} else if (obj instanceof AppFrame) {
			b = ((AppFrame) obj).isVbaMode();
		} else if (obj instanceof AppContext2) {
			b = ((AppContext2) obj).getFrame().isVbaMode();
		}
		return b;
	}

	// / 验证当前版本是否COM
	private static boolean createInstanceEnable(Object obj) {
		// Stricter than isVBAVersion: only IOfficeBase is accepted, and its frame must also report
		// isInitialized.
		if (obj instanceof IOfficeBase) {
			AppFrame frame = ((AbstractApplication) ((IOfficeBase) obj).getApplication()).getMainControl()
					.getFrame();
			if (frame.isVbaMode()) {
				if (frame.isInitialized()) {
					return true;
				}
			}

		}
		return false;
	}
}
