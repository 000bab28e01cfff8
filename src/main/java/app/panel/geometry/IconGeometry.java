package app.panel.geometry;

import emo.ebeans.UIConstants;

/**
 * The layout of the one-value input dialog (a label, the value field and its unit label on one
 * row).
 */
public final class IconGeometry {

	private IconGeometry() {
	}

	/** Width of the value field. */
	public static final int SIZE = UIConstants.DPIAdjust(80);
}
