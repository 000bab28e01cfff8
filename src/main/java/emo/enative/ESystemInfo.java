/*
 * Links a native system-information library and exposes calls for hardware identifiers,
 * screenshots, window and input-focus control, clipboard temp files, file and host queries, and
 * display settings. The static block must succeed for any of these to work. The public methods are
 * reachable from anywhere; the protected ones only from this package or subclasses.
 */
package emo.enative;

import java.io.File;

public class ESystemInfo {
	static {
		String libHome = ENativeMethods.getLibHome();
		if (ENativeMethods.getOSType() == 1) {
			try {
				String filePath = libHome.concat("/ESystemInfo.dll");
				File file = new File(filePath);
				if(file.exists()) {
					System.load(filePath);
				}else {
					System.loadLibrary("ESystemInfo");
				}
			} catch (UnsatisfiedLinkError e) {
			}
		}else if(ENativeMethods.getOSType() == 2){
			String filePath = libHome.concat("/ESystemInfo.so");
			File file = new File(filePath);
			if(file.exists()) {
				System.load(filePath);
			}
		}
	}
	
	public static native String getCPUID();

	public static native String getNETMAC();

	public static native String getHDID();

	public static native String getBIOSID();

	public static native int getScreenshot(String path);
	
	public static native void setWindowMIN(long handle);

	protected static native int getClipWinType();

	protected static native int getYozoCountW();

	protected static native String[] getHWaddr();

	protected static native void enableFullScreen();

	protected static native void setInputFocus(long windowX11Handle, int mode, int revertTo);

	protected static native int setTempClipEIO(String path, int type);
	
	protected static native String getTempClipEIO();
	
	protected static native String getRouteinesToFilesystem();
	
	protected static native int Inhibit();
	
	protected static native int releaseInhibitor();
	
	protected static native int monitor();
	
	protected static native String getFileCreateTime(String path);
	
	protected static native int allowName(String allowList, String denyList);
	
	protected static native String getCurrHomePath();
	
	protected static native long getSelectionOwner(int atomName);
	
	protected static native long getClientLeader(long pidATOM);
	
	protected static native int openDir(byte[] path, int level, int mode);
	
	protected static native float getDPI();
	
	protected static native String[] getStatfs();
	
	protected static native int isHostReach(byte[] host, int port, int timeout);
	
	protected static native int handleOpen(byte[] path, int level, int mode, int type);
	
	protected static native int getScreenMode();
	
	protected static native String getProcessName();
	
	protected static native String resolveHost(String host, int timeout);
}
