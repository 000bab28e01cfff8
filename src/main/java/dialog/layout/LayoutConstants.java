package dialog.layout;

import emo.ebeans.UIConstants;
import ui.LayoutMetrics;

/**
 * The layout of the separator, split position and preview pages of the text split wizard
 * (app.sheet.input) under the short names those pages use; the page and preview sizes are those
 * of ui.layout.LayoutConstants.
 */
public final class LayoutConstants {

	private LayoutConstants() {
	}

	/** A third of the width of the position field, and its height and 20. */
	public static final int g = UIConstants.DPIAdjust(20);
	public static final int h = LayoutMetrics.FIELD_HEIGHT + UIConstants.DPIAdjust(20);
	/** Height of the preview with LayoutMetrics.D, and the room added under its lines. */
	public static final int r = ui.layout.LayoutConstants.previewHeight + LayoutMetrics.D;
	public static final int q = UIConstants.DPIAdjust(4);
}
