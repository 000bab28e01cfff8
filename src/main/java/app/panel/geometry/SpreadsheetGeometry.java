package app.panel.geometry;

import emo.ebeans.UIConstants;

/**
 * The layout of the border page of the cell format dialogs: the line panel (style list and
 * colour) panelWidth wide and panelHeight high at the left, the preset buttons and the preview
 * with the toggles of the single borders round it at the right, contentWidth in all, and the
 * preview of the borders and shading dialog previewWidth by previewHeight.
 */
public final class SpreadsheetGeometry {

	private SpreadsheetGeometry() {
	}

	/** Width of the page of borders. */
	public static final int contentWidth = UIConstants.DPIAdjust(440);
	/** Width of the line panel. */
	public static final int panelWidth = UIConstants.DPIAdjust(160);
	/** Height of the line panel, which runs down the whole page. */
	public static final int panelHeight = UIConstants.DPIAdjust(250);
	/** Height of the border dialog: the page and the row of buttons under it. */
	public static final int dialogHeight = UIConstants.DPIAdjust(300);
	/** Right end of the OK and Cancel buttons. */
	public static final int buttonRight = UIConstants.DPIAdjust(452);
	/** Left of the titles of the preset and preview rows. */
	public static final int labelX = UIConstants.DPIAdjust(12);
	/** Height of a row of border toggles. */
	public static final int lineRowHeight = UIConstants.DPIAdjust(30);
	/** Gap between two rows of border toggles. */
	public static final int lineRowGap = UIConstants.DPIAdjust(6);
	/** Left of the column of toggles left of the preview. */
	public static final int firstToggleX = UIConstants.DPIAdjust(180);
	/** Top of the first toggle left of the preview. */
	public static final int firstToggleY = UIConstants.DPIAdjust(60);
	/** Top of the second toggle left of the preview. */
	public static final int secondToggleY = UIConstants.DPIAdjust(110);
	/** Top of the third toggle left of the preview. */
	public static final int thirdToggleY = UIConstants.DPIAdjust(90);
	/** Left of the first toggle under the preview. */
	public static final int toggleXLeft = UIConstants.DPIAdjust(230);
	/** Left of the middle toggle under the preview. */
	public static final int toggleXMid = UIConstants.DPIAdjust(290);
	/** Left of the last toggle under the preview. */
	public static final int toggleXRight = UIConstants.DPIAdjust(330);
	/** Right end of the preview, where the toggles of its right edge stand. */
	public static final int toggleXEnd = UIConstants.DPIAdjust(390);
	/** Width of the preview of the borders and shading dialog. */
	public static final int previewWidth = UIConstants.DPIAdjust(200);
	/** Height of the preview of the borders and shading dialog. */
	public static final int previewHeight = UIConstants.DPIAdjust(160);
}
