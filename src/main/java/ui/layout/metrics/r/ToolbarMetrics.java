/*
 * Five int toolbar sizes from UIConstants.DPIAdjust; TOOLBAR_4 and TOOLBAR_5 use the same literals
 * as BUTTON_3 and BUTTON_4.
 */
package ui.layout.metrics.r;

import emo.ebeans.UIConstants;

/**
 * ToolbarMetrics 工具栏度量数据接口
 *
 */

public interface ToolbarMetrics {
    int TOOLBAR_1 = UIConstants.DPIAdjust(8);
    int TOOLBAR_2 = UIConstants.DPIAdjust(4);
    int TOOLBAR_3 = UIConstants.DPIAdjust(3);
    int TOOLBAR_4 = UIConstants.DPIAdjust(70);
    int TOOLBAR_5 = UIConstants.DPIAdjust(85);
}
