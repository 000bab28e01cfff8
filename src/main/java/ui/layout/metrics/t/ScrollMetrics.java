/*
 * Twelve int scroll sizes from UIConstants.DPIAdjust, several in equal pairs or runs such as
 * SCROLL_3 to SCROLL_6, each kept as its own field.
 */
package ui.layout.metrics.t;

import emo.ebeans.UIConstants;

public interface ScrollMetrics {
    int SCROLL_1 = UIConstants.DPIAdjust(400);
    int SCROLL_2 = UIConstants.DPIAdjust(400);
    int SCROLL_3 = UIConstants.DPIAdjust(320);
    int SCROLL_4 = UIConstants.DPIAdjust(320);
    int SCROLL_5 = UIConstants.DPIAdjust(320);
    int SCROLL_6 = UIConstants.DPIAdjust(320);
    int SCROLL_7 = UIConstants.DPIAdjust(200);
    int SCROLL_8 = UIConstants.DPIAdjust(200);
    int SCROLL_9 = UIConstants.DPIAdjust(100);
    int SCROLL_10 = UIConstants.DPIAdjust(12);
    int SCROLL_11 = UIConstants.DPIAdjust(4);
    int SCROLL_12 = UIConstants.DPIAdjust(80);
}
