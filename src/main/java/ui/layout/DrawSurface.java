package ui.layout;

import emo.ebeans.UIConstants;

/**
 * The widths of the protection dialogs (protect sheet and workbook, unprotect, unlock range,
 * change password, change conflicts, the ranges that a password unlocks, share workbook),
 * in pixels at 96 dpi scaled to the screen. A dialog is as wide as its password field (the OK and
 * Cancel buttons are right-aligned under it); the conflict and ranges dialogs put their buttons to
 * the right of their lists.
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
	/** The table of the ranges that a password unlocks. */
	public static final int TABLE_WIDTH = UIConstants.DPIAdjust(300);
	/** The height of that table. */
	public static final int TABLE_HEIGHT = UIConstants.DPIAdjust(140);
	/** The ranges dialog: the table, a gap and its buttons. */
	public static final int DIALOG_WIDTH = TABLE_WIDTH + UIConstants.DPIAdjust(8) + UIConstants.DPIAdjust(76);
	/** The permission list and password field of the protect-sheet dialog with a list, and of the share-workbook dialog. */
	public static final int contentWidth = UIConstants.DPIAdjust(260);
	/** The height of that list. */
	public static final int listHeight = UIConstants.DPIAdjust(150);
	/** Those two dialogs, as wide as their content. */
	public static final int dialogWidth = contentWidth;
}
