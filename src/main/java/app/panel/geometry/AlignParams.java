package app.panel.geometry;

import emo.ebeans.UIConstants;
import ui.LayoutMetrics;

/**
 * The layout of the select style dialog: the list of styles under its label, margin in from the
 * sides, the description title and text under it, and the OK and Cancel buttons at the bottom.
 */
public final class AlignParams {

	private AlignParams() {
	}

	public static final int dialogWidth = UIConstants.DPIAdjust(300);
	public static final int margin = UIConstants.DPIAdjust(12);
	public static final int listHeight = UIConstants.DPIAdjust(180);
	/** Height of the description text, less its two lines of spacing. */
	public static final int descriptionHeight = UIConstants.DPIAdjust(32);
	public static final int dialogHeight = 2 * LayoutMetrics.labelHeight + listHeight + descriptionHeight
			+ 2 * LayoutMetrics.lineHeight + LayoutMetrics.sectionGap + LayoutMetrics.buttonHeight;
}
