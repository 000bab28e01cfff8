package emo.enative;

/**
 * Stands in for the native host shell of the Windows build: the launcher window that holds the
 * applications of several contexts in its tabs and forwards files and messages to them. No such
 * host runs here, so no context has a shell (AppContext2.shell stays null) and the program shows
 * its own frame; the calls below find no host and do nothing.
 */
public class Shell {

	/** The shell the process started, once start has run. */
	private static Shell started;

	private boolean shown;

	/** Starts the host shell for the window handle; the one shell of the process is kept. */
	public static synchronized Shell start(long handle) {
		if (started == null) {
			started = new Shell();
		}
		return started;
	}

	/** Creates an application of the type guid in the host; there is none to hold it. */
	public void createApp(int type, int guid, String params, int x, int y, int flags) {
	}

	/** Asks the host to act on an application (activate, close, show ...); false: not done. */
	public boolean processApp(int id, int op) {
		return false;
	}

	/** Posts a message (title, enabled state ...) to the host window; there is none to take it. */
	public void post(int type, int value, Object data) {
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	/** Hands files to the host to open; there is none to open them. */
	public void openFiles(String[] names) {
	}
}
