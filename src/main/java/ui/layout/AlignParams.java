package ui.layout;

import emo.ebeans.UIConstants;

/**
 * Sizes of the document field dialog.
 */
public final class AlignParams {

	private AlignParams() {
	}

	/** Least width of the dialog's content. */
	public static final int MINWIDTH = UIConstants.DPIAdjust(200);
	/** Height of the list of fields. */
	public static final int LISTHEIGHT = UIConstants.DPIAdjust(160);
}
