package layout.dialog;

import emo.ebeans.UIConstants;

/**
 * Sizes of the symbol dialogs, the edit and upgrade option pages and the validation page that
 * ui.LayoutMetrics does not hold.
 */
public final class DialogMetrics {

	private DialogMetrics() {
	}

	/** Symbol page: width of the font combo box. */
	public static final int a = UIConstants.DPIAdjust(180);
	/** Symbol page: width of the subset combo box. */
	public static final int b = UIConstants.DPIAdjust(180);
	/** Symbol page: least width of the subset label. */
	public static final int c = UIConstants.DPIAdjust(60);
	/** Symbol page: height of the table of symbols. */
	public static final int d = UIConstants.DPIAdjust(200);
	/** Symbol page: width of the label of the selected symbol's code. */
	public static final int g = UIConstants.DPIAdjust(100);

	/** Special symbol dialog: width of the table of symbols. */
	public static final int contentWidth = UIConstants.DPIAdjust(360);
	/** Special symbol dialog: height of the table of symbols. */
	public static final int tableHeight = UIConstants.DPIAdjust(180);
	/** Special symbol dialog: width of the list of custom symbols. */
	public static final int viewWidth = UIConstants.DPIAdjust(200);
	/** Special symbol dialog: height of the list of custom symbols. */
	public static final int viewHeight = UIConstants.DPIAdjust(100);
	/** Special symbol dialog: left of the label of the selected symbol's code. */
	public static final int labelX = UIConstants.DPIAdjust(12);

	/** Edit options: width of the label of a colour combo box. */
	public static final int COLOR_LABEL_WIDTH = UIConstants.DPIAdjust(70);
	/** Edit options: width of the marker preview. */
	public static final int PREVIEW_WIDTH = UIConstants.DPIAdjust(210);
	/** Edit options: width of what the marker preview draws, inside its border. */
	public static final int PREVIEW_CONTENT_WIDTH = UIConstants.DPIAdjust(200);
	/** Edit options: height of the marker preview. */
	public static final int PREVIEW_HEIGHT = UIConstants.DPIAdjust(60);

	/** Upgrade options: width of the combo box of the check interval. */
	public static final int SHORT_COMBO_WIDTH = UIConstants.DPIAdjust(80);
	/** Upgrade options: the narrowest the dialog gets. */
	public static final int MIN_DIALOG_WIDTH = UIConstants.DPIAdjust(300);

	/** Validation page: left of the rows of conditions. */
	public static final int LABEL_X = UIConstants.DPIAdjust(20);
	/** Validation page: width a check box adds to its text. */
	public static final int CHECKBOX_PADDING = UIConstants.DPIAdjust(24);
}
