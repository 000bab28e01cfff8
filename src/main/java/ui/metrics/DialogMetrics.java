package ui.metrics;

import emo.ebeans.UIConstants;

/**
 * Sizes of the custom slide show dialog (the list of shows with its column of buttons at the
 * right) and of the move chart dialog (two rows of a radio and its field, the buttons under them).
 */
public final class DialogMetrics {

	private DialogMetrics() {
	}

	/** Custom shows: width of the list of shows. */
	public static final int LIST_WIDTH = UIConstants.DPIAdjust(240);
	/** Custom shows: height of the list of shows. */
	public static final int LIST_HEIGHT = UIConstants.DPIAdjust(180);
	/** Custom shows: top of the first button right of the list. */
	public static final int BUTTON_TOP = UIConstants.DPIAdjust(22);

	/** Move chart: width of the dialog. */
	public static final int moveChartWidth = UIConstants.DPIAdjust(360);
	/** Move chart: height of the dialog. */
	public static final int moveChartHeight = UIConstants.DPIAdjust(110);
	/** Move chart: left of the sheet name and sheet fields, right of their radios. */
	public static final int moveChartFieldX = UIConstants.DPIAdjust(140);
	/** Move chart: width of the sheet name and sheet fields. */
	public static final int moveChartFieldWidth = UIConstants.DPIAdjust(200);
}
