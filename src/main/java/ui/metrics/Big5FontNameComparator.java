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

	/** Width of the labels left of the scenario merge dialog's source box and sheet list. */
	public static final int mergeLabelWidth = UIConstants.DPIAdjust(84);
	/** Width of the merge dialog's source box and sheet list. */
	public static final int mergeFieldWidth = UIConstants.DPIAdjust(196);
	/** Width of the merge dialog's panel: a label and its field side by side. */
	public static final int mergeWidth = mergeLabelWidth + mergeFieldWidth;
	/** Space between the source box row and the sheet list, and below the list. */
	public static final int mergeGap = UIConstants.DPIAdjust(6);
	/** Height of the merge dialog's sheet list. */
	public static final int mergeListHeight = UIConstants.DPIAdjust(120);
	/** Left of the line that counts the scenarios of the chosen sheet. */
	public static final int mergeSummaryX = 0;
	/** Top of that line, below the sheet list. */
	public static final int mergeSummaryY = 2 * LayoutMetrics.rowHeight + 2 * mergeGap + mergeListHeight;
	/** Height of the merge dialog's panel: the count line, a gap and the button row below it. */
	public static final int mergeHeight = mergeSummaryY + LayoutMetrics.buttonHeight + UIConstants.DPIAdjust(12)
			+ LayoutMetrics.buttonHeight;
}
