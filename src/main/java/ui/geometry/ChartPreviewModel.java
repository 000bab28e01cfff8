package ui.geometry;

import emo.ebeans.UIConstants;

/**
 * Sizes of the fill-effect dialog's gradient page.
 */
public final class ChartPreviewModel {

	private ChartPreviewModel() {
	}

	/** Width of one shading-style radio button: the mark and its label. */
	public static final int GradientStylex = UIConstants.DPIAdjust(100);

	/** Height of one shading-style radio button; six stand in a column. */
	public static final int GradientStyley = UIConstants.DPIAdjust(20);
}
