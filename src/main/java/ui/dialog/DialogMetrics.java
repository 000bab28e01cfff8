package ui.dialog;

import emo.ebeans.UIConstants;
import ui.LayoutMetrics;

/**
 * Sizes of the auto-complete page, the error alert page of data validation, the gradient colour
 * panel and the pivot table's show-detail dialog that ui.LayoutMetrics does not hold.
 */
public final class DialogMetrics {

	private DialogMetrics() {
	}

	/** Auto-complete page: left of the column of the entry field, the list and the preview. */
	public static final int columnX = UIConstants.DPIAdjust(12);
	/** Auto-complete page: top of the preview's title, under the field and the list. */
	public static final int previewY = LayoutMetrics.rowHeight + LayoutMetrics.fieldHeight + LayoutMetrics.listHeight
			+ LayoutMetrics.gap;
	/** Auto-complete page: height of the preview. */
	public static final int previewHeight = UIConstants.DPIAdjust(60);

	/** Error alert page: left of the check box and the title. */
	public static final int leftX = UIConstants.DPIAdjust(6);
	/** Error alert page: top of the check box. */
	public static final int topY = UIConstants.DPIAdjust(6);
	/** Error alert page: left of the icon of the alert style. */
	public static final int iconX = UIConstants.DPIAdjust(20);
	/** Error alert page: left of the title field and the message, before their labels. */
	public static final int fieldX = UIConstants.DPIAdjust(120);

	/** Gradient colour panel: width of the colour box and the transparency slider. */
	public static final int controlWidth = UIConstants.DPIAdjust(150);
	/** Gradient colour panel: left of the transparency label. */
	public static final int labelX = UIConstants.DPIAdjust(6);

	/** Show-detail dialog: width of the dialog and its list of fields. */
	public static final int DETAIL_WIDTH = UIConstants.DPIAdjust(240);
	/** Show-detail dialog: height of the list of fields. */
	public static final int DETAIL_LIST_HEIGHT = UIConstants.DPIAdjust(160);
	/** Show-detail dialog: height of the dialog: its prompt, the list and the buttons. */
	public static final int DETAIL_HEIGHT = DETAIL_LIST_HEIGHT + UIConstants.DPIAdjust(100);
}
