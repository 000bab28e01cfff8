/*
 * Panel geometry mostly derived from panelWidth and LayoutMetrics; only panelWidth, panelHeight
 * and panelMinWidth call DPIAdjust, so a change in LayoutMetrics moves the rest.
 */
package app.ui.panel2;

import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

/**
 * 面板布局常量配置
 */
public interface PanelLayout {

    int panelWidth = UIConstants.DPIAdjust(600);
    int panelHeight = UIConstants.DPIAdjust(100);
    int panelInset = LayoutMetrics.gap;

    // 面板位置
    int panelLeft = panelInset + (panelWidth - panelInset) / 6 + LayoutMetrics.gap;
    int panelTop = panelLeft + (panelWidth - panelInset) / 6 + LayoutMetrics.gap;
    int panelContentWidth = panelTop + (panelWidth - panelInset) / 5 + LayoutMetrics.gap;
    int panelSpan = (panelWidth - panelInset) / 5;

    int panelInnerWidth = panelWidth - LayoutMetrics.inset * 2 - LayoutMetrics.padding * 2;
    int panelInnerHeight = panelWidth - LayoutMetrics.inset - LayoutMetrics.padding;

    int panelRowHeight = LayoutMetrics.rowHeight;
    int panelBottom = panelRowHeight * 5 + LayoutMetrics.rowOffset;
    int panelCenter = panelWidth - LayoutMetrics.gap * 2;
    int panelMinWidth = UIConstants.DPIAdjust(50);
}
