package ui.controls;

import emo.ebeans.UIConstants;

/**
 * Sizes of the controls of the revision dialog.
 */
public final class CheckBoxUtility {

	private CheckBoxUtility() {
	}

	/** Width of the combo boxes and the range field to the right of their check boxes. */
	public static final int controlWidth = UIConstants.DPIAdjust(150);
}
