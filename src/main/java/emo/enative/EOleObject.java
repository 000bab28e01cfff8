package emo.enative;

import emo.file.ole.OleObject;

/**
 * Static native bridge to EOleObject.dll: the OLE objects of Windows: their classes, insertion,
 * editing and clipboard. The library is loaded on Windows only; elsewhere, and where it did not
 * load, every method fails with UnsatisfiedLinkError.
 */
public class EOleObject {

	static {
		ENativeMethods.loadLib("/EOleObject.dll", "EOleObject", false);
	}

	static native String getCLSIDFromFile(String name, boolean recurse);

	static native String[] getOleList();

	static native String getInfoFromCLSID(String clsid, String info);

	static native int insertOleObjFromCLSIDAsync(OleObject oleObject, String clsid, String srcFile, String outFile, int image, int format);

	static native int insertOleObjFromFileAsync(String srcFile, String destFile, int image, int format);

	static native int opOleObject(OleObject oleObject, int flags);

	static native int editOleObjectAsync(Object[] objects);

	static native boolean pasteOleFromClipBoard(String fileName);

	static native String getCLSIDFromProgID(String progId);

	static native String getProgIDFromCLSID(String clsid);

	static native String getInfoFromFile(String fileName, String key);

	static native void notifyDataChange();

	static native void notifyOfficeCommand(int type, Object[] info);
}
