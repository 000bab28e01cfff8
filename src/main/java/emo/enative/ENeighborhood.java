package emo.enative;

/**
 * Static native bridge to ENeighborhood.dll: the network neighbourhood, drives, shell links and
 * desktop items of Windows. The library is loaded on Windows only; elsewhere, and where it did
 * not load, every method fails with UnsatisfiedLinkError.
 */
public class ENeighborhood {

	static {
		ENativeMethods.loadLib("/ENeighborhood.dll", "ENeighborhood", false);
	}

	static native void loadneighbor();

	static native void unloadneighbor();

	static native int openEnum(int scope, int type, int usage, Object resource);

	static native Object[] enumNetres(int handle);

	static native void closeEnum(int handle);

	static native int wNetConnection(Object resource, String netName, String netPath);

	static native String getDriveName();

	static native String getNeighborName();

	static native boolean hasNeighbor();

	static native boolean isCDROM(String drive);

	static native void createLinkWin(String target, String link, String description);

	static native String resolveLink(String link);

	static native String getMyDocDisplayName();

	static native Object[] getDeskTopItems();
}
