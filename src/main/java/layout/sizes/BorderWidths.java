package layout.sizes;

import emo.ebeans.UIConstants;
import ui.LayoutMetrics;

/**
 * The layout of the font replace dialog: the list of missing fonts and their replacements
 * across the dialog (LIST_WIDTH by LIST_HEIGHT), under it the missing font's field and the
 * replacement's combo box side by side (FIELD_WIDTH each), the replacement column starting at
 * LABEL_X, and the dialog's panel of DIALOG_WIDTH by DIALOG_HEIGHT round them with the button
 * row at its foot.
 */
public final class BorderWidths {

	private BorderWidths() {
	}

	/** Width of the missing font's field and of the replacement's combo box. */
	public static final int FIELD_WIDTH = UIConstants.DPIAdjust(160);
	/** Left of the replacement column: after the first field and the gap between the two. */
	public static final int LABEL_X = LayoutMetrics.GAP + FIELD_WIDTH + LayoutMetrics.GAP + 3;
	/** The list spans both columns. */
	public static final int LIST_WIDTH = 2 * FIELD_WIDTH + LayoutMetrics.GAP + 3;
	public static final int LIST_HEIGHT = UIConstants.DPIAdjust(150);
	public static final int DIALOG_WIDTH = LIST_WIDTH + 2 * LayoutMetrics.GAP;
	/**
	 * Title row, list label and list, the field row with its label, the description row, the
	 * separator row and the button row.
	 */
	public static final int DIALOG_HEIGHT = 6 * LayoutMetrics.ROW_HEIGHT + LIST_HEIGHT + 2 * LayoutMetrics.SPACING
			+ LayoutMetrics.GAP / 2 + LayoutMetrics.BUTTON_ROW_HEIGHT;
}
