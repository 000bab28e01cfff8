package ui.dialog;

import emo.ebeans.UIConstants;
import ui.LayoutMetrics;

/**
 * The sizes of the effect picker dialog of the custom animation pane: its list of effect names
 * above a row with the preview check box and the OK and Cancel buttons, in pixels at the standard
 * density, scaled by UIConstants.DPIAdjust.
 */
public final class LayoutConstants2 {

	private LayoutConstants2() {
	}

	/** Height of one row of effect names in the list. */
	public static final int itemHeight = UIConstants.DPIAdjust(22);
	/** Rows of effect names the list shows without scrolling, below the row of a group title. */
	public static final int itemCount = 12;
	/** Gap between the list and the row of the preview check box and buttons. */
	public static final int listBottomMargin = UIConstants.DPIAdjust(8);
	/** Width of the dialog; the list lays its names out in two columns across it. */
	public static final int dialogWidth = UIConstants.DPIAdjust(360);
	/** Height of the dialog: the list's rows, the gap under it and the row of buttons. */
	public static final int dialogHeight = (itemCount + 1) * itemHeight + listBottomMargin + LayoutMetrics.buttonRowHeight;
}
