package app.constants;

import emo.ebeans.UIConstants;

/**
 * The left inset of the buttons of the navigation toolbar: buttonX in the classic look, the
 * narrower compactButtonX in the 2019 look and in a toolbar nested in another.
 */
public final class NavigationMetrics {

	private NavigationMetrics() {
	}

	/** Left of the buttons in the classic look. */
	public static final int buttonX = UIConstants.DPIAdjust(12);
	/** Left of the buttons in the 2019 look and in a nested toolbar. */
	public static final int compactButtonX = UIConstants.DPIAdjust(4);
}
