/*
 * Links a native tablet-input library and exposes calls for creating and destroying contexts,
 * reading packets, buttons and cursors, and switching enabled states. Most methods take an int
 * handle, while create returns an int and destroy takes one.
 */
package emo.enative;

import java.io.File;

public class EWintabAccess {

	static {
		// For type 2 the .so file is loaded only if it exists in the library home, and an
		// Exception from System.load is printed rather than rethrown. Every other type uses
		// ENativeMethods.loadLib with the .dll name.
		if (ENativeMethods.getOSType() == 2) {
			String libHome = ENativeMethods.getLibHome();
			String filePath = libHome.concat("/EWintabAccess.so");
			File file = new File(filePath);
			if(file.exists()) {
				try {
					System.load(filePath);
				}catch (Exception e) {

					System.out.println(e);
				}
			}
		}else {
			ENativeMethods.loadLib("/EWintabAccess.dll", "EWintabAccess", false);
		}
	}

	public static native int getNativeBuild();

	public static native int create();

	public static native int create(String name);

	public static native int destroy(int handle);

	public static native String getError();

	public static native boolean getEnabled(int handle);

	public static native void setEnabled(int handle, boolean b);

	public static native void enable(int handle, boolean b);

	public static native int[] getLevelRange(int handle, int index);

	public static native boolean nextPacket(int handle);

	public static native int getValue(int handle, int value);

	public static native long getTime(int handle);

	public static native int getButtons(int handle);

	public static native int getPacketRate(int handle);

	public static native String getDeviceName(int handle);

	public static native int getPhysicalId(int handle);

	public static native int getButtonCount(int handle);

	public static native String[] getButtonNames(int handle);

	public static native int getDeviceHardwareCapabilities(int handle);

	public static native int getCapabilityMask(int handle);

	public static native int getStatus(int handle);

	public static native int getCursor(int handle);

	public static native String getCursorName(int handle);

	public static native int getCursorTypeOrdinal(int handle);

	public static native int getRawCursorType(int handle);

	public static native boolean getSystemCursorEnabled(int handle);

	public static native void setSystemCursorEnabled(int handle, boolean b);
}
