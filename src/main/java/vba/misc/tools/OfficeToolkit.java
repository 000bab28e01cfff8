/*
 * Reports the system proxy settings. When UIConstants.OS is 0, both methods read the ProxyEnable
 * and ProxyServer values under the Internet Settings key through ENativeMethods.readKey; for any
 * other OS value they give false or null.
 */
package vba.misc.tools;

import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;

public class OfficeToolkit {

	// 查看系统代理信息是否启用
	public static boolean isEnabledProxy() {
		if (UIConstants.OS == 0) {
			String key = ENativeMethods.readKey(1,
					"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Internet Settings", "ProxyEnable",
					4);
			// Only the exact string "1" counts as enabled.
			if (key != null && key.equals("1")) {
				return true;
			}
		} else if (UIConstants.OS == 1) {
			return false;
		}
		return false;
	}

	// 查看系统代理信息
	public static String getProxyServer() {
		String proxy = null;
		if (UIConstants.OS == 0) {
			proxy = ENativeMethods.readKey(1,
					"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Internet Settings", "ProxyServer",
					1);
			return proxy;
		} else if (UIConstants.OS == 1) {
			return null;
		}

		return null;
	}
}
