/*
 * Three int sizes from UIConstants.DPIAdjust; TREE_1 uses the same literal, 290, as CHECK_1.
 */
package ui.layout.metrics.v;

import emo.ebeans.UIConstants;

/**
 * TreeMetrics 树形选项度量数据接口
 *
 */

public interface TreeMetrics {
    int TREE_1 = UIConstants.DPIAdjust(290);
    int TREE_2 = UIConstants.DPIAdjust(160);
    int TREE_3 = UIConstants.DPIAdjust(8);
}
