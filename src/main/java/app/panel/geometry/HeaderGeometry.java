package app.panel.geometry;

import emo.ebeans.UIConstants;

/**
 * The layout of the colour picker of the fill pages (ColorFillPanel). The colour panel is
 * leftAll wide in every mode; its left, top and height (the width... constants) differ by the
 * page it stands on: mode 1 (shape fill, with the more colours button at its right, at
 * buttonLeft and buttonTop), mode 3 (no "no fill" row, a little lower) and the other pages
 * (taller with the colours of a colour scheme).
 */
public final class HeaderGeometry {

	private HeaderGeometry() {
	}

	/** Width of the colour panel and of the buttons under it. */
	public static final int leftAll = UIConstants.DPIAdjust(226);

	/** Shape fill: left, top and height of the colour panel, under the page's title. */
	public static final int leftMode1 = UIConstants.DPIAdjust(12);
	public static final int topMode1 = UIConstants.DPIAdjust(22);
	public static final int widthMode1 = UIConstants.DPIAdjust(180);

	/** Mode 3: the panel has no "no fill" row, so it is lower; the buttons stand under it. */
	public static final int leftMode3 = UIConstants.DPIAdjust(12);
	public static final int topMode3 = UIConstants.DPIAdjust(32);
	public static final int widthMode3 = UIConstants.DPIAdjust(160);

	/** The other pages. */
	public static final int leftDefault = UIConstants.DPIAdjust(12);
	public static final int topDefault = UIConstants.DPIAdjust(22);
	public static final int widthDefault = UIConstants.DPIAdjust(180);
	/** Height of the panel with the colours of a colour scheme above the theme colours. */
	public static final int widthColorScheme = UIConstants.DPIAdjust(224);

	/** Shape fill: the more colours button, right of the colour panel at its foot. */
	public static final int buttonLeft = leftMode1 + leftAll + UIConstants.DPIAdjust(12);
	public static final int buttonTop = topMode1 + widthMode1 - UIConstants.DPIAdjust(24);
}
