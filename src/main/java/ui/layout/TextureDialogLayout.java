package ui.layout;

import emo.ebeans.UIConstants;

/**
 * The layout of the pattern dialog: the pattern tab on the left (tabWidth by tabHeight, room for
 * the pattern panel of PatternPanelMetrics) and, columnGap to its right, the sample under its label
 * with the OK and Cancel buttons at the bottom.
 */
public final class TextureDialogLayout {

	private TextureDialogLayout() {
	}

	public static final int tabWidth = UIConstants.DPIAdjust(320);
	public static final int tabHeight = UIConstants.DPIAdjust(300);
	public static final int columnGap = UIConstants.DPIAdjust(12);
	public static final int labelY = UIConstants.DPIAdjust(8);
	public static final int sampleY = UIConstants.DPIAdjust(32);
	public static final int sampleWidth = UIConstants.DPIAdjust(100);
	public static final int sampleHeight = UIConstants.DPIAdjust(100);
}
