package app.panel.geometry;

import emo.ebeans.UIConstants;

/**
 * Sizes of small dialog panels: the change-case dialog (two columns of options above its
 * buttons) and the preview frame of the paper style dialog.
 */
public final class PanelSizes {

	private PanelSizes() {
	}

	/** Width of the change-case dialog; its OK and Cancel buttons are flush with this edge. */
	public static final int DIALOG_WIDTH = UIConstants.DPIAdjust(260);
	/** Left of the second option column (half and full width) of the change-case dialog. */
	public static final int SECOND_COLUMN_X = UIConstants.DPIAdjust(140);
	/** Width of the preview frame of the paper style dialog and of the scope row under it. */
	public static final int PREVIEW_WIDTH = UIConstants.DPIAdjust(200);
}
