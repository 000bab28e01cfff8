package uikit.dialog;

import emo.ebeans.UIConstants;

/**
 * Defaults and sizes of the insert table dialog.
 */
public final class AlignParams {

	private AlignParams() {
	}

	/** Rows of a new table when no size was chosen before. */
	public static final int defaultRows = 2;
	/** Columns of a new table when no size was chosen before. */
	public static final int defaultColumns = 5;
	/** Width of the row and column spinners. */
	public static final int spinnerWidth = UIConstants.DPIAdjust(60);
	/** Least width of the dialog's content. */
	public static final int minDialogWidth = UIConstants.DPIAdjust(240);
}
