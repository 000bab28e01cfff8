package layout.dialog;

import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

/**
 * The layout of the fill page of the format dialogs: under the fill colours the "pattern" title
 * at patternTitleTop, then the pattern colour row and the pattern style row; the translucency
 * check box of the shape fill at checkBoxTop; and the size of one pattern swatch of the style
 * list.
 */
public final class FillPanelMetrics {

	private FillPanelMetrics() {
	}

	/** Top of the translucency check box, under the colour grid. */
	public static final int checkBoxTop = UIConstants.DPIAdjust(150);
	/** Top of the "pattern" title, under the fill colours. */
	public static final int patternTitleTop = UIConstants.DPIAdjust(176);
	/** Top of the pattern colour row. */
	public static final int colorRowTop = patternTitleTop + LayoutMetrics.rowHeight + UIConstants.DPIAdjust(4);
	/** Top of the pattern style row, one row under the colour. */
	public static final int styleRowTop = colorRowTop + LayoutMetrics.rowHeight + UIConstants.DPIAdjust(6);
	/** Size of one swatch in the pattern style list. */
	public static final int swatchWidth = UIConstants.DPIAdjust(48);
	public static final int swatchHeight = UIConstants.DPIAdjust(14);
}
