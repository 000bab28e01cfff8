package app.panel.geometry;

import emo.ebeans.UIConstants;

/**
 * The layout of the fill effect dialog: the tabs on the left (tabWidth by tabHeight), and right of
 * them, gap apart, the sample under its label with the OK and Cancel buttons below it, the last
 * ending level with the rotate check box under the tabs (bottomSpace below the tabs' bottom).
 */
public final class FontDialogGeometry {

	private FontDialogGeometry() {
	}

	public static final int tabWidth = UIConstants.DPIAdjust(360);
	public static final int tabHeight = UIConstants.DPIAdjust(330);
	public static final int gap = UIConstants.DPIAdjust(12);
	public static final int bottomSpace = UIConstants.DPIAdjust(30);
	public static final int sampleLabelY = UIConstants.DPIAdjust(40);
	public static final int sampleY = UIConstants.DPIAdjust(66);
	public static final int sampleWidth = UIConstants.DPIAdjust(100);
	public static final int sampleHeight = UIConstants.DPIAdjust(100);
}
