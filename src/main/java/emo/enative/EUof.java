package emo.enative;

/**
 * Static native bridge to EUof.dll: the compression of UOF packages through the OfficeStandard
 * library of Windows. The library is loaded on Windows only; elsewhere, and where it did not
 * load, every method fails with UnsatisfiedLinkError.
 */
public class EUof {

	static {
		ENativeMethods.loadLib("/EUof.dll", "EUof", false);
	}

	static native boolean isXMLCompressed(String fileName, String dllPath);

	static native boolean compress(String fileName, String sourcePath, String dllPath);

	static native void unCompress(String fileName, String destPath, String dllPath);
}
