package layout.dialog;

import emo.ebeans.UIConstants;

/**
 * Sizes of the filter-by-colour dialog that ui.LayoutMetrics does not hold: its fill colour and
 * font colour lists stand side by side above the buttons.
 */
public final class DialogLayoutMetrics {

	private DialogLayoutMetrics() {
	}

	/** Width of each colour list. */
	public static final int LIST_WIDTH = UIConstants.DPIAdjust(120);
	/** Height of each colour list. */
	public static final int LIST_HEIGHT = UIConstants.DPIAdjust(150);
	/** Least width of the dialog, whatever the lists and their labels need. */
	public static final int MIN_DIALOG_WIDTH = UIConstants.DPIAdjust(260);
	/** Height of the dialog: the radio row, a list with its label and the button row. */
	public static final int DIALOG_HEIGHT = LIST_HEIGHT + UIConstants.DPIAdjust(90);
}
