package layout.dialog;

import emo.ebeans.UIConstants;

/**
 * Sizes of the sort options dialog: the width of its panel (the group titles run across it and
 * the OK and Cancel buttons stand at its right), and the indent of the radio buttons under their
 * group titles.
 */
public final class Layout {

	private Layout() {
	}

	public static final int WIDTH = UIConstants.DPIAdjust(220);
	public static final int INDENT = UIConstants.DPIAdjust(16);
}
