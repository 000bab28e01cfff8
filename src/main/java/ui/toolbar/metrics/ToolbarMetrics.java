/*
 * Scaled sizes for a toolbar panel, its content area and the toolbar, computed once on first
 * initialization; BORDER comes from the CurveFlags vertical gap.
 */
package ui.toolbar.metrics;

import emo.ebeans.UIConstants;

import ui.CurveFlags;

/**
 * DPI-scaled sizes used to lay out toolbar panels.
 */
public interface ToolbarMetrics {
    int PANEL_WIDTH = UIConstants.DPIAdjust(410);
    int PANEL_HEIGHT = UIConstants.DPIAdjust(90);
    int CONTENT_WIDTH = UIConstants.DPIAdjust(310);
    int CONTENT_HEIGHT = UIConstants.DPIAdjust(250);
    int OFFSET_X = UIConstants.DPIAdjust(0);
    int BORDER = CurveFlags.V_GAP;
    int OFFSET_Y = UIConstants.DPIAdjust(0);
    int PADDING = UIConstants.DPIAdjust(10);
    /**
     * The scaled content width less the scaled panel height: 310 - 90 = 220 unscaled.
     */
    int SEPARATOR = CONTENT_WIDTH - PANEL_HEIGHT;
    int ICON_SIZE = UIConstants.DPIAdjust(100);
    int TOOLBAR_WIDTH = UIConstants.DPIAdjust(360);
    int TOOLBAR_HEIGHT = UIConstants.DPIAdjust(80);
    int TOOLBAR_MIN_WIDTH = UIConstants.DPIAdjust(190);
}
