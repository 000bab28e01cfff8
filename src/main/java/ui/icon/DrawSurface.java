package ui.icon;

import emo.ebeans.UIConstants;

/**
 * The layout of the wrap page of the object format dialog (PanelMetrics.panelWidth wide): the
 * wrap style boxes, three in the first row and two under the outer ones, each iconWidth by
 * iconHeight with iconGap before and between them, and the alignment radios, each taking
 * markWidth for its mark before its text.
 */
public final class DrawSurface {

	private DrawSurface() {
	}

	/** Width of a wrap style box. */
	public static final int iconWidth = UIConstants.DPIAdjust(56);
	/** Height of a wrap style box. */
	public static final int iconHeight = UIConstants.DPIAdjust(56);
	/** Space before the first box and between two boxes of a row. */
	public static final int iconGap = UIConstants.DPIAdjust(28);
	/** Width of a radio or button mark with the gap to its text. */
	public static final int markWidth = UIConstants.DPIAdjust(20);
}
