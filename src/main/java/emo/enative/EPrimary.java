package emo.enative;

/**
 * Static native bridge to EPrimary.dll: the registry, path, shell-window, gesture and screen
 * hooks and the native file dialog of Windows. The library is loaded on Windows only; elsewhere,
 * and where it did not load, every method fails with UnsatisfiedLinkError.
 */
public class EPrimary {

	static {
		ENativeMethods.loadLib("/EPrimary.dll", "EPrimary", false);
	}

	static native int getOSVersion();

	static native String readKey(int keyType, String subKey, String keyValue, int dataType);

	static native boolean writeKey(int keyType, String subKey, String keyValue, String writeValue, int dataType);

	static native boolean deleteKey(int keyType, String subKey, String keyValue, boolean recursive);

	static native Object[] enumKey(int keyType, String subKey, int index);

	static native Object[] enumKeyW(int keyType, String subKey, int index);

	static native String enumKeyEx(int keyType, String subKey, int index);

	static native long readBinaryKey(int keyType, String subKey, String keyValue, byte[] binaryValues);

	static native Object[] readKeyAsArray(int keyType, String subKey, String keyValue);

	static native String getLongPathName(String path);

	static native String getShortPathName(String path);

	static native String getFontPath();

	static native int setEIORuningCount();

	static native void closeStartImage(int hwnd);

	static native boolean sendMsgToShellWin(String msg, String slot);

	static native boolean startHookWin7Gesture(int hwnd);

	static native boolean endHookWin7Gesture();

	static native boolean startScreeenHook(int hwnd);

	static native boolean endScreenHook();

	static native boolean SetSnapEnable(boolean enable);

	static native String[] doWindowFileDialog(long parentWnd, int oper, String title, String filePath, String defExt, String defFileName, int templateType, String fatherPath, String fileType, String tabStr);

	static native int getScreenMode();
}
