package dialog.layout;

import emo.ebeans.UIConstants;
import ui.LayoutMetrics;

/**
 * The layout of the separator, split position and preview pages of the text split wizard
 * (app.sheet.input) under the short names those pages use; the sizes are those of
 * ui.layout.LayoutConstants.
 */
public final class LayoutConstants {

	private LayoutConstants() {
	}

	/** Width and height of a page. */
	public static final int w = ui.layout.LayoutConstants.panelWidth;
	public static final int v = ui.layout.LayoutConstants.panelHeight;
	/** Gap between the preview's title and the preview. */
	public static final int a = ui.layout.LayoutConstants.previewGap;
	/** Indent of the check boxes and fields. */
	public static final int d = ui.layout.LayoutConstants.labelIndent;
	/** A third of the width of the position field, and its height and 20. */
	public static final int g = UIConstants.DPIAdjust(20);
	public static final int h = LayoutMetrics.FIELD_HEIGHT + UIConstants.DPIAdjust(20);
	/** Width a check box adds to its text. */
	public static final int G = ui.layout.LayoutConstants.CHECKBOX_PADDING;
	/** Field of the other separator, and the combo box of the text qualifier. */
	public static final int f = ui.layout.LayoutConstants.FIELD_WIDTH;
	public static final int o = ui.layout.LayoutConstants.COMBO_WIDTH;
	/** Height of the preview with LayoutMetrics.D, and the room added under its lines. */
	public static final int r = ui.layout.LayoutConstants.previewHeight + LayoutMetrics.D;
	public static final int q = UIConstants.DPIAdjust(4);
	/** One line of the preview, and the step it scrolls by. */
	public static final int F = ui.layout.LayoutConstants.lineHeight;
	/** The text of the preview: its least width, its margin, and what is added to its size. */
	public static final int x = ui.layout.LayoutConstants.MIN_WIDTH;
	public static final int l = ui.layout.LayoutConstants.MARGIN;
	public static final int C = ui.layout.LayoutConstants.EXTRA_WIDTH;
	public static final int D = ui.layout.LayoutConstants.EXTRA_HEIGHT;
}
