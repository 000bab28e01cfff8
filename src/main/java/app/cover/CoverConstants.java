package app.cover;

import emo.ebeans.UIConstants;

/**
 * The folders of the cover pages under the cover directory, by page orientation, and the size of
 * a cover's thumbnail tile in the cover menu.
 */
public interface CoverConstants {
    /** Covers of portrait pages; CoverPageHelper swaps it with LANDSCAPE_DIR when the page turns. */
    String PORTRAIT_DIR = "Built_in";
    /** Covers of landscape pages. */
    String LANDSCAPE_DIR = "Built_horPage";
    /** Covers for either orientation, which are never swapped. */
    String GENERAL_DIR = "Regular";

    /**
     * A tile holds the page in either orientation: its long side with 5 pixels on each side across,
     * and the long side, the 20-pixel caption band under it and 5 pixels above and below down.
     */
    int ITEM_WIDTH = ThumbnailIcon.LONG_SIDE + UIConstants.DPIAdjust(10);
    int ITEM_HEIGHT = ThumbnailIcon.LONG_SIDE + UIConstants.DPIAdjust(20) + UIConstants.DPIAdjust(10);
}
