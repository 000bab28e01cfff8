package ui.font;

import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

/**
 * Sizes of the scenario values dialog: each row holds a variable's label (LABEL_WIDTH, the
 * names padded to line up) and its value field (FIELD_WIDTH) across ROW_WIDTH, the scroll bar
 * stands right of the rows, and the OK, Cancel and Add buttons at the dialog's right.
 */
public final class Big5FontNameComparator {

	private Big5FontNameComparator() {
	}

	/** Width of a value field. */
	public static final int FIELD_WIDTH = UIConstants.DPIAdjust(120);
	/** Width the variable names are padded to. */
	public static final int LABEL_WIDTH = UIConstants.DPIAdjust(100);
	/** Width of a row: the label, a gap and the field. */
	public static final int ROW_WIDTH = LABEL_WIDTH + LayoutMetrics.GAP + FIELD_WIDTH;
	/** Width of the dialog's panel: the rows, the scroll bar, a gap and the buttons. */
	public static final int DIALOG_WIDTH = ROW_WIDTH + UIConstants.DPIAdjust(17) + 2 * LayoutMetrics.GAP
			+ LayoutMetrics.BUTTON_WIDTH;
}
