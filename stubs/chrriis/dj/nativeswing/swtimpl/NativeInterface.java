package chrriis.dj.nativeswing.swtimpl;

/**
 * Stands in for chrriis.dj.nativeswing.swtimpl.NativeInterface of DJ Native Swing, which this build
 * does not carry: the bridge to the native SWT process. No native process is ever started here, so
 * there is nothing to close.
 */
public final class NativeInterface {

	private NativeInterface() {
	}

	/** Shuts the native process down; with none started, it returns at once. */
	public static void close() {
	}
}
