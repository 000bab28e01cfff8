package app.panel.geometry;

import emo.ebeans.UIConstants;

/**
 * Sizes of the numbering dialogs: the list of levels of a multilevel list, the number format's
 * combo boxes, the advanced part's link settings, and the preview of the numbering, PREVIEW_WIDTH
 * by PREVIEW_HEIGHT at the bottom right.
 */
public final class MetricsConstants {

	private MetricsConstants() {
	}

	/** Width of the list of levels. */
	public static final int LEVEL_LIST_WIDTH = UIConstants.DPIAdjust(40);
	/** Height of the list of levels: nine rows. */
	public static final int LEVEL_LIST_HEIGHT = UIConstants.DPIAdjust(162);
	/** Width of the combo box of number styles. */
	public static final int STYLE_COMBO_WIDTH = UIConstants.DPIAdjust(120);
	/** The narrowest the number format panel gets. */
	public static final int FORMAT_PANEL_MIN_WIDTH = UIConstants.DPIAdjust(260);
	/** Width of the preview of the numbering. */
	public static final int PREVIEW_WIDTH = UIConstants.DPIAdjust(180);
	/** Height of the preview of the numbering. */
	public static final int PREVIEW_HEIGHT = UIConstants.DPIAdjust(150);
	/** Width of a label of the advanced link settings. */
	public static final int ADVANCED_LABEL_WIDTH = UIConstants.DPIAdjust(110);
	/** Width of a combo box of the advanced link settings. */
	public static final int ADVANCED_COMBO_WIDTH = UIConstants.DPIAdjust(120);
	/** The narrowest a combo box of the link settings gets. */
	public static final int LINK_COMBO_MIN_WIDTH = UIConstants.DPIAdjust(90);
}
