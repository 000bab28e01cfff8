package app.api.dialog;

import java.awt.Dialog;

/**
 * A built-in dialog of the application as DialogHost.createDialog hands it out: it shows the
 * dialog (for a time or until closed), and carries out what the dialog was opened for.
 */
public interface DialogController {

	/** The window that owns the dialog, or null when there is none. */
	Object getParentWindow();

	/**
	 * Shows the dialog for at most the given milliseconds.
	 *
	 * @return what the user chose (0 when the dialog was not shown)
	 */
	int showFor(int timeoutMs);

	/**
	 * Shows the dialog; Integer.MAX_VALUE or a value of 0 or less shows it until it is closed.
	 *
	 * @return what the user chose (0 when the dialog was not shown)
	 */
	int showDialog(int timeoutMs);

	/** Opens, inserts or saves the file the dialog's type names, from the file the user chose. */
	void openFile();

	/** The id of the dialog, -1 for none. */
	long getId();

	String getTitle();

	/** The dialog itself. */
	Dialog getDialog();

	/** Saves the document to the given path, where the dialog is a save dialog that takes it. */
	void saveDocument(Object savePath);
}
