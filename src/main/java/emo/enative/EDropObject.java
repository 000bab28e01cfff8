package emo.enative;

/**
 * Static native bridge to EDropObject.dll: the files dropped from the Windows shell. The library
 * is loaded on Windows only; elsewhere, and where it did not load, every method fails with
 * UnsatisfiedLinkError.
 */
public class EDropObject {

	static {
		ENativeMethods.loadLib("/EDropObject.dll", "EDropObject", false);
	}

	static native String[] getDropFileList();
}
