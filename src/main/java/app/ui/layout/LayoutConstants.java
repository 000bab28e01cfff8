package app.ui.layout;

import emo.ebeans.UIConstants;

/**
 * The sizes of the window switching panel, in pixels at the standard screen density, scaled by
 * UIConstants.DPIAdjust: a grid of square cells, one window's icon in each, with the name of the
 * chosen window in a label under the grid.
 */
public final class LayoutConstants {

	private LayoutConstants() {
	}

	/** Space between the panel's left and right edges and the grid of icons. */
	public static final int LEFT_MARGIN = UIConstants.DPIAdjust(12);
	/** Side of a square cell of the grid, one window's icon in each. */
	public static final int ICON_SIZE = UIConstants.DPIAdjust(48);
	/** Space between the bottom of the grid and the label of the window's name. */
	public static final int LABEL_OFFSET_Y = UIConstants.DPIAdjust(8);
	/** Height of the label of the window's name. */
	public static final int LABEL_HEIGHT = UIConstants.DPIAdjust(20);
	/** Space between the panel's top and the grid, and under the label at the bottom. */
	public static final int GRID_TOP = UIConstants.DPIAdjust(12);
}
