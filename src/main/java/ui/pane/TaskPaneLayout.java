package ui.pane;

import emo.ebeans.UIConstants;

/**
 * The sizes the panels of a task pane are laid out with, in pixels at the standard screen density
 * and scaled by UIConstants.DPIAdjust: the margin at the pane's edges, the gap between its rows, the
 * preview cells of a list, normal and large, and the width of the three by three position panel.
 */
public final class TaskPaneLayout {

	private TaskPaneLayout() {
	}

	/** Space between the pane's edges and its content. */
	public static final int MARGIN = UIConstants.DPIAdjust(8);
	/** Space between the rows of a pane. */
	public static final int GAP = UIConstants.DPIAdjust(6);
	/** Width of a preview cell in a pane's list. */
	public static final int CELL_WIDTH = UIConstants.DPIAdjust(80);
	/** Height of a preview cell in a pane's list. */
	public static final int CELL_HEIGHT = UIConstants.DPIAdjust(60);
	/** Width of a large preview cell in a pane's list. */
	public static final int LARGE_CELL_WIDTH = UIConstants.DPIAdjust(160);
	/** Height of a large preview cell in a pane's list. */
	public static final int LARGE_CELL_HEIGHT = UIConstants.DPIAdjust(100);
	/** Width of the panel that offers nine positions as a three by three grid. */
	public static final int POSITION_PANEL_WIDTH = UIConstants.DPIAdjust(120);
}
