package uimetrics.chart;

import emo.ebeans.UIConstants;

/**
 * Size of the tabbed options dialog of a chart (its data label tab): the tabbed pane fills
 * WIDTH by HEIGHT, the Close button stands under it at the right.
 */
public final class DialogSize {

	private DialogSize() {
	}

	/** Width of the tabbed pane and of the dialog. */
	public static final int WIDTH = UIConstants.DPIAdjust(400);
	/** Height of the tabbed pane, above the button row. */
	public static final int HEIGHT = UIConstants.DPIAdjust(320);
}
