package layout.dialog;

import emo.ebeans.UIConstants;

/**
 * The layout of the pattern panel: its label at left, top, the pattern grid (panelWidth by
 * gridHeight, room for 7 rows of 9 swatches of 32 by 25) under it, then rows of rowHeight for the
 * description and the fore and back colour boxes, each box after a label labelWidth (boxInset)
 * wide and the two boxes columnGap apart.
 */
public final class PatternPanelMetrics {

	private PatternPanelMetrics() {
	}

	public static final int left = UIConstants.DPIAdjust(8);
	public static final int top = UIConstants.DPIAdjust(8);
	public static final int panelWidth = UIConstants.DPIAdjust(288);
	public static final int gridHeight = UIConstants.DPIAdjust(175);
	public static final int rowHeight = UIConstants.DPIAdjust(22);
	public static final int labelWidth = UIConstants.DPIAdjust(64);
	public static final int boxInset = labelWidth;
	public static final int columnGap = UIConstants.DPIAdjust(12);
}
