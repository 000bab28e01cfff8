package app.view.common;

import emo.ebeans.UIConstants;

/**
 * The box a chart style preview is fitted into: a chart keeps its aspect ratio and is scaled until
 * it fills the box in one direction; a stand-in image fills the whole box.
 */
public final class ChartLimits {

    /** The widest a preview may be, in pixels at the screen's DPI. */
    public static final int maxWidth = UIConstants.DPIAdjust(150);

    /** The highest a preview may be, in pixels at the screen's DPI. */
    public static final int maxHeight = UIConstants.DPIAdjust(100);

    private ChartLimits() {
    }
}
