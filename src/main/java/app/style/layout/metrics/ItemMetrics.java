package app.style.layout.metrics;

import emo.ebeans.UIConstants;

/**
 * Sizes of the cells of the equation material panels: a symbol cell is LayoutMetrics.CHAR_WIDTH
 * wide and CHAR_HEIGHT high, a cell with a picture or with text of four or more characters is
 * WIDE_WIDTH wide (IMAGE_HEIGHT high with a picture), and their text is FONT_SIZE points, all
 * at a scale of 1.
 */
public final class ItemMetrics {

	private ItemMetrics() {
	}

	public static final int CHAR_HEIGHT = UIConstants.DPIAdjust(20);
	public static final int WIDE_WIDTH = UIConstants.DPIAdjust(60);
	public static final int IMAGE_HEIGHT = UIConstants.DPIAdjust(40);
	public static final int FONT_SIZE = 12;
}
