/*
 * Four int button sizes, each UIConstants.DPIAdjust of a fixed literal, set once at interface
 * initialization.
 */
package ui.layout.metrics.r;

import emo.ebeans.UIConstants;

/**
 * ButtonMetrics 扩展按钮度量数据接口
 *
 */

public interface ButtonMetrics {
    int BUTTON_1 = UIConstants.DPIAdjust(30);
    int BUTTON_2 = UIConstants.DPIAdjust(3);
    int BUTTON_3 = UIConstants.DPIAdjust(70);
    int BUTTON_4 = UIConstants.DPIAdjust(85);
}
