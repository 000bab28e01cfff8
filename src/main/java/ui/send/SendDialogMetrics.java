package ui.send;

import emo.ebeans.UIConstants;

/**
 * The layout of the dialog that asks in which format a document is sent: the prompt icon at the
 * left, the prompt right of it, the format radios and the check boxes indented under the prompt,
 * and the OK and Cancel buttons centred under them, OK_BUTTON_SHIFT left and CANCEL_BUTTON_SHIFT
 * right of the middle.
 */
public final class SendDialogMetrics {

	private SendDialogMetrics() {
	}

	/** Height of the dialog where it does not end under its third radio. */
	public static final int DEFAULT_HEIGHT = UIConstants.DPIAdjust(230);
	/** The narrowest the dialog gets. */
	public static final int MIN_WIDTH = UIConstants.DPIAdjust(300);
	/** What the dialog adds to the width of its longest radio: the indent and the right margin. */
	public static final int HORIZONTAL_PADDING = UIConstants.DPIAdjust(60);
	/** Top of the prompt icon. */
	public static final int ICON_Y = UIConstants.DPIAdjust(6);
	/** Gap between the icon and the prompt. */
	public static final int LABEL_X_OFFSET = UIConstants.DPIAdjust(8);
	/** Indent of the radios right of the icon. */
	public static final int RADIO_X_OFFSET = UIConstants.DPIAdjust(20);
	/** Indent of the check boxes right of the icon. */
	public static final int CHECKBOX_X_OFFSET = UIConstants.DPIAdjust(20);
	/** Step from a radio down to the check box under it, and from box to box. */
	public static final int CHECKBOX_SPACING = UIConstants.DPIAdjust(24);
	/** Width of the OK button, which stands left of the middle. */
	public static final int OK_BUTTON_SPAN = UIConstants.DPIAdjust(76);
	/** How far the OK button's centre stands left of the dialog's middle. */
	public static final int OK_BUTTON_SHIFT = UIConstants.DPIAdjust(42);
	/** Width of the Cancel button, which stands right of the middle. */
	public static final int CANCEL_BUTTON_SPAN = UIConstants.DPIAdjust(76);
	/** How far the Cancel button's centre stands right of the dialog's middle. */
	public static final int CANCEL_BUTTON_SHIFT = UIConstants.DPIAdjust(42);
}
