/*
 * Twenty-four int table sizes, each UIConstants.DPIAdjust of a literal, with no field derived from
 * another.
 */
package ui.layout.metrics.t;

import emo.ebeans.UIConstants;

/**
 * TableMetrics 表格度量数据接口
 *
 */
public interface TableMetrics {
    int TABLE_1 = UIConstants.DPIAdjust(266);
    int TABLE_2 = UIConstants.DPIAdjust(6);
    int TABLE_3 = UIConstants.DPIAdjust(80);
    int TABLE_4 = UIConstants.DPIAdjust(8);
    int TABLE_5 = UIConstants.DPIAdjust(16);
    int TABLE_6 = UIConstants.DPIAdjust(18);
    int TABLE_7 = UIConstants.DPIAdjust(20);
    int TABLE_8 = UIConstants.DPIAdjust(12);
    int TABLE_9 = UIConstants.DPIAdjust(12);
    int TABLE_10 = UIConstants.DPIAdjust(6);
    int TABLE_11 = UIConstants.DPIAdjust(66);
    int TABLE_12 = UIConstants.DPIAdjust(6);
    int TABLE_13 = UIConstants.DPIAdjust(33);
    int TABLE_14 = UIConstants.DPIAdjust(65);
    int TABLE_15 = UIConstants.DPIAdjust(95);
    /**
     * From here to TABLE_19 the literals rise by 30 each, 133, 163, 193, 223, and TABLE_20 adds 36
     * to reach 259.
     */
    int TABLE_16 = UIConstants.DPIAdjust(133);
    int TABLE_17 = UIConstants.DPIAdjust(163);
    int TABLE_18 = UIConstants.DPIAdjust(193);
    int TABLE_19 = UIConstants.DPIAdjust(223);
    int TABLE_20 = UIConstants.DPIAdjust(259);

    /**
     * TABLE_21 to TABLE_23 repeat the literals of TABLE_6, TABLE_8 and TABLE_5 but are separate
     * fields.
     */
    int TABLE_21 = UIConstants.DPIAdjust(18);
    int TABLE_22 = UIConstants.DPIAdjust(12);
    int TABLE_23 = UIConstants.DPIAdjust(16);

    int TABLE_24 = UIConstants.DPIAdjust(53);
}
