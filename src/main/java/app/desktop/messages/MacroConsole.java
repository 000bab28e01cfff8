package app.desktop.messages;

import java.io.PrintStream;

/**
 * The console of the macro engine: the messages a macro prints (type 4) go to the standard output,
 * its compile errors (type 0) and run errors (other types) to the error output.
 */
public class MacroConsole {

	/** The type of a message the macro printed itself. */
	public static final int MESSAGE = 4;

	private MacroConsole() {
	}

	/** Writes the message of the type, one line. */
	public static void printMessage(int type, String message) {
		PrintStream out = type == MESSAGE ? System.out : System.err;
		synchronized (out) {
			out.println(message);
		}
	}
}
