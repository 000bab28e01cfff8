/*
 * Holds only public static final ints, each computed once when the class initialises; there are no
 * methods, and because every member is static no instance is ever needed.
 */
package ui;

import emo.ebeans.UIConstants;

/**
 * Layout sizes of the curve and chart option panels (gaps, row and line heights, buttons, check
 * boxes, indents), in pixels at the standard density, scaled by UIConstants.DPIAdjust.
 */
public class CurveFlags {

	/**
	 * Several names here pass the same argument to DPIAdjust: BUTTON_WIDTH and button_width;
	 * check_size, CHECK_WIDTH and CHECK_ICON_WIDTH; ROW_HEIGHT, LINE_HEIGHT and FIELD_HEIGHT; GAP,
	 * H_GAP and V_GAP. Each is still a separate field, so editing one leaves the others unchanged.
	 */
	public static final int borderSize = UIConstants.DPIAdjust(1);
	public static final int bottom_distance = UIConstants.DPIAdjust(12);
	public static final int bottomSpacing = UIConstants.DPIAdjust(12);
	public static final int BOTTOM_MARGIN = UIConstants.DPIAdjust(12);
	public static final int button_distance = UIConstants.DPIAdjust(8);
	public static final int button_gap = UIConstants.DPIAdjust(8);
	public static final int BUTTON_HEIGHT = UIConstants.DPIAdjust(24);
	public static final int BUTTON_OFFSET = UIConstants.DPIAdjust(8);
	public static final int BUTTON_WIDTH = UIConstants.DPIAdjust(76);
	public static final int button_width = UIConstants.DPIAdjust(76);
	public static final int CHECK_ICON_WIDTH = UIConstants.DPIAdjust(16);
	public static final int check_size = UIConstants.DPIAdjust(16);
	public static final int CHECK_WIDTH = UIConstants.DPIAdjust(16);
	public static final int DECORATION_HEIGHT = UIConstants.DPIAdjust(20);
	public static final int FIELD_HEIGHT = UIConstants.DPIAdjust(22);
	public static final int GAP = UIConstants.DPIAdjust(8);
	public static final int H_GAP = UIConstants.DPIAdjust(8);
	public static final int indentWidth = UIConstants.DPIAdjust(20);
	public static final int ITEM_SPACE = UIConstants.DPIAdjust(6);
	public static final int itemSpacing = UIConstants.DPIAdjust(6);
	public static final int left_indent = UIConstants.DPIAdjust(20);
	public static final int LINE_HEIGHT = UIConstants.DPIAdjust(22);
	public static final int LINE_SPACING = UIConstants.DPIAdjust(6);
	public static final int margin = UIConstants.DPIAdjust(12);
	public static final int ROW_HEIGHT = UIConstants.DPIAdjust(22);
	public static final int separate_distance = UIConstants.DPIAdjust(8);
	public static final int spinner_distance = UIConstants.DPIAdjust(6);
	public static final int TEXT_OFFSET = UIConstants.DPIAdjust(4);
	public static final int V_GAP = UIConstants.DPIAdjust(8);
	public static final int y_distance = UIConstants.DPIAdjust(6);
}
