package ui.panel;

import emo.ebeans.UIConstants;

/**
 * The layout of the alignment page of the cell format dialog. The left column holds the text
 * alignment (the horizontal and vertical combos with their labels to the left, the indent
 * spinner beside them under its label, the distributed check) and the text control checks under
 * their title; the direction combo follows them. The orientation box stands at the right, the
 * vertical text button and the rotation dial side by side in it, the degree spinner and its
 * label under them.
 */
public final class PanelLayout {

	private PanelLayout() {
	}

	/** Width of the page. */
	public static final int PANEL_WIDTH = UIConstants.DPIAdjust(430);
	/** Height of the page. */
	public static final int PANEL_HEIGHT = UIConstants.DPIAdjust(330);

	/** Left of the titles. */
	public static final int TITLE_X = UIConstants.DPIAdjust(8);
	/** Width of the titles of the left column. */
	public static final int TITLE_WIDTH = UIConstants.DPIAdjust(264);
	/** Top of the first title and of the orientation box. */
	public static final int TOP_Y = UIConstants.DPIAdjust(8);
	/** Left of the controls under a title. */
	public static final int LEFT_X = UIConstants.DPIAdjust(20);

	/** Row of the horizontal alignment combo. */
	public static final int HORIZONTAL_Y = UIConstants.DPIAdjust(38);
	/** Row of the vertical alignment combo and of the indent spinner (its label stands above it). */
	public static final int VERTICAL_Y = UIConstants.DPIAdjust(70);
	/** Row of the distributed check. */
	public static final int DISTRIBUTED_Y = UIConstants.DPIAdjust(100);
	/** Width of the alignment combos. */
	public static final int ALIGN_COMBO_WIDTH = UIConstants.DPIAdjust(100);
	/** Left of the indent spinner and its label, right of the alignment combos. */
	public static final int INDENT_X = UIConstants.DPIAdjust(210);
	/** Width of the indent spinner. */
	public static final int INDENT_WIDTH = UIConstants.DPIAdjust(54);

	/** Top of the text control title; its checks follow a label height apart. */
	public static final int TEXT_CONTROL_Y = UIConstants.DPIAdjust(130);
	/** Width of the text direction title. */
	public static final int DIRECTION_TITLE_WIDTH = UIConstants.DPIAdjust(264);
	/** Width of the text direction combo. */
	public static final int DIRECTION_COMBO_WIDTH = UIConstants.DPIAdjust(100);

	/** Left of the orientation box. */
	public static final int ORIENTATION_X = UIConstants.DPIAdjust(284);
	/** Width of the orientation box. */
	public static final int ORIENTATION_WIDTH = UIConstants.DPIAdjust(136);
	/** Height of the orientation box. */
	public static final int ORIENTATION_HEIGHT = UIConstants.DPIAdjust(192);

	/** Left of the vertical text button and of the degree spinner in the orientation box. */
	public static final int DIAL_X = UIConstants.DPIAdjust(10);
	/** Top of the vertical text button and of the rotation dial, under the box's title. */
	public static final int DIAL_Y = UIConstants.DPIAdjust(24);
	/** Width of the vertical text button. */
	public static final int DIAL_WIDTH = UIConstants.DPIAdjust(30);
	/** Height of the vertical text button and of the rotation dial. */
	public static final int DIAL_HEIGHT = UIConstants.DPIAdjust(120);
	/** Left of the rotation dial, right of the vertical text button. */
	public static final int ROTATION_X = UIConstants.DPIAdjust(46);
	/** Width of the rotation dial (a half circle of radius DIAL_HEIGHT / 2 and its marks). */
	public static final int ROTATION_WIDTH = UIConstants.DPIAdjust(80);

	/** Row of the degree spinner and its label, under the dials. */
	public static final int DEGREE_Y = UIConstants.DPIAdjust(156);
	/** Width of the degree spinner. */
	public static final int DEGREE_WIDTH = UIConstants.DPIAdjust(60);
	/** Left of the degree label, right of the spinner. */
	public static final int DEGREE_LABEL_X = UIConstants.DPIAdjust(76);
	/** Width of the degree label. */
	public static final int DEGREE_LABEL_WIDTH = UIConstants.DPIAdjust(44);
}
