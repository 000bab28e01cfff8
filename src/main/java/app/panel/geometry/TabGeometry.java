package app.panel.geometry;

import emo.ebeans.UIConstants;

/**
 * The layout of the watermark dialog: its picture and text groups span contentWidth, the combo
 * boxes of text and font are longComboWidth wide and those of scale, size and colour
 * shortComboWidth, with their check boxes and radios right of them.
 */
public final class TabGeometry {

	private TabGeometry() {
	}

	/** Width of the dialog's content and of its titles. */
	public static final int contentWidth = UIConstants.DPIAdjust(380);
	/** Width of the combo boxes of scale, font size and colour. */
	public static final int shortComboWidth = UIConstants.DPIAdjust(100);
	/** Width of the combo boxes of the text and the font. */
	public static final int longComboWidth = UIConstants.DPIAdjust(220);
}
