/*
 * Declares only protected static native methods, so the class holds no Java state and every call
 * goes into the library that the static block hands to ENativeMethods.loadLib. Because they are
 * protected, these methods can be reached only from this package or from subclasses of EAdvance.
 */
package emo.enative;

import java.awt.Component;

public class EAdvance {

    static {
		// Runs once on class initialization, so the library is requested before any native method
		// below can be linked.
		ENativeMethods.loadLib("/EAdvance.dll", "EAdvance", false);
	}

	protected static native int getEIORuningCount();

	protected static native int getLanguageLayout(int langLCID);
	
	protected static native String getWinOsSystemPath();

	protected static native boolean isProgramRun(String appName, int flag);
	
	protected static native int getComponentHwnd(Component comp);
	
	protected static native String getInputMethodFileName();
	protected static native String getInputMethodName();
	
	protected static native int getSystemCharSet();
	
	protected static native boolean addToRecentDocs(String filePath);
	
	protected static native int lockFile(String fileName, int part);
	protected static native void unlockFile(int code);
	
	protected static native int getFileAttributes(String fileName);
	
	protected static native int lockVirtualMemory();
	
	protected static native int unLockVirtualMemory();
	
	protected static native boolean setEIOWorkingSetSize(int minSize, int maxSize);

	protected static native int isFileOpening(String fileName);
	
	protected static native byte[] getKeyboardState();
	
	protected static native int getKeyState(int code);
	
		
	protected static native String getYozoInstallDir();
	
	protected static native int getCaretWidth();
	
	protected static native boolean isYozoOfficeRuning(int Crc32);
	
	protected static native boolean setDefaultLoadKeyboardLayouts();
	
	protected static native boolean setCurrentDirectory();

	protected static native boolean closeYozoMutex(int memIndex);

	protected static native boolean closeListenerWnd(int memIndex);
	
	protected static native String getWin8OrGreaterInputMethodName();

	/**
	 * 
	 * 检查指定路径是否可以访问
	 * 
	 */
	protected static native boolean urlAccess(String pathS,int accessType,int rwType,int attachUse,int timeOut );
	
	
	/**
	 * 
	 * 发起一个文件窗口
	 * 
	 * @return 返回选择文件的路径
	 */
	protected static native String[] doFileDialog(long jParent,int dialogType,String title, String dirName,String filter,String defaultExt,int multiSelectionEnabled,String placesHomeName,String placesIcon,String validationName,int extend);
	

	/**
	 *
	 * 获取盘符信息列表
	 */
	protected static native String[] getDriveInfoList();

    protected static native int getInputMethodState(long inputMId);

	
	
}
