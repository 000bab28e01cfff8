package app.constants;

import emo.ebeans.UIConstants;

/**
 * Sizes shared by the property tables and the drop-down menu panels.
 */
public final class DialogConfig {

	private DialogConfig() {
	}

	/** Height of a row of a property table, as high as a dialog row. */
	public static final int ROW_HEIGHT = UIConstants.DPIAdjust(22);

	/** The height of the table's header row. */
	public static final int headerHeight = UIConstants.DPIAdjust(22);

	/** Size of the strip with a scroll arrow at each end of a menu panel too long for the screen. */
	public static final int scrollerStyle = 12;
}
