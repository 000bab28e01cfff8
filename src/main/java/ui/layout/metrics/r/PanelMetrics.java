/*
 * Six int panel sizes, each passed through UIConstants.DPIAdjust once when the interface
 * initializes; none reads another.
 */
package ui.layout.metrics.r;

import emo.ebeans.UIConstants;

/**
 * PanelMetrics 面板尺寸度量数据接口
 *
 */
public interface PanelMetrics {

    int PANEL_1 = UIConstants.DPIAdjust(80);
    int PANEL_2 = UIConstants.DPIAdjust(85);
    int PANEL_3 = UIConstants.DPIAdjust(70);
    int PANEL_4 = UIConstants.DPIAdjust(122);
    int PANEL_5 = UIConstants.DPIAdjust(500);
    int PANEL_6 = UIConstants.DPIAdjust(150);
}
