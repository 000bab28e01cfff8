package ui.layout;

import emo.ebeans.UIConstants;

/**
 * Sizes of the pivot table dialogs that ui.LayoutMetrics does not hold: the field settings, sort,
 * options, grouping and wizard step dialogs.
 */
public final class LayoutMetrics2 {

	private LayoutMetrics2() {
	}

	/** Field settings dialog (subtotal and layout tabs): width and height. */
	public static final int dialogWidth = UIConstants.DPIAdjust(360);
	public static final int dialogHeight = UIConstants.DPIAdjust(380);

	/** Data field dialog: height; its width follows from its lists. */
	public static final int fieldDialogHeight = UIConstants.DPIAdjust(240);

	/** Sort dialog: width, height and the width of its option labels. */
	public static final int sortDialogWidth = UIConstants.DPIAdjust(340);
	public static final int sortDialogHeight = UIConstants.DPIAdjust(300);
	public static final int sortLabelWidth = UIConstants.DPIAdjust(200);

	/** Options dialog (display and print options): width and height. */
	public static final int LAYOUT_DIALOG_WIDTH = UIConstants.DPIAdjust(300);
	public static final int LAYOUT_DIALOG_HEIGHT = UIConstants.DPIAdjust(260);

	/** Grouping dialog: width, and height for numbers and for dates (with the step list). */
	public static final int GROUP_DIALOG_WIDTH = UIConstants.DPIAdjust(240);
	public static final int GROUP_DIALOG_HEIGHT = UIConstants.DPIAdjust(200);
	public static final int GROUP_DATE_DIALOG_HEIGHT = UIConstants.DPIAdjust(340);
	/** Grouping dialog: width of the start, end and step fields. */
	public static final int GROUP_FIELD_WIDTH = UIConstants.DPIAdjust(120);
	/** Grouping dialog: height of the date step list. */
	public static final int GROUP_LIST_HEIGHT = UIConstants.DPIAdjust(110);
	/** Grouping dialog: width of the days spinner. */
	public static final int GROUP_SPINNER_WIDTH = UIConstants.DPIAdjust(60);

	/** Wizard step dialog: width and height. */
	public static final int GUIDE_DIALOG_WIDTH = UIConstants.DPIAdjust(480);
	public static final int GUIDE_DIALOG_HEIGHT = UIConstants.DPIAdjust(300);
	/** Wizard step dialog: size of the picture on the left. */
	public static final int GUIDE_ICON_WIDTH = UIConstants.DPIAdjust(120);
	public static final int GUIDE_ICON_HEIGHT = UIConstants.DPIAdjust(200);
	/** Wizard step dialog: text lines of the introduction and of the prompt. */
	public static final int GUIDE_INTRO_LINES = 3;
	public static final int GUIDE_PROMPT_LINES = 1;
}
