package ui.metrics;

import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

/**
 * Sizes of the scenario summary dialog: the result cell range field with its label above it
 * across the dialog, and the OK and Cancel buttons at the foot, right-aligned.
 */
public final class Big5FontNameComparator {

	private Big5FontNameComparator() {
	}

	/** Width of the dialog's panel and of the range field. */
	public static final int summaryWidth = UIConstants.DPIAdjust(260);
	/** Label row, field row, the gap above the buttons and the button row. */
	public static final int summaryHeight = 2 * LayoutMetrics.rowHeight + UIConstants.DPIAdjust(16)
			+ LayoutMetrics.buttonHeight;
}
