package app.ui.dialog;

import emo.ebeans.UIConstants;

/**
 * Size of the custom depth dialog: a label row, the spinner row under it and the OK and Cancel
 * buttons in the lower right corner.
 */
public final class DialogSize {

	private DialogSize() {
	}

	/** Width of the dialog; the spinner spans it less one button width. */
	public static final int width = UIConstants.DPIAdjust(240);
	/** Height of the dialog down to the bottom gap under its buttons. */
	public static final int height = UIConstants.DPIAdjust(96);
}
