package app.panel.geometry;

import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

/**
 * The width of a value spinner with its unit combo box beside it (UnitSpinnerPanel): the
 * spinner, the gap between them and the combo box.
 */
public final class ScrollBarGeometry {

	private ScrollBarGeometry() {
	}

	public static final int panelWidth = LayoutMetrics.spinnerWidth + LayoutMetrics.gap + UIConstants.DPIAdjust(3)
			+ LayoutMetrics.comboWidth;
}
