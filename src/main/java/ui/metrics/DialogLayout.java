package ui.metrics;

import emo.ebeans.UIConstants;

/**
 * Sizes of the table-style gallery: each item holds a 5x5 preview grid inset by 4 on every side,
 * with the icon 7 smaller than the item.
 */
public final class DialogLayout {

	private DialogLayout() {
	}

	/** Width of one gallery item. */
	public static final int itemWidth = UIConstants.DPIAdjust(75);

	/** Height of one gallery item. */
	public static final int itemHeight = UIConstants.DPIAdjust(65);

	/** Width of one preview cell: five of them fill the icon less its two insets. */
	public static final int cellWidth = (itemWidth - UIConstants.DPIAdjust(15)) / 5;

	/** Height of one preview cell: five of them fill the icon less its two insets. */
	public static final int cellHeight = (itemHeight - UIConstants.DPIAdjust(15)) / 5;
}
