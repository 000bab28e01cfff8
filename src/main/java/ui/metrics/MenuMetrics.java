package ui.metrics;

import emo.ebeans.UIConstants;

/**
 * Sizes of the callout menu that pops up beside a chart: a frame drawn INSET in from the panel's
 * edges with an arrow EDGE deep on the side of the chart, PADDING inside the frame, and one row
 * ITEM_HEIGHT high per item, its text TEXT_LEFT in from the row's sides and TEXT_GAP wider where
 * the item shows a mark.
 */
public final class MenuMetrics {

	private MenuMetrics() {
	}

	/** Depth of the arrow, and half its width. */
	public static final int EDGE = UIConstants.DPIAdjust(8);
	/** Inset of the frame from the panel's edges, and the gap between rows. */
	public static final int INSET = UIConstants.DPIAdjust(2);
	/** Room inside the frame, above the first and under the last row. */
	public static final int PADDING = UIConstants.DPIAdjust(4);
	/** Height of a row. */
	public static final int ITEM_HEIGHT = UIConstants.DPIAdjust(22);
	/** Room left and right of an item's text. */
	public static final int TEXT_LEFT = UIConstants.DPIAdjust(8);
	/** Room for the mark of an item that shows one. */
	public static final int TEXT_GAP = UIConstants.DPIAdjust(16);
}
