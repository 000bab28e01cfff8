package ui.graphics;

import emo.ebeans.UIConstants;

/**
 * The layout of the properties page of the object format dialog: the page label and the object
 * position title at the top left, and under the title a column of radio buttons at RADIO_X, the
 * first at RADIO_Y and each next one a radio step lower.
 */
public final class PropertyPanelMetrics {

	private PropertyPanelMetrics() {
	}

	/** Left of the radio buttons, indented from the title. */
	public static final int RADIO_X = UIConstants.DPIAdjust(18);
	/** Top of the first radio button, under the label, the title and their gaps. */
	public static final int RADIO_Y = UIConstants.DPIAdjust(60);
}
