package layout.align;

import emo.ebeans.UIConstants;

/**
 * Sizes of the bookmark dialog.
 */
public final class AlignParams {

	private AlignParams() {
	}

	/** Least width of the name field and the list of bookmarks. */
	public static final int minWidth = UIConstants.DPIAdjust(240);
	/** Height of the list of bookmarks. */
	public static final int height = UIConstants.DPIAdjust(150);
}
