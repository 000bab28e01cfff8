package ui.dialog;

import emo.ebeans.UIConstants;

/**
 * Sizes of the insert function dialog: its tabs fill WIDTH by HEIGHT, the OK and Cancel buttons
 * at the bottom. The all-functions tab shows the category and function lists LIST_HEIGHT high,
 * and the help line and comment under them from HELP_Y; the formula tab shows the list of common
 * formulas, the rows of parameters and the note under them.
 */
public final class FunctionDialogSize {

	private FunctionDialogSize() {
	}

	/** Width of the dialog and its tabs. */
	public static final int WIDTH = UIConstants.DPIAdjust(480);
	/** Height of the dialog and its tabs. */
	public static final int HEIGHT = UIConstants.DPIAdjust(440);
	/** Height of the category and function lists. */
	public static final int LIST_HEIGHT = UIConstants.DPIAdjust(180);
	/** Top of the help line, under the lists. */
	public static final int HELP_Y = UIConstants.DPIAdjust(270);
	/** Height of the comment on the selected function. */
	public static final int COMMENT_HEIGHT = UIConstants.DPIAdjust(70);
	/** Height of the list of common formulas. */
	public static final int FORMULA_LIST_HEIGHT = UIConstants.DPIAdjust(120);
	/** Height of the panel of parameter rows. */
	public static final int PARAM_HEIGHT = UIConstants.DPIAdjust(120);
	/** Height of the note under the parameters. */
	public static final int NOTE_HEIGHT = UIConstants.DPIAdjust(80);
	/** Width of a parameter's range field. */
	public static final int PARAM_FIELD_WIDTH = UIConstants.DPIAdjust(100);
	/** Width of a parameter's label. */
	public static final int PARAM_LABEL_WIDTH = UIConstants.DPIAdjust(80);
	/** Width of the combo box of comparison operators. */
	public static final int OPERATOR_WIDTH = UIConstants.DPIAdjust(60);
}
