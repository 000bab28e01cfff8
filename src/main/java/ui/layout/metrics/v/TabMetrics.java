/*
 * Three int tab sizes, each UIConstants.DPIAdjust of a literal, set once at interface
 * initialization.
 */
package ui.layout.metrics.v;

import emo.ebeans.UIConstants;

/**
 * TabMetrics 选项卡度量数据接口
 *
 */

public interface TabMetrics {
    int TAB_1 = UIConstants.DPIAdjust(165);
    int TAB_2 = UIConstants.DPIAdjust(12);
    int TAB_3 = UIConstants.DPIAdjust(10);
}
