package ui.graphics;

import emo.ebeans.UIConstants;

/**
 * The layout of the crop page of the picture format dialog: the crop title with the left and
 * right margins in a column at LEFT_X and the top and bottom ones in a column at RIGHT_X, the
 * image control title with the colour mode, brightness and contrast rows from COLOR_ROW_Y (each
 * slider ending at SLIDER_RIGHT, its percentage spinner right of it), and the compress and reset
 * buttons at BUTTON_Y, the reset button right-aligned to the titles.
 */
public final class CropPanelMetrics {

	private CropPanelMetrics() {
	}

	/** Width of the titles and of the page's content. */
	public static final int TITLE_WIDTH = UIConstants.DPIAdjust(360);
	/** Top of the crop title. */
	public static final int CROP_TITLE_Y = 0;
	/** Left of the left column of controls. */
	public static final int LEFT_X = UIConstants.DPIAdjust(20);
	/** Left of the right column of controls. */
	public static final int RIGHT_X = UIConstants.DPIAdjust(200);
	/** Top of the image control title, under the three rows of the crop group. */
	public static final int CONTROL_TITLE_Y = UIConstants.DPIAdjust(78);
	/** Top of the colour mode row, under the image control title. */
	public static final int COLOR_ROW_Y = UIConstants.DPIAdjust(104);
	/** Right end of the brightness and contrast sliders. */
	public static final int SLIDER_RIGHT = UIConstants.DPIAdjust(262);
	/** Height of the brightness and contrast sliders. */
	public static final int BAR_HEIGHT = UIConstants.DPIAdjust(17);
	/** Top of the compress and reset buttons, under the contrast row. */
	public static final int BUTTON_Y = UIConstants.DPIAdjust(182);
}
