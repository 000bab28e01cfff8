package application.util;

import emo.system.AppContext2;

import app.control.MainControl;

/**
 * Runs macros and shows messages for code that has no context at hand: both go to the
 * application window in front.
 */
public class Macro {

	private Macro() {
	}

	/**
	 * Runs the macro named as MainControl.executeMacro takes it ("file!Module.Method",
	 * "Module.Method" or "Method") in the window in front; the macro's result, or -4 when there is
	 * no window to run it in.
	 */
	public static int run(String name) {
		AppContext2 context = AppContext2.current;
		MainControl app = context == null ? null : context.getApp();
		return app == null ? -4 : app.executeMacro(name, 0L);
	}

	/** Shows a message in the window in front; the button chosen. */
	public static int showMessageDialog(String message) {
		return Dialogs.showMessageDialog(message);
	}
}
