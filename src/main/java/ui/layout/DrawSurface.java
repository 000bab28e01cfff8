package ui.layout;

import emo.ebeans.UIConstants;

/**
 * The widths of the protection dialogs (protect sheet and workbook, unprotect, unlock range,
 * change password, change conflicts), in pixels at 96 dpi scaled to the screen. A dialog is as
 * wide as its password field (the OK and Cancel buttons are right-aligned under it); the
 * conflict dialog puts its buttons to the right of its lists.
 */
public final class DrawSurface {

	private DrawSurface() {
	}

	/** The password field of the protect dialogs. */
	public static final int PASSWORD_W = UIConstants.DPIAdjust(240);
	/** The password fields of the change-password dialog. */
	public static final int CHANGE_PWD_W = UIConstants.DPIAdjust(240);
	/** The password field of the unprotect dialog. */
	public static final int UNPROTECT_FIELD_W = UIConstants.DPIAdjust(220);
	/** The password field of the unlock-range dialog. */
	public static final int UNLOCK_FIELD_W = UIConstants.DPIAdjust(220);
	/** The unlock-range dialog. */
	public static final int UNLOCK_DLG_W = UIConstants.DPIAdjust(260);
	/** The section titles of the protect-workbook dialog. */
	public static final int TITLE_W = UIConstants.DPIAdjust(260);
	/** The two lists of the changes in conflict. */
	public static final int CONFLICT_LIST_W = UIConstants.DPIAdjust(300);
	/** The buttons of the conflict dialog. */
	public static final int CONFLICT_BTN_W = UIConstants.DPIAdjust(120);
	/** The conflict dialog: the lists, a gap and the buttons. */
	public static final int CONFLICT_DLG_W = CONFLICT_LIST_W + UIConstants.DPIAdjust(12) + CONFLICT_BTN_W;
}
