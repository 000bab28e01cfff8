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

	/** Height of the space under the shading styles, at the foot of the page. */
	public static final int GradientPanel2x = UIConstants.DPIAdjust(8);

	/** Width the page takes beyond what its parts ask for. */
	public static final int GradientPanel2y = UIConstants.DPIAdjust(12);

	/** Height of the space above and below the colour-mode radio buttons. */
	public static final int verticalSpace = UIConstants.DPIAdjust(10);

	/** Width of one colour-mode radio button (one colour, two colours, preset); three stand in a column. */
	public static final int radioWidth = UIConstants.DPIAdjust(100);

	/** Height of one colour-mode radio button. */
	public static final int radioHeight = UIConstants.DPIAdjust(20);
}
