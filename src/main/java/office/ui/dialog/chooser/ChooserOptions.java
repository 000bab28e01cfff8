package office.ui.dialog.chooser;

/**
 * Settings shared by the file choosers of the program.
 */
public final class ChooserOptions {

	/**
	 * Whether a new chooser shows the preview of the selected file; the media choosers switch it
	 * off, a picture chooser switches its own preview on with FileChooserDialog.preview.
	 */
	public static boolean showPreview = true;

	private ChooserOptions() {
	}
}
