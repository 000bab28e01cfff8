package app.panel.geometry;

import emo.ebeans.UIConstants;

/**
 * Layout of the official-document dialogs (the document head, its body in two columns side by
 * side, and the record at the foot) and of the dialogs opened from them.
 */
public final class PreviewGeometry {

	private PreviewGeometry() {
	}

	/** Width of the dialog; each body column takes half of it. */
	public static final int DIALOG_WIDTH = UIConstants.DPIAdjust(600);
	/** Height of the dialog down to the bottom of its OK and Cancel row. */
	public static final int DIALOG_HEIGHT = UIConstants.DPIAdjust(560);
	/** Left edge of the rows of a panel. */
	public static final int LEFT_MARGIN = UIConstants.DPIAdjust(10);
	/** Top of the first row of a panel. */
	public static final int TOP_MARGIN = UIConstants.DPIAdjust(10);
	/** Where the first row of a dialog without titled sections starts. */
	public static final int START_X = UIConstants.DPIAdjust(15);
	public static final int START_Y = UIConstants.DPIAdjust(15);
	/** Gap between a label's text and its field. */
	public static final int LABEL_GAP = UIConstants.DPIAdjust(6);
	/** Width of the short fields and boxes of the head (number, security, urgency). */
	public static final int SHORT_FIELD_WIDTH = UIConstants.DPIAdjust(90);
	/** Width of the first column of the head, from its field to the second label. */
	public static final int COLUMN_WIDTH = UIConstants.DPIAdjust(90);
	/** Width of a full text field within a body column. */
	public static final int FIELD_WIDTH = UIConstants.DPIAdjust(200);
	/** Width of a field of an issuer (several stand in a row). */
	public static final int ISSUER_FIELD_WIDTH = UIConstants.DPIAdjust(120);
	/** Width of the main text and note areas within a body column. */
	public static final int TEXT_AREA_WIDTH = UIConstants.DPIAdjust(260);
	/** Height of the main text area. */
	public static final int TEXT_AREA_HEIGHT = UIConstants.DPIAdjust(60);
	/** Height of the note area. */
	public static final int NOTE_AREA_HEIGHT = UIConstants.DPIAdjust(60);
	/** Width of an attachment path, with its label and browse button beside it. */
	public static final int PATH_AREA_WIDTH = UIConstants.DPIAdjust(160);
	/** Height of the two body columns. */
	public static final int COLUMNS_HEIGHT = UIConstants.DPIAdjust(260);
}
