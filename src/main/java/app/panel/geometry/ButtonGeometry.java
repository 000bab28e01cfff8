package app.panel.geometry;

import emo.ebeans.UIConstants;

/**
 * The layout of the drop cap dialog: its three position buttons in a row BUTTON_LEFT in from the
 * left and BUTTON_TOP down, their captions under them, and the options under the buttons.
 */
public final class ButtonGeometry {

	private ButtonGeometry() {
	}

	/** Width of the dialog; the word processor's dialog is a row height wider. */
	public static final int DIALOG_WIDTH = UIConstants.DPIAdjust(300);
	/** Left of the first position button. */
	public static final int BUTTON_LEFT = UIConstants.DPIAdjust(20);
	/** Top of the position buttons, under the title of their group. */
	public static final int BUTTON_TOP = UIConstants.DPIAdjust(24);
}
