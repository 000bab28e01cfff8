package app.panel.geometry;

import emo.ebeans.UIConstants;

/**
 * The layout of the texture tab of the fill effect dialog (inside a tab of FontDialogGeometry's
 * size): its label at left, top, the texture list under it, the description of the chosen texture
 * under the list and the button for other textures under that, at the list's right edge.
 */
public final class ColorDialogGeometry {

	private ColorDialogGeometry() {
	}

	public static final int left = UIConstants.DPIAdjust(12);
	public static final int top = UIConstants.DPIAdjust(8);
	public static final int listWidth = UIConstants.DPIAdjust(330);
	public static final int listHeight = UIConstants.DPIAdjust(190);
	public static final int descriptionHeight = UIConstants.DPIAdjust(22);
	public static final int buttonWidth = UIConstants.DPIAdjust(110);
}
