package layout.dialog;

import emo.ebeans.UIConstants;

/**
 * Sizes of the tabbed format dialogs (chart items and legend), the pivot table options dialog,
 * the change icon dialog and the picture preview, scaled once with UIConstants.DPIAdjust.
 */
public final class DialogSizes {

	private DialogSizes() {
	}

	/** The tabbed pane of a chart format dialog; the legend dialog is extraWidth wider. */
	public static final int tabWidth = UIConstants.DPIAdjust(400);
	public static final int tabHeight = UIConstants.DPIAdjust(360);
	public static final int extraWidth = UIConstants.DPIAdjust(40);

	/** The pivot table options dialog, its buttons in the lower right corner. */
	public static final int pivotOptionsWidth = UIConstants.DPIAdjust(380);
	public static final int pivotOptionsHeight = UIConstants.DPIAdjust(330);

	/**
	 * The icon list of the change icon dialog (two rows of icons, each half the height less 2),
	 * and the dialog's height down to its buttons' row.
	 */
	public static final int listWidth = UIConstants.DPIAdjust(200);
	public static final int listHeight = UIConstants.DPIAdjust(80);
	public static final int dialogHeight = UIConstants.DPIAdjust(220);

	/** The fixed size of a picture preview. */
	public static final int previewWidth = UIConstants.DPIAdjust(200);
	public static final int previewHeight = UIConstants.DPIAdjust(150);
}
