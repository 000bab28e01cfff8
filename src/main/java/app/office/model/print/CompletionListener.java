package app.office.model.print;

/**
 * Told once when a print job has finished (PrintCompletionAction calls it from its extra action).
 */
public interface CompletionListener {

	/** The printing has finished. */
	void onCompleted();
}
