package app.align;

import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

/**
 * Columns of the object layout dialog's position page (AlignOptionsPanel): the radio buttons
 * stand at the left, the first column of combos and spinners right of them, and the second
 * column, with its label in front, right of the first. The page moves both columns further right
 * when a radio label is longer than the first column leaves room for.
 */
public final class ColumnMetrics {

	private ColumnMetrics() {
	}

	/** Width of the offset spinners; they stand in the combos' place, so they are as wide. */
	public static final int SPINNER_WIDTH = LayoutMetrics.COMBO_WIDTH;

	/** Left of the first column of combos and spinners. */
	public static final int FIRST_COLUMN = UIConstants.DPIAdjust(140);

	/** Left of the second column's label: the first column's combo and an indent before it. */
	public static final int SECOND_COLUMN = FIRST_COLUMN + LayoutMetrics.COMBO_WIDTH + LayoutMetrics.INDENT;
}
