package emo.enative;

/**
 * Static native bridge to EScan.dll: the scanner (TWAIN) of Windows. The library is loaded on
 * Windows only; elsewhere, and where it did not load, every method fails with
 * UnsatisfiedLinkError.
 */
public class EScan {

	static {
		ENativeMethods.loadLib("/EScan.dll", "EScan", false);
	}

	static native int getEscanWndHwnd();

	static native String[] getProductNameList();

	static native boolean IsHasImage();

	static native boolean selectResource(String name);

	static native boolean initScan();

	static native boolean startScan(String saveFileName, boolean supportFeeder, int parentHwnd, boolean supportResource);

	static native void endScan();
}
