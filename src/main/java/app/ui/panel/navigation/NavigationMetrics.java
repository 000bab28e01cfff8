package app.ui.panel.navigation;

import emo.ebeans.UIConstants;

/**
 * Sizes of the title bar of a group of the navigation pane: the expand box (a square boxSize
 * wide at boxX, boxY, its plus or minus drawn through its middle, boxHalf in), the title from
 * labelX, and the close cross at the right end, drawn between closeInner and closeOuter from the
 * bar's right and top edges and answering clicks in the closeSize square there.
 */
public final class NavigationMetrics {

	private NavigationMetrics() {
	}

	/** Left of the expand box. */
	public static final int boxX = UIConstants.DPIAdjust(5);
	/** Top of the expand box. */
	public static final int boxY = UIConstants.DPIAdjust(5);
	/** Side of the expand box. */
	public static final int boxSize = UIConstants.DPIAdjust(8);
	/** Half the side of the expand box, where its plus and minus cross. */
	public static final int boxHalf = UIConstants.DPIAdjust(4);
	/** Left of the title. */
	public static final int labelX = UIConstants.DPIAdjust(18);
	/** Distance of the close cross's outer ends from the right and top edges. */
	public static final int closeOuter = UIConstants.DPIAdjust(12);
	/** Distance of the close cross's inner ends from the right and top edges. */
	public static final int closeInner = UIConstants.DPIAdjust(6);
	/** Side of the square at the top right that answers clicks on the close cross. */
	public static final int closeSize = UIConstants.DPIAdjust(16);
}
