package app.panel.geometry;

import emo.ebeans.UIConstants;

/**
 * Bounds of the pattern swatch grid in the pattern fill panel: 8 columns by 6 rows of swatches
 * inside a 3-unit inset border.
 */
public final class GridBounds {

	private GridBounds() {
	}

	/** Left of the grid. */
	public static final int left = UIConstants.DPIAdjust(8);
	/** Width of the grid: 8 swatches of 22 units and both insets. */
	public static final int width = UIConstants.DPIAdjust(8 * 22 + 6);
	/** Height of the grid: 6 swatches of 22 units and both insets. */
	public static final int height = UIConstants.DPIAdjust(6 * 22 + 6);
}
