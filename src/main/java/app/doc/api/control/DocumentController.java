package app.doc.api.control;

import emo.system.AppContext2;

/**
 * The callback a dialog hands its result to: the menu handler, panel or editor that opened it.
 * The dialog passes what it gathered, the number of the command and its variant; the callback
 * carries the command out on the document and answers what the command gives back (a list of
 * names, a flag, a new style), or null.
 */
public interface DocumentController {

	/** The application context that the dialog works in. */
	AppContext2 getIMainControl();

	/**
	 * Carries out a dialog's command.
	 *
	 * @param value what the dialog gathered (a list of settings, a style, a flag)
	 * @param command which command or dialog it is
	 * @param option the command's variant
	 * @return what the command answers, or null
	 */
	Object execute(Object value, int command, int option);
}
