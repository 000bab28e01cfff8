package ui.dialog;

import emo.ebeans.UIConstants;

/**
 * Sizes of the barcode dialogs: the titles of the data, size, colour and other groups span
 * DIALOG_WIDTH, the fields and text areas of the data group stand right of their labels, and the
 * combo boxes and fields of the document barcode's secrecy, urgency and date rows are sized to
 * their content.
 */
public final class ComponentSizes {

	private ComponentSizes() {
	}

	/** Width of the dialog and of its group titles. */
	public static final int DIALOG_WIDTH = UIConstants.DPIAdjust(360);
	/** Width of a field or text area of the data group. */
	public static final int FIELD_WIDTH = UIConstants.DPIAdjust(200);
	/** Height of a text area: two lines. */
	public static final int AREA_HEIGHT = UIConstants.DPIAdjust(44);
	/** Width of the combo box of secrecy levels. */
	public static final int LEVEL_COMBO_WIDTH = UIConstants.DPIAdjust(80);
	/** Width of the field of the secrecy term. */
	public static final int TERM_FIELD_WIDTH = UIConstants.DPIAdjust(60);
	/** Width of the combo boxes of urgency and telegram speed. */
	public static final int URGENCY_COMBO_WIDTH = UIConstants.DPIAdjust(80);
	/** Width of a date field and of the combo box of publish levels. */
	public static final int DATE_FIELD_WIDTH = UIConstants.DPIAdjust(120);
	/** Width of the combo box of error correction levels. */
	public static final int SMALL_COMBO_WIDTH = UIConstants.DPIAdjust(60);
}
