/*
 * Table row gap, width and height, each computed once from its own literal through DPIAdjust.
 */
package app.ui.sizes;

import emo.ebeans.UIConstants;

/**
 * 表格尺寸配置
 */
public interface TableSizes {

    // 表格大小
    int rowGap = UIConstants.DPIAdjust(10);
    int tableWidth = UIConstants.DPIAdjust(320);
    int tableHeight = UIConstants.DPIAdjust(154);
}
