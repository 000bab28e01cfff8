package metrics.dialogs;

import emo.ebeans.UIConstants;

/**
 * Sizes of the sort warning dialog: its hint, the list of sort keys, the question and the two
 * radios stand in rows down its left side, the OK and Cancel buttons at its bottom right.
 */
public final class DialogMetrics {

	private DialogMetrics() {
	}

	/** Width of the dialog's content. */
	public static final int width = UIConstants.DPIAdjust(320);
	/** Height of the dialog's content. */
	public static final int height = UIConstants.DPIAdjust(200);
}
