/*
 * Declares static native clipboard operations and keeps the ids of three registered formats in
 * static fields that the static block fills. Loading depends on getOSType: type 1 loads a DLL from
 * getLibHome or, if that file is missing, by name from the library path, and then registers the
 * formats; type 2 loads a .so only if the file exists and registers nothing.
 */
package emo.enative;

import java.io.File;

public class EClipBoard {

	/**
	 * These stay 0, the int default, unless the type 1 branch registers them; a failed load also
	 * leaves them at 0 because the UnsatisfiedLinkError is caught and ignored.
	 */
	protected static int CF_HTML;
	protected static int CF_EIO_CLIPITEM;
	protected static int CF_RTF;
	/**
	 * These fixed values match the predefined Win32 clipboard format numbers, so they need no
	 * registration.
	 */
	protected static final int CF_DIB = 8;
	protected static final int CF_TEXT = 1;
	
	static {
		String path = ENativeMethods.getLibHome();
        if (ENativeMethods.getOSType() == 1) {
        	try {
        		StringBuilder fullPath = new StringBuilder(path).append("/EClipBoard.dll");
                File f = new File(fullPath.toString());
                if (f.exists()) {
                	System.load(fullPath.toString());
                } else {
                	// System.loadLibrary searches java.library.path for the base name.
                	System.loadLibrary("EClipBoard");
                }
				// Registration sits inside the same try, so if the library fails to load these
				// calls are never reached.
				CF_HTML = registerClipboardFormat("HTML Format");
				CF_EIO_CLIPITEM = registerClipboardFormat("JAVA_DATAFLAVOR:application/x-java-file-list; class=java.io.InputStream");
				CF_RTF = registerClipboardFormat("Rich Text Format");
        	} catch(java.lang.UnsatisfiedLinkError e){
        	}
       } else if(ENativeMethods.getOSType() == 2){
       		StringBuilder fullPath = new StringBuilder(path).append("/EClipBoard.so");
       		File f = new File(fullPath.toString());
            if (f.exists()) {
               	System.load(fullPath.toString());
			}
       }
	}
	
	public EClipBoard() {	
	}
	
	protected static native int createClipboardWnd(int parent);

	protected static native boolean createClipboardListener(int hwnd);

	protected static native boolean closeClipboardListener(int hwnd);

	protected static native boolean getClipboardContent(String fileName, int formatID);

	protected static native boolean setClipboardEMFToFile(String fileName);

    protected static native boolean setDataToClipboard(int formatID, byte[] data);

    protected static native boolean setDataFromFileToClipboard(int formatID, String fileName);

    protected static native boolean openClipboard();

    protected static native boolean emptyClipboard();

    protected static native boolean closeClipboard();

    protected static native int getClipboardFormatID(String formatName);

    protected static native long getClipboardSequenceNumber();

    protected static native int registerClipboardFormat(String formatName);
    
    protected static native boolean clipboardHasData();

    protected static native boolean hasExternOleObject();

    protected static native boolean hasDropObject();

    protected static native boolean hasRtfText();

    protected static native boolean getImageFromClipbrdAndSaveToFile(String fileName);

    protected static native int[] getFormats();

    protected static native String getEIOTypeFileName(int type);
    
    protected static native boolean setStringToClipboard(int formatID, String data);

    protected static native boolean setDelayedDataToClipboard(int formatID);

    protected static native int waitNativeEvent();

    protected static native boolean releaseNativeEvent(int EVENTID);

    protected static native int getDataForSelection(int formatID, String fileName, int isEIOType);

    static native int[] queryFormatForSelection();

    protected static native int isHtmlFormatForSelection(int formatID);

    protected static native boolean isClipboardFormatAvailable(int formatID);
    
}
