package app.sheet.util.error;

import emo.system.ErrorLog;
import emo.system.MessageBox;

/**
 * Tells the user of an error that stopped an operation: the error goes to the error log, its
 * message to a message box over the given window.
 */
public class ErrorHandler {

	/**
	 * Logs the error and shows its message.
	 * @param e the error
	 * @param owner the window, component or context the box belongs to; null for the primary
	 *        window
	 */
	public static void showError(Throwable e, Object owner) {
		ErrorLog.logSilently(e);
		String text = e.getMessage();
		MessageBox.showMessage(owner, text != null ? text : e.toString());
	}
}
