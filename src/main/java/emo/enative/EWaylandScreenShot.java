/*
 * Links a .so file from the library home for one screenshot call, only when getOSType() returns 2
 * and the file exists.
 */
package emo.enative;

import java.io.File;

public class EWaylandScreenShot {
	static {
		String libHome = ENativeMethods.getLibHome();
		if(ENativeMethods.getOSType() == 2) {
			String filePath = libHome.concat("/EWaylandScreenShot.so");
			File file = new File(filePath);
			if(file.exists()) {
				System.load(filePath);
			}
		}
	}

	public static native String getScreenshot2();
}
