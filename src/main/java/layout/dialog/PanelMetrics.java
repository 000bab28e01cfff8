package layout.dialog;

import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

/**
 * The layout of the remove duplicates dialog: the list of columns (unit wide, top high) under
 * its label at the left with the select buttons beside it, the "other" group under the list,
 * and the foot of the panel (bottom) that the button row stands against.
 */
public final class PanelMetrics {

	private PanelMetrics() {
	}

	/** Width of the column list and its label. */
	public static final int unit = UIConstants.DPIAdjust(180);
	/** Height of the column list. */
	public static final int top = UIConstants.DPIAdjust(120);
	/**
	 * Height of the panel: the list with its title and label, the "other" group with its check
	 * box, the separator and the button row.
	 */
	public static final int bottom = top + 5 * LayoutMetrics.margin + 2 * LayoutMetrics.sectionGap
			+ LayoutMetrics.buttonHeight;
}
