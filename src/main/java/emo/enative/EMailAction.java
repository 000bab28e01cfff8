package emo.enative;

/**
 * Static native bridge to EMailAction.dll: mail through the MAPI client of Windows. The library
 * is loaded on Windows only; elsewhere, and where it did not load, every method fails with
 * UnsatisfiedLinkError.
 */
public class EMailAction {

	static {
		ENativeMethods.loadLib("/EMailAction.dll", "EMailAction", false);
	}

	static native void processMAPIMailClient(String[] recipient, String[] cc, String document, boolean attach, int handle, boolean unicode);

	static native void sendFormMail(String[] recipient, String[] cc, String[] subject, String memo, String charSetName, String[] defExt, String[] accessory);

	static native boolean isSupportFileNameWin(String prefix);
}
