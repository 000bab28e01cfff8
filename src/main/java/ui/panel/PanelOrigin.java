package ui.panel;

import emo.ebeans.UIConstants;

/**
 * The point the object properties pane of the task pane lays its options out from: its radio
 * buttons stand in rows above and below y (LayoutMetrics.firstRowOffset, rowSpan / 2 and
 * thirdRowOffset), the print check box under them, all indented from x.
 */
public final class PanelOrigin {

	private PanelOrigin() {
	}

	/** Left of the options, before their indent. */
	public static final int x = UIConstants.DPIAdjust(10);
	/** The line the rows of options are placed around. */
	public static final int y = UIConstants.DPIAdjust(41);
}
