/*
 * Tree component sizes, each a standalone DPIAdjust result except treeInset, which reuses
 * LayoutMetrics.gap with no DPIAdjust call in this file, so it moves only when LayoutMetrics
 * changes. No field reads another field of this interface, so their order carries no dependency.
 */
package app.ui.toolbar;

import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

/**
 * 树组件尺寸配置
 */
public interface TreeSizes {

    // 树大小
    int treeWidth = UIConstants.DPIAdjust(630);
    int treeHeight = UIConstants.DPIAdjust(455);
    int treeIndent = UIConstants.DPIAdjust(20);
    int treeNodeWidth = UIConstants.DPIAdjust(45);
    int treeNodeHeight = UIConstants.DPIAdjust(30);
    int treeRowWidth = UIConstants.DPIAdjust(612);
    int treeRowHeight = UIConstants.DPIAdjust(232);
    int treeIconWidth = UIConstants.DPIAdjust(115);
    int treeIconHeight = UIConstants.DPIAdjust(14);
    int treeIconGap = UIConstants.DPIAdjust(10);
    int treeLabelGap = UIConstants.DPIAdjust(84);
    int treeHandleSize = UIConstants.DPIAdjust(22);
    int treeInset = LayoutMetrics.gap;
    int treeScrollWidth = UIConstants.DPIAdjust(174);
    int treePad = UIConstants.DPIAdjust(11);
    int treeGap = UIConstants.DPIAdjust(250);
    int treeMargin = UIConstants.DPIAdjust(160);
    /**
     * treeMargin, treeStep and treeCaret all start from 160 as separate fields, so tuning one
     * leaves the other two as they are.
     */
    int treeStep = UIConstants.DPIAdjust(160);
    int treeCaret = UIConstants.DPIAdjust(160);
    int treeSelection = UIConstants.DPIAdjust(30);
    int treeBorder = UIConstants.DPIAdjust(20);
    int treeMinWidth = UIConstants.DPIAdjust(330);
    int treeMaxWidth = UIConstants.DPIAdjust(22);
    int treeColumnWidth = UIConstants.DPIAdjust(246);
    int treeFooter = UIConstants.DPIAdjust(26);
    int treeHeader = UIConstants.DPIAdjust(73);
    int treeBaseline = UIConstants.DPIAdjust(80);
    int treeAscent = UIConstants.DPIAdjust(64);
    int treeDescent = UIConstants.DPIAdjust(56);
    int treeLeading = UIConstants.DPIAdjust(44);
    int treeTabWidth = UIConstants.DPIAdjust(33);
    int treeTabGap = UIConstants.DPIAdjust(27);
    /**
     * treeDropWidth and treeShadow share 6, and treeIndent, treeBorder and treeRadius share 20,
     * again without any link between them.
     */
    int treeDropWidth = UIConstants.DPIAdjust(6);
    int treeDropHeight = UIConstants.DPIAdjust(25);
    int treeRadius = UIConstants.DPIAdjust(20);
    int treeShadow = UIConstants.DPIAdjust(6);
    int treeSeparator = UIConstants.DPIAdjust(2);
}
