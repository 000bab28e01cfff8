package emo.enative;

/**
 * Stands in for the native link from an application to the launcher shell that started it (the
 * messages a shell application sends to its host: open files, drops, clicks, exit). No launcher
 * runs here, so no message is delivered.
 */
public class ShellApp {

	private ShellApp() {
	}

	/** Sends a message of the kind and code to the launcher shell; false: nothing took it. */
	public static boolean send(int kind, int code, Object data) {
		return false;
	}
}
