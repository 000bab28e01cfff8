package layout.widget;

import emo.ebeans.UIConstants;

/**
 * Sizes of the small option dialogs that group check boxes and radio buttons under a title line.
 */
public final class CheckBoxUtility {

	private CheckBoxUtility() {
	}

	/** Width of a group's title line: at least the width of the OK and cancel buttons. */
	public static final int TITLE_WIDTH = UIConstants.DPIAdjust(160);
	/** Indent of the check boxes under their title. */
	public static final int CHECK_INDENT = UIConstants.DPIAdjust(12);
	/** Indent of the radio buttons under their title. */
	public static final int RADIO_INDENT = UIConstants.DPIAdjust(12);
}
