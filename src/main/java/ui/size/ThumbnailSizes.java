package ui.size;

import emo.ebeans.UIConstants;

/**
 * The sizes of the slide and design thumbnails in the design template pane, in pixels at the
 * standard density, scaled by UIConstants.DPIAdjust. Thumbnails keep the 4:3 shape of a slide.
 * The pane is at least two label rows, three group titles, its bottom strip, one row of
 * thumbnails and a margin above and below that row high.
 */
public final class ThumbnailSizes {

	private ThumbnailSizes() {
	}

	/** Width of a small thumbnail. */
	public static final int SMALL_WIDTH = UIConstants.DPIAdjust(72);
	/** Height of a small thumbnail. */
	public static final int SMALL_HEIGHT = UIConstants.DPIAdjust(54);
	/** Width of a large thumbnail. */
	public static final int LARGE_WIDTH = UIConstants.DPIAdjust(120);
	/** Height of a large thumbnail. */
	public static final int LARGE_HEIGHT = UIConstants.DPIAdjust(90);
	/** Space between the pane's edges and its list, and around each thumbnail. */
	public static final int MARGIN = UIConstants.DPIAdjust(6);
	/** Height of the title row above each group of thumbnails. */
	public static final int GROUP_TITLE_HEIGHT = UIConstants.DPIAdjust(20);
}
