/*
 * Declares static native methods keyed by a long ptr or an int index, whose library is a DLL under
 * the SDK/bin folder of AppPaths.getPath(7).
 */
package emo.enative;

import emo.system.AppPaths;

import java.io.File;

public class ECOMAddin {
	
	static {
		// Only OS type 1 loads anything, and only if the file exists; otherwise the natives stay
		// unlinked and calling any of them throws UnsatisfiedLinkError.
		if (ENativeMethods.getOSType() == 1) {
			String path = AppPaths.getPath(7);
			String libName = new StringBuilder().append(path).append(File.separator).append("SDK")
					.append(File.separator).append("bin").append(File.separator).append("YoZo.dll")
					.toString();
			File file = new File(libName);
			if (file.exists()) {
				System.load(libName);
			}
		}
	}
	
	public ECOMAddin() {
		super();
	}
	public static native int COMAddInsCount();
	public static native int COMAddInConnect(long ptr);
	public static native int COMAddInSetConnect(long ptr, boolean isConnect);
	public static native String COMAddInDescription(long ptr);
	public static native int COMAddInSetDescription(long ptr, String bstrValue);
	public static native String COMAddInGuid(long ptr);
	public static native long COMAddInObject(long ptr);
    public static native String COMAddInProgId(long ptr);
     public static native int OnConnection(long cookie);
     
     public static native int OnDisconnection();
     /**
      * Takes an int Index and returns a long, the same type the per-item methods take as ptr.
      */
     public static native long COMAddInsItem(int Index);
     public static native void COMAddInsUpdate();
     
}
