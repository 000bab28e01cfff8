package app.constants;

import emo.ebeans.ColorPanel;
import emo.ebeans.UIConstants;

/**
 * Spacing of the icons and texts of menu items and tool buttons, scaled to the screen once when
 * the interface is first used.
 */
public interface IconSpacing {
	/** The gap between the columns of a menu row (check, icon, text, arrow). */
	int gap = UIConstants.DPIAdjust(4);
	/** The gap between a button's icon and its text. */
	int iconGap = UIConstants.DPIAdjust(6);
	/** The same gap, under the name the task pane uses. */
	int ICON_GAP = iconGap;
	/** The margin at each side of a text. */
	int textMargin = UIConstants.DPIAdjust(4);
	/** The height of one row of colour swatches in a colour panel. */
	int itemHeight = ColorPanel.PALLETTE_SIZE;
}
