package emo.enative;

/**
 * Static native bridge to ECert.dll: the certificates of the Windows certificate store. The
 * library is loaded on Windows only; elsewhere, and where it did not load, every method fails
 * with UnsatisfiedLinkError.
 */
public class ECert {

	static {
		ENativeMethods.loadLib("/ECert.dll", "ECert", false);
	}

	static native boolean getCertInfo(String id, String info);
}
