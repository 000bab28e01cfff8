package ui.chooser;

import emo.ebeans.UIConstants;
import ui.LayoutMetrics;

/**
 * The sizes of the worksheet chooser dialog: a caption, the list of sheets with its caption, and
 * a row of buttons under them.
 */
public final class DialogConfig {

	private DialogConfig() {
	}

	/** Width of the dialog's content, the list and the captions. */
	public static final int dialogWidth = UIConstants.DPIAdjust(260);
	/** Height of the list of sheets. */
	public static final int listHeight = UIConstants.DPIAdjust(160);
	/** Height of the content: two captions, the list, a section gap and the buttons. */
	public static final int dialogHeight = LayoutMetrics.labelHeight * 2 + listHeight + LayoutMetrics.sectionGap
			+ LayoutMetrics.buttonHeight;
}
