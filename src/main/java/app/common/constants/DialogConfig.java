package app.common.constants;

import emo.ebeans.UIConstants;

/**
 * Sizes of the property tables.
 */
public final class DialogConfig {

	private DialogConfig() {
	}

	/** Height of a table's header row, as high as a dialog row. */
	public static final int headerHeight = UIConstants.DPIAdjust(22);
}
