package uikit.layout;

import emo.ebeans.UIConstants;
import ui.LayoutMetrics;

/**
 * The layout of the keyword page of the text split wizard and of the line previews beside its
 * pages (app.sheet.input), in pixels at the standard screen density, scaled by
 * UIConstants.DPIAdjust. The page and preview sizes are those of ui.layout.LayoutConstants; here
 * gap is the width of a keyword field, and itemSize the space between two fields.
 */
public final class LayoutConstants {

	private LayoutConstants() {
	}

	/** Width of a keyword field; the fields stand itemSize apart. */
	public static final int gap = UIConstants.DPIAdjust(50);
	public static final int itemSize = UIConstants.DPIAdjust(16);
	/** Height of a keyword field and 20. */
	public static final int fieldHeight = LayoutMetrics.FIELD_HEIGHT + UIConstants.DPIAdjust(20);
	/** How far the check box stands below the fields' top. */
	public static final int checkOffset = UIConstants.DPIAdjust(2);
	/** Width a radio label adds to its text. */
	public static final int labelPadding = UIConstants.DPIAdjust(8);

	/** Room around the text of a line and around the line numbers. */
	public static final int textPadding = UIConstants.DPIAdjust(8);
	public static final int numberPadding = UIConstants.DPIAdjust(10);
	public static final int bottomPadding = UIConstants.DPIAdjust(4);
	/** Height of the line under the ruler over the preview of fixed widths. */
	public static final int separatorHeight = UIConstants.DPIAdjust(2);
}
