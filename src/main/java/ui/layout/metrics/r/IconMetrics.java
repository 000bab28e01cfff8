package ui.layout.metrics.r;

import emo.ebeans.UIConstants;

/**
 * IconMetrics 图标度量数据接口
 *
 */

public interface IconMetrics {
    /**
     * This is a base size of 25 scaled by UIConstants.DPIAdjust.
     */
    int ICON_1 = UIConstants.DPIAdjust(25);
    /**
     * The space left and right of the content of a small notice window.
     */
    int MARGIN = UIConstants.DPIAdjust(12);
}
