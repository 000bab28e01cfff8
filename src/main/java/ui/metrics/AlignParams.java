package ui.metrics;

import emo.ebeans.UIConstants;

/**
 * Sizes of the numbering dialog.
 */
public final class AlignParams {

	private AlignParams() {
	}

	/** Width of the number field and of the list of number types under it. */
	public static final int fieldWidth = UIConstants.DPIAdjust(180);
}
