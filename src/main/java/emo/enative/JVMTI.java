/*
 * When UIConstants.OS is 0, runs a native setup once per context with its window handle, loading
 * the library and retrying if that call throws, then forwards type.
 */
package emo.enative;

import emo.ebeans.UIConstants;
import emo.system.AppContext2;

public class JVMTI {
	private static native void jvmti(int type, long p, Object obj);
	
	public static void jvmti(AppContext2 ac, int type) {
		if (UIConstants.OS == 0){
			if (ac.getAttribute(JVMTI.class) == null){
				ac.putProperty(JVMTI.class, JVMTI.class);
				long x = ac.getWindowHandle(null);
				try {
					jvmti(0, x, null);
				} catch (Throwable e) {
					ENativeMethods.loadLib("/JVMTI.dll", "JVMTI", false);
					jvmti(0, x, null);
				}
			}
			jvmti(type, 0, null);
		}
	}
}
