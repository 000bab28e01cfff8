package ui.widget;

import emo.ebeans.UIConstants;

/**
 * Sizes of the accept or reject revision dialog.
 */
public final class CheckBoxUtility {

	private CheckBoxUtility() {
	}

	/** Height of the text area that shows the current revision. */
	public static final int LIST_HEIGHT = UIConstants.DPIAdjust(96);
}
