package app.style.layout.metrics;

import emo.ebeans.UIConstants;

/**
 * Sizes of the title of an equation material panel.
 */
public final class TitleMetrics {

	private TitleMetrics() {
	}

	/** Height of the title row with the margin under it, above the first row of cells. */
	public static final int TITLE_AND_MARGIN_HEIGHT = UIConstants.DPIAdjust(22) + UIConstants.DPIAdjust(6);
}
