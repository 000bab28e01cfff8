package layout.geometry;

import emo.ebeans.UIConstants;

/**
 * Widths of the combo boxes of the print dialog's paper group, scaled once with
 * UIConstants.DPIAdjust.
 */
public final class ComboMetrics {

	private ComboMetrics() {
	}

	/** The paper size box, right of its label in the paper group. */
	public static final int paperBoxWidth = UIConstants.DPIAdjust(200);
}
