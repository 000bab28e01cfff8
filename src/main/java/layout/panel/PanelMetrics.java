package layout.panel;

import emo.ebeans.UIConstants;

/**
 * The layout of the input message page of data validation: the check box at left, top; the
 * title under it; the title field and the message area fieldLeft in from the left, rows vGap
 * apart.
 */
public final class PanelMetrics {

	private PanelMetrics() {
	}

	/** Left of the check box and of the title. */
	public static final int left = UIConstants.DPIAdjust(6);
	/** Top of the check box. */
	public static final int top = UIConstants.DPIAdjust(6);
	/** Gap between rows. */
	public static final int vGap = UIConstants.DPIAdjust(4);
	/** Width of the title. */
	public static final int titleWidth = UIConstants.DPIAdjust(340);
	/** Left of the title field and the message area, labels above them. */
	public static final int fieldLeft = UIConstants.DPIAdjust(20);
	/** Width of the title field and the message area. */
	public static final int fieldWidth = UIConstants.DPIAdjust(300);
}
