package ui.panel;

import emo.ebeans.UIConstants;

/**
 * The layout of the pages of the object format dialog: each page is panelWidth wide, its titles
 * span it, and its controls stand leftX in from its left edge; the text box page sets its margin
 * spinners in a column spinnerColumnWidth wide and its options under them from optionsY.
 */
public final class PanelMetrics {

	private PanelMetrics() {
	}

	/** Width of a page and of its titles. */
	public static final int panelWidth = UIConstants.DPIAdjust(360);
	/** Left of the controls of a page. */
	public static final int leftX = UIConstants.DPIAdjust(20);
	/** Width of a column of margin spinners with their labels. */
	public static final int spinnerColumnWidth = UIConstants.DPIAdjust(170);
	/** Top of the options of the text box page, under the margin spinners. */
	public static final int optionsY = UIConstants.DPIAdjust(90);
}
