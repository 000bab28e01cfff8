package application;

import application.util.Dialogs;
import application.workbooks.workbook.print.Print;

import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import vba.office.MacroRunException;

/**
 * The dialogs of the application (file open and save, messages, print setup), shown over its
 * main frame.
 */
public class EDialogs extends OfficeBaseImpl {

	/** The answer of the last print setup dialog, set by the task that shows it. */
	int result;

	public EDialogs(IApplication application) {
		super(application, application);
	}

	/**
	 * Shows the file open dialog.
	 * 
	 * @return the path of the chosen file
	 */
	public String showOpenDialog() {
		writeDebugLog("EDialogs::showOpenDialog");
		return Dialogs.showOpenDialog(getApplication().getMainFrame(), false);
	}

	/**
	 * Shows the file save dialog.
	 * 
	 * @return the path of the chosen file, or "" when none was chosen
	 */
	public String showSaveDialog() {
		writeDebugLog("EDialogs::showSaveDialog");
		return Dialogs.showSaveDialog(getApplication().getMainFrame());
	}

	/**
	 * Shows the message with an OK button.
	 * 
	 * @return the button pressed
	 */
	public int showMessageDialog(String message) {
		return showMessageDialog(message, 524289);
	}

	/**
	 * Shows the message with the buttons and icon of the message type (524289 OK, 524290 OK and
	 * Cancel).
	 * 
	 * @return the button pressed, 0 for the first
	 */
	public int showMessageDialog(String message, int messageType) {
		writeDebugLog("EDialogs::showMessageDialog(" + message + "," + messageType + ")");
		return Dialogs.showMessageDialog(getApplication().getMainFrame(), message, messageType, null);
	}

	/**
	 * Shows the print setup dialog of the print settings on the event thread and waits for it.
	 * 
	 * @return the answer of the dialog
	 * @throws MacroRunException
	 *             when printing is forbidden
	 */
	public int showPrintDialog(Print print) {
		writeDebugLog("EDialogs::showPrintDialog");
		if (getApplication().getOptions().hasForbidden(2)) {
			throw new MacroRunException("禁止打印");
		}
		Frame frame = getApplication().getMainFrame();
		PrintSetupTask task = new PrintSetupTask(this, print, frame);
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(task);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				throw new MacroRunException(e.getCause().getClass().getName() + ":" + e.getCause().getMessage());
			}
		}
		return result;
	}
}
