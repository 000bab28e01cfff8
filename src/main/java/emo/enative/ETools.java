/*
 * Wraps a native tools library with calls for window placement, file times and attributes, shell
 * execution, INI files, temporary directories and input-method hooks. The library is linked
 * through ENativeMethods.loadLib when the class initializes. The one Java method shares
 * input-method state with ENativeMethods through that class's static fields.
 */
package emo.enative;

public class ETools {
	static {
		ENativeMethods.loadLib("/ETools.dll", "ETools", false);
	}
	
	protected static native boolean setTopWindow(int hWnd, boolean b);
	
	protected static native boolean getFileTime(String path, long[] times);
	
	protected static native int getWinOsFontWidth(String fontName, int height, float fontWidth, String testString);
	
	protected static native String getCacheLocalFile(String filePath);
	
	protected static native boolean copyFile(String src, String dst);
	
	protected static native boolean findFirstFileWin(String path);
	
	protected static native String expandEnvironmentStringsWin(String path);
	
	protected static native boolean shellExecuteExWin(int show, String path, String option, String file, int type);
	
	protected static native boolean shellExecuteUrl(int url, String file, String option, int type);
	
	protected static native void blockNativeThread(boolean block);
	
	protected static native String getValueFromIni(String section, String iniFile, String name);
	
	protected static native boolean setValueToIni(String section, String iniFile, String value, String name);
	
	protected static native boolean setFileAttribute(String path, int attr);
	
	protected static native boolean openFileByDefaultApp(String path);
	
	protected static native int CreateTempDirectory(String parentPath);
	
	public static native String getShortPathName(String path);
	
	protected static native int SetRegContentType(String contentType, boolean b);
	
	protected static native void ModalityEvent(long arg, boolean b);
	
	protected static native boolean sendByFoxmail(int singlePageMode, String attachment, String thumbnailPage, String path, String to, int multiFileMod);
	
	public static native boolean ifMouseRelease();
	
	public static native boolean ifGainFocus();
	
	/**
	 * Acts only while ENativeMethods.ifKeepInputMethodStatus is set. A saved status of 1 is passed
	 * to KeepInputMethodEnCnStatus once shift is released, and a status of 2 once ctrl is
	 * released. Either case clears the flag, so the status is applied only once. Otherwise, for
	 * example status 1 with shift still down, or any other status value, it only sets
	 * cnenMessageHandle to 1 and leaves the flag set for a later call.
	 */
	private static void keepInputMethodStatus() {
		if(ENativeMethods.ifKeepInputMethodStatus) {
			if(ENativeMethods.lastkeepstatus == 1 && ENativeMethods.shiftReleased) {
				KeepInputMethodEnCnStatus(ENativeMethods.lastkeepstatus);
				ENativeMethods.ifKeepInputMethodStatus = false;
				ENativeMethods.cnenMessageHandle = 2; // remove msg
			}else if(ENativeMethods.lastkeepstatus == 2 && ENativeMethods.ctrlReleased) {
				KeepInputMethodEnCnStatus(ENativeMethods.lastkeepstatus);
				ENativeMethods.ifKeepInputMethodStatus = false;     
				ENativeMethods.cnenMessageHandle = 2; // remove msg
			}else{
				ENativeMethods.cnenMessageHandle = 1; // post msg
			}
		}
	}

	protected static native void KeepInputMethodEnCnStatus(int imeStatus);
	
	protected static native boolean startHookImeNotify(int notifyFlag);
	
	protected static native boolean endHookImeNotify();
	
	protected static native int getCurrentImeType();
    
	protected static native int GetSogouCnEnSwitchKey();
	
	protected static native int SHFileDelete(String path);
}
