package layout.dialog;

import emo.ebeans.UIConstants;

/**
 * The layout of the border panel: the whole panel (DIALOG_WIDTH by DIALOG_HEIGHT, the size of the
 * border dialog's content), its header row of HEADER_HEIGHT under a TOP_GAP, the preview canvas
 * (CANVAS_WIDTH by CANVAS_HEIGHT) at CANVAS_X in the right column, and the cells of the line
 * style list, five of which fill the list's height.
 */
public final class BorderPanelMetrics {

	private BorderPanelMetrics() {
	}

	public static final int DIALOG_WIDTH = UIConstants.DPIAdjust(440);
	public static final int DIALOG_HEIGHT = UIConstants.DPIAdjust(300);
	public static final int TOP_GAP = UIConstants.DPIAdjust(8);
	public static final int HEADER_HEIGHT = UIConstants.DPIAdjust(22);
	public static final int CANVAS_X = UIConstants.DPIAdjust(240);
	public static final int CANVAS_WIDTH = UIConstants.DPIAdjust(160);
	public static final int CANVAS_HEIGHT = UIConstants.DPIAdjust(150);
	public static final int CELL_WIDTH = UIConstants.DPIAdjust(100);
	public static final int CELL_HEIGHT = UIConstants.DPIAdjust(24);
}
