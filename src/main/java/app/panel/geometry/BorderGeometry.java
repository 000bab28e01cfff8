package app.panel.geometry;

import emo.ebeans.UIConstants;

/**
 * The layout of the columns dialog: the preset panel with its five preset buttons (value wide,
 * text high, the first suffix in from the panel's left edge and negativeFlag down from its top,
 * their captions under them), the width and spacing panel of panelWidth beside the preview, and
 * the page preview, whose longer side is scaled to previewWidth or previewHeight and framed
 * previewInset wider and higher.
 */
public final class BorderGeometry {

	private BorderGeometry() {
	}

	/** Width of the preset and the width and spacing panels. */
	public static final int panelWidth = UIConstants.DPIAdjust(300);
	/** Width of the dialog before it widens for its longest label. */
	public static final int dialogWidth = UIConstants.DPIAdjust(420);
	/** Height of the dialog's content above its last row. */
	public static final int dialogHeight = UIConstants.DPIAdjust(270);
	/** Height of a preset button. */
	public static final int text = UIConstants.DPIAdjust(50);
	/** Left inset of the first preset button in its panel. */
	public static final int suffix = UIConstants.DPIAdjust(12);
	/** Width of a preset button. */
	public static final int value = UIConstants.DPIAdjust(46);
	/** Top of the preset buttons in their panel, under its title. */
	public static final int negativeFlag = UIConstants.DPIAdjust(24);
	public static final int previewWidth = UIConstants.DPIAdjust(100);
	public static final int previewHeight = UIConstants.DPIAdjust(100);
	public static final int previewInset = UIConstants.DPIAdjust(4);
}
