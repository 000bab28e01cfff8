package ui.find;

import emo.ebeans.UIConstants;

/**
 * The layout of the find, replace and go-to dialog. Each tab lays its rows out from (LEFT, TOP):
 * the find and replace fields with their summary rows under them, then the button row, which
 * ends a row gap above OPTIONS_Y. The advanced options start at OPTIONS_Y: their title, the scope
 * field, three rows of check boxes in two columns from CHECK_Y (the second column at CHECK_X),
 * and the format buttons from FORMAT_X. The go-to tab puts the list of targets on the left and
 * the field for the target, with its hint under it, at FIELD_X. NORMAL_HEIGHT and ADVANCED_HEIGHT
 * are the heights of the tab pane, its tab row included, without and with the options.
 */
public final class FindLayout {

	private FindLayout() {
	}

	/** The width of a tab's content; the buttons end at its right edge. */
	public static final int WIDTH = UIConstants.DPIAdjust(420);
	/** The margin at the left and right of the tab pane. */
	public static final int INSET = UIConstants.DPIAdjust(12);
	/** The left margin of a tab's rows (twice it for the indented ones). */
	public static final int LEFT = UIConstants.DPIAdjust(8);
	/** The top of a tab's first row. */
	public static final int TOP = UIConstants.DPIAdjust(8);
	/** The room added to a label's text width. */
	public static final int LABEL_GAP = UIConstants.DPIAdjust(4);
	/** The top of the advanced options; the button row ends a gap above it. */
	public static final int OPTIONS_Y = UIConstants.DPIAdjust(168);
	/** The top of the first row of check boxes. */
	public static final int CHECK_Y = UIConstants.DPIAdjust(220);
	/** The left of the second column of check boxes. */
	public static final int CHECK_X = UIConstants.DPIAdjust(218);
	/** The left of the format buttons under the options. */
	public static final int FORMAT_X = UIConstants.DPIAdjust(16);
	/** The width of the field choosing where to search. */
	public static final int SCOPE_WIDTH = UIConstants.DPIAdjust(160);
	/** The size of the list of go-to targets. */
	public static final int LIST_WIDTH = UIConstants.DPIAdjust(140);
	public static final int LIST_HEIGHT = UIConstants.DPIAdjust(96);
	/** The left of the go-to field, right of the list. */
	public static final int FIELD_X = UIConstants.DPIAdjust(168);
	/** The width of the go-to field and of its hint. */
	public static final int FIELD_WIDTH = UIConstants.DPIAdjust(160);
	/** The height of the hint under the go-to field (three lines). */
	public static final int HINT_HEIGHT = UIConstants.DPIAdjust(48);
	/** The height of the tab pane without the options. */
	public static final int NORMAL_HEIGHT = UIConstants.DPIAdjust(200);
	/** The height of the tab pane with the options shown. */
	public static final int ADVANCED_HEIGHT = UIConstants.DPIAdjust(372);
}
