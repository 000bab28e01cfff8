/*
 * Toolbar sizes: most are standalone DPIAdjust literals, while a few are built from toolbarHeight,
 * toolbarSpacing, toolbarIconPad or LayoutMetrics.gap and follow any change to those. Derived
 * fields must stay below the fields they read, since initializers run in textual order and cannot
 * forward-reference.
 */
package app.ui.panel2;

import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

/**
 * 工具栏布局常量配置
 */
public interface ToolbarLayout {

    int toolbarMax = UIConstants.DPIAdjust(32767);
    int toolbarWidth = UIConstants.DPIAdjust(112);
    int toolbarInset = UIConstants.DPIAdjust(50);
    int toolbarGap = UIConstants.DPIAdjust(62);
    int toolbarHeight = UIConstants.DPIAdjust(92);
    int toolbarPad = UIConstants.DPIAdjust(15);
    int toolbarSpacing = UIConstants.DPIAdjust(20);
    int toolbarItemWidth = UIConstants.DPIAdjust(200);
    int toolbarItemHeight = UIConstants.DPIAdjust(50);
    /**
     * An alias of toolbarHeight; toolbarGroupGap below is toolbarHeight minus a separately
     * adjusted 40, so editing toolbarHeight moves both.
     */
    int toolbarButtonGap = toolbarHeight;
    int toolbarGroupGap = toolbarHeight - UIConstants.DPIAdjust(40);
    int toolbarEdge = UIConstants.DPIAdjust(16);
    int toolbarSeparator = UIConstants.DPIAdjust(55);
    int toolbarLongWidth = UIConstants.DPIAdjust(320);
    int toolbarIconSize = UIConstants.DPIAdjust(27);
    int toolbarIconPad = UIConstants.DPIAdjust(27);
    int toolbarIconGap = UIConstants.DPIAdjust(40);
    int toolbarLabelGap = UIConstants.DPIAdjust(35);
    int toolbarDropWidth = UIConstants.DPIAdjust(395);
    int toolbarDropInner = UIConstants.DPIAdjust(357);
    int toolbarDropOuter = UIConstants.DPIAdjust(395);
    int toolbarDropHeight = UIConstants.DPIAdjust(327);
    int toolbarCornerSize = UIConstants.DPIAdjust(32);
    int toolbarRadius = UIConstants.DPIAdjust(22);
    int toolbarBorder = UIConstants.DPIAdjust(10);
    int toolbarPanelWidth = UIConstants.DPIAdjust(270);
    int toolbarPanelHeight = UIConstants.DPIAdjust(140);
    /**
     * Reuses LayoutMetrics.gap with no DPIAdjust here, and toolbarDouble and toolbarTriple below
     * are 2 and 3 times it, so a gap of 10 gives 20 and 30.
     */
    int toolbarUnit = LayoutMetrics.gap;
    int toolbarNone = UIConstants.DPIAdjust(0);

    int toolbarTotalGap = toolbarSpacing + UIConstants.DPIAdjust(4);
    int toolbarTotalPad = toolbarIconPad + UIConstants.DPIAdjust(2);
    int toolbarDouble = toolbarUnit * 2;
    int toolbarTriple = toolbarUnit * 3;
}
