package org.cef;

/**
 * Stands in for org.cef.OS of JCEF (the Chromium Embedded Framework for Java), which this build
 * does not carry: the platform test of the engine.
 */
public final class OS {

	private OS() {
	}

	public static boolean isWindows() {
		return System.getProperty("os.name", "").startsWith("Windows");
	}

	public static boolean isLinux() {
		return System.getProperty("os.name", "").startsWith("Linux");
	}

	public static boolean isMacintosh() {
		return System.getProperty("os.name", "").startsWith("Mac");
	}
}
