package uikit.dialogs;

import emo.ebeans.UIConstants;
import ui.LayoutMetrics;

/**
 * The sizes of the grammar options dialog: a caption with a title line, the list of checks
 * indented under it, and the reset, OK and cancel buttons under the list.
 */
public final class DialogConfig {

	private DialogConfig() {
	}

	/** Width of the dialog's content. */
	public static final int WIDTH = UIConstants.DPIAdjust(360);
	/** Space after the caption before its title line. */
	public static final int LABEL_PADDING = UIConstants.DPIAdjust(8);
	/** Left edge of the list, indented under the caption. */
	public static final int LIST_X = UIConstants.DPIAdjust(12);
	/** Top of the list, under the caption row. */
	public static final int LIST_Y = LayoutMetrics.labelHeight + UIConstants.DPIAdjust(4);
	public static final int LIST_WIDTH = WIDTH - LIST_X;
	public static final int LIST_HEIGHT = UIConstants.DPIAdjust(220);
	/** Space around the text of a button sized to its text. */
	public static final int BUTTON_PADDING = UIConstants.DPIAdjust(20);
	/** Left edge of the reset button, in line with the list. */
	public static final int RESET_BUTTON_X = LIST_X;
}
