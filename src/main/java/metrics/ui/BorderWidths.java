package metrics.ui;

import emo.ebeans.UIConstants;

/**
 * Sizes of the header and footer dialog: on each tab a group panel of check boxes, radios and
 * fields stands at the left, and the preview with the apply buttons above it at the right.
 * Within the group panel check boxes stand at checkIndent, the radios under them at radioIndent
 * and the fields of a radio at fieldIndent.
 */
public final class BorderWidths {

	private BorderWidths() {
	}

	/** Space between the tab's edge and the group panel, and between the panel and the preview. */
	public static final int margin = UIConstants.DPIAdjust(10);
	/** Space above the group panel and the first apply button. */
	public static final int topMargin = UIConstants.DPIAdjust(10);
	/** Left of the check boxes in the group panel (also the inset of the preview's picture). */
	public static final int checkIndent = UIConstants.DPIAdjust(10);
	/** Left of the radios under a check box. */
	public static final int radioIndent = UIConstants.DPIAdjust(26);
	/** Left of the fields and combo boxes of a radio. */
	public static final int fieldIndent = UIConstants.DPIAdjust(44);
	/** Width of a field or combo box of the group panel. */
	public static final int fieldWidth = UIConstants.DPIAdjust(240);
	/** Width of the date format combo box when the calendar combo box stands beside it. */
	public static final int shortFieldWidth = UIConstants.DPIAdjust(160);
	/** Width of the language combo box. */
	public static final int languageWidth = UIConstants.DPIAdjust(120);
	/** Width of the calendar combo box, right of the language combo box. */
	public static final int calendarWidth = UIConstants.DPIAdjust(100);
	/** Extra height per group of rows in the group panel. */
	public static final int rowPadding = UIConstants.DPIAdjust(16);
	/** Width of the preview, right of the group panel. */
	public static final int previewWidth = UIConstants.DPIAdjust(160);
	/** Width of the apply buttons, centred above the preview. */
	public static final int buttonWidth = UIConstants.DPIAdjust(100);
	/** Height of the preview of a slide (four by three). */
	public static final int slidePreviewHeight = UIConstants.DPIAdjust(120);
	/** Height of the preview of a notes page (upright). */
	public static final int pagePreviewHeight = UIConstants.DPIAdjust(180);
}
