package office.ui.progress;

/**
 * An export that the user can stop from its progress dialog: cancel marks the export as
 * cancelled, and the exporter stops at its next check.
 */
public interface ExportCancelListener {

	/**
	 * Stops the export.
	 * @param message what the progress dialog passes on with the request; may be null
	 */
	public abstract void cancel(Object message);
}
