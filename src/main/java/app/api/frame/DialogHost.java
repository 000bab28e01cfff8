package app.api.frame;

import app.api.dialog.DialogController;

/**
 * Makes the built-in dialogs of the application by id (app.control.DialogProvider).
 */
public interface DialogHost {

	int getCode();
	DialogController createDialog(int dialogId);
	int getPrintKind();
}
