package app.panel.geometry;

import emo.ebeans.UIConstants;

/**
 * The layout of the font and cell format dialogs: the tabs fill dialogWidth, each page
 * contentHeight high and panelWidth wide, the OK and Cancel buttons under them. The font page sets
 * the font, style and size fields over their lists in a row, the colour and underline combo boxes
 * colorWidth wide under them, the effects in three columns and the preview at the bottom; the
 * spacing page sets its value spinners at valueX and its preview at previewX, previewY.
 */
public final class DialogGeometry {

	private DialogGeometry() {
	}

	/** Width of the dialog and its tabs. */
	public static final int dialogWidth = UIConstants.DPIAdjust(440);
	/** Height of a page of the tabs. */
	public static final int contentHeight = UIConstants.DPIAdjust(400);
	/** Width of a page; its titles span it less a gap on each side. */
	public static final int panelWidth = UIConstants.DPIAdjust(430);
	/** Width of a font combo box and of the list of font names. */
	public static final int fontComboWidth = UIConstants.DPIAdjust(160);
	/** Width of the font style field and list. */
	public static final int styleWidth = UIConstants.DPIAdjust(100);
	/** Width of the font size field and list. */
	public static final int sizeWidth = UIConstants.DPIAdjust(70);
	/** Left of the list of font styles, right of the font column. */
	public static final int styleListX = UIConstants.DPIAdjust(180);
	/** Width of the colour, underline and emphasis combo boxes. */
	public static final int colorWidth = UIConstants.DPIAdjust(90);
	/** Left of the second column of effects. */
	public static final int effectColumn2X = UIConstants.DPIAdjust(150);
	/** Left of the third column of effects. */
	public static final int effectColumn3X = UIConstants.DPIAdjust(290);
	/** Width of the preview of the font. */
	public static final int previewWidth = UIConstants.DPIAdjust(400);
	/** Height of the preview of the font. */
	public static final int previewHeight = UIConstants.DPIAdjust(60);
	/** Spacing page: left of the value spinners. */
	public static final int valueX = UIConstants.DPIAdjust(280);
	/** Spacing page: left of the preview. */
	public static final int previewX = UIConstants.DPIAdjust(12);
	/** Spacing page: top of the preview's title. */
	public static final int previewY = UIConstants.DPIAdjust(300);
	/** Room the list of font names has beyond the label column of the colour row. */
	public static final int LIST_EXTRA_WIDTH = UIConstants.DPIAdjust(40);
}
