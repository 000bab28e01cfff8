package app.panel.geometry;

import emo.ebeans.UIConstants;

/**
 * The area in which the paper style preview draws its page: the page box is centred in it, with
 * 5 units of padding on each side.
 */
public final class CellStyle {

	private CellStyle() {
	}

	/** Width of the preview area, inside the frame of the paper style dialog's preview. */
	public static final int previewWidth = UIConstants.DPIAdjust(178);
	/** Height of the preview area; the page box is this tall. */
	public static final int previewHeight = UIConstants.DPIAdjust(130);
}
