/*
 * One int size, UIConstants.DPIAdjust of 200, computed once at interface initialization.
 */
package ui.layout.metrics.v;

import emo.ebeans.UIConstants;

/**
 * SplitterMetrics 分隔符度量数据接口
 *
 */

public interface SplitterMetrics {
    int SPLITTER_1 = UIConstants.DPIAdjust(200);
}
