package ui.geometry;

import emo.ebeans.UIConstants;

/**
 * The base layout of the picture layout dialog (position and text wrapping tabs), before it is
 * widened for its longest labels: the dialog and tab size, the align and position columns, the
 * label column, and the gap between options of a row.
 */
public final class DrawSurface {

	private DrawSurface() {
	}

	/** Width of the dialog and its tabs. */
	public static final int dialogWidth = UIConstants.DPIAdjust(420);
	/** Least height of the tab pages. */
	public static final int tabHeight = UIConstants.DPIAdjust(300);
	/** Width of the align column of the position tab. */
	public static final int alignWidth = UIConstants.DPIAdjust(160);
	/** Width of the position column, right of the align column. */
	public static final int positionWidth = UIConstants.DPIAdjust(240);
	/** Width of the "relative to" and side labels. */
	public static final int labelWidth = UIConstants.DPIAdjust(70);
	/** Space between two options of a row and at the row's ends. */
	public static final int gap = UIConstants.DPIAdjust(8);
}
