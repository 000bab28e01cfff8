package ui.layout;

import emo.ebeans.UIConstants;

/**
 * The sizes the comment task pane, its list of comments and replies, the chapter panel and the
 * chart rotation panel are laid out with, in pixels at the standard screen density, scaled by
 * UIConstants.DPIAdjust.
 */
public final class LayoutConstants2 {

	private LayoutConstants2() {
	}

	/** Space between a panel's edges and its content. */
	public static final int margin = UIConstants.DPIAdjust(12);
	/** Gap between the rows of the chapter panel, and the narrowing of its rows on each side. */
	public static final int n = UIConstants.DPIAdjust(4);

	/** Extra height of a comment row above the font's line height. */
	public static final int ROW_PADDING = UIConstants.DPIAdjust(4);
	/** Side of the author's picture in a comment. */
	public static final int AVATAR_SIZE = UIConstants.DPIAdjust(24);
	/** Left edge of the "new comment" button. */
	public static final int BUTTON_X = UIConstants.DPIAdjust(8);
	/** Gap above and between the buttons of the comment pane. */
	public static final int BUTTON_GAP = UIConstants.DPIAdjust(6);
	/** Width of the "new comment" button. */
	public static final int NEW_BUTTON_WIDTH = UIConstants.DPIAdjust(76);
	/** Side of the square previous and next buttons. */
	public static final int BUTTON_SIZE = UIConstants.DPIAdjust(24);
	/** Space between the right edge of the pane and its buttons. */
	public static final int RIGHT_MARGIN = UIConstants.DPIAdjust(8);
	/** Space between the sides of the pane and the list of comments. */
	public static final int SIDE_MARGIN = UIConstants.DPIAdjust(4);
	/** Room left beside the list of comments for the scroll bar. */
	public static final int LIST_INSET = UIConstants.DPIAdjust(18);

	/** Gap around and between the comments of the list. */
	public static final int G = UIConstants.DPIAdjust(4);
	/** Height of the tip shown when the list holds no comment. */
	public static final int H = UIConstants.DPIAdjust(22);
	/** Space above the tip shown when the list holds no comment. */
	public static final int I = UIConstants.DPIAdjust(8);
	/** Least width of the list of comments. */
	public static final int O = UIConstants.DPIAdjust(120);

	/** Room kept free at the right and bottom of a reply's text. */
	public static final int P = UIConstants.DPIAdjust(2);
	/** Inset of a reply's content from its edges. */
	public static final int Q = UIConstants.DPIAdjust(6);
	/** Gap between the rows of a reply. */
	public static final int R = UIConstants.DPIAdjust(4);
	/** Side of the icon beside a reply's text. */
	public static final int S = UIConstants.DPIAdjust(16);
	/** Gap between a reply's icon and its text. */
	public static final int T = UIConstants.DPIAdjust(4);
	/** Smallest unit of a reply's text padding. */
	public static final int V = UIConstants.DPIAdjust(1);
}
