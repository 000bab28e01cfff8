package layout.geometry;

import emo.ebeans.UIConstants;

/**
 * The layout of the paragraph dialog: the tabbed pane's height in full and compact mode, the
 * content width, and the preview at the foot of each page, its title at topEdge and the preview
 * itself a panel gap below it, centred, ROW_WIDTH by ROW_HEIGHT. All scaled once with
 * UIConstants.DPIAdjust.
 */
public final class CellVisitState {

	private CellVisitState() {
	}

	/** Width of the pages' content, margins excluded. */
	public static final int LEFT_MARGIN = UIConstants.DPIAdjust(396);
	/** Top of the preview title on each page; the preview lies a panel gap below it. */
	public static final int topEdge = UIConstants.DPIAdjust(256);
	/** Width of the preview. */
	public static final int ROW_WIDTH = UIConstants.DPIAdjust(380);
	/** Height of the preview. */
	public static final int ROW_HEIGHT = UIConstants.DPIAdjust(100);
	/** Height of the tabbed pane: the tabs, the rows of a page and the preview under them. */
	public static final int TAB_HEIGHT = UIConstants.DPIAdjust(420);
	/** Height of the tabbed pane in compact mode, where the pages show no preview. */
	public static final int TAB_HEIGHT_COMPACT = UIConstants.DPIAdjust(240);
	/** Width of the dialog in compact mode. */
	public static final int COMPACT_WIDTH = UIConstants.DPIAdjust(360);
}
