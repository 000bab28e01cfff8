/*
 * Two int sizes, each UIConstants.DPIAdjust of a literal, fixed at interface initialization.
 */
package ui.layout.metrics.v;

import emo.ebeans.UIConstants;

/**
 * CheckMetrics 选择度量数据接口
 *
 */

public interface CheckMetrics {
    int CHECK_1 = UIConstants.DPIAdjust(290);
    int CHECK_2 = UIConstants.DPIAdjust(110);
}
