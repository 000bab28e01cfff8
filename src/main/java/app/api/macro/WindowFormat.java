package app.api.macro;

import tools.word.model.DocumentBody;

/**
 * A command bound to one body of a window's document (app.control.CommandBinding).
 */
public interface WindowFormat {

	/** The body the command acts on. */
	DocumentBody getCommand();

	/** Runs the command on its body. */
	void execute();
}
