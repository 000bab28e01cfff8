package gui.layout;

import emo.ebeans.UIConstants;

/**
 * The sizes the sort dialog and its key list are laid out with, in pixels at the standard screen
 * density and scaled by UIConstants.DPIAdjust: a row holds the key label, the column combo, the
 * sort-on combo and the order combo, each control one and a half gaps after the one before; the
 * order column also takes a colour or icon swatch with its position combo. The list is as wide
 * as a row plus its vertical scroll bar.
 */
public final class Layout {

	private Layout() {
	}

	/** The key label at the start of a row ("主要关键字", "次要关键字"). */
	public static final int keyLabelWidth = UIConstants.DPIAdjust(80);
	/** The combo that picks the column (or row) a key sorts by. */
	public static final int columnComboWidth = UIConstants.DPIAdjust(160);
	/** The combo that picks what the key sorts on (values, cell colour, font colour, icon). */
	public static final int typeComboWidth = UIConstants.DPIAdjust(110);
	/** The order combo; the swatch and its position combo share its column. */
	public static final int orderComboWidth = UIConstants.DPIAdjust(180);
	/** The colour or icon swatch of a key that sorts on colour or icon. */
	public static final int swatchWidth = UIConstants.DPIAdjust(80);
	/** The combo beside the swatch that puts its cells on top or at the bottom. */
	public static final int positionComboWidth = UIConstants.DPIAdjust(88);
	/** One key row. */
	public static final int rowHeight = UIConstants.DPIAdjust(24);
	/** The vertical scroll bar of the key list. */
	public static final int scrollBarWidth = UIConstants.DPIAdjust(17);
	/** The key list: a row (3 + 80 + 160 + 12 + 110 + 12 + 180) and the scroll bar. */
	public static final int listWidth = UIConstants.DPIAdjust(580);
	/** The height the key list is fitted into, margins and spacing above and below included. */
	public static final int dialogHeight = UIConstants.DPIAdjust(200);
	/** The add, delete and copy condition buttons above the key list. */
	public static final int conditionButtonWidth = UIConstants.DPIAdjust(96);
	/** The move up and move down buttons, which show an arrow only. */
	public static final int arrowButtonWidth = UIConstants.DPIAdjust(24);
	/** The content of the sort dialog, as wide as the key list below its button row. */
	public static final int sortDialogWidth = listWidth;
	/** The content of the sort dialog: the button row, the key list and the OK and Cancel row. */
	public static final int sortDialogHeight = UIConstants.DPIAdjust(250);
}
