package app.panel.geometry;

import emo.ebeans.UIConstants;

/**
 * Sizes of the style organizer dialogs: the organizer's two lists of styles LIST_WIDTH by
 * LIST_HEIGHT with the copy and delete buttons between them, the combo boxes of their documents
 * and the description EXPLAIN_HEIGHT high under them; and the width of the rename style dialog.
 */
public final class StatusBarGeometry {

	private StatusBarGeometry() {
	}

	/** Width of a list of styles and of the combo box of its document. */
	public static final int LIST_WIDTH = UIConstants.DPIAdjust(200);
	/** Height of a list of styles. */
	public static final int LIST_HEIGHT = UIConstants.DPIAdjust(220);
	/** Height of the description of the selected style. */
	public static final int EXPLAIN_HEIGHT = UIConstants.DPIAdjust(60);
	/** Width of the rename style dialog. */
	public static final int dialogWidth = UIConstants.DPIAdjust(300);
}
