package ui;

import emo.ebeans.UIConstants;

/**
 * The rows of the design template task pane: a label row at its top and one over the strip kept
 * free at its bottom, with the template list between them.
 */
public final class PanelMetrics {

	private PanelMetrics() {
	}

	/** Height of a label row of the pane. */
	public static final int LABEL_HEIGHT = UIConstants.DPIAdjust(22);
	/** Height of the strip kept free under the last label, as wide as the pane's side margins. */
	public static final int BOTTOM_HEIGHT = UIConstants.DPIAdjust(6);
}
