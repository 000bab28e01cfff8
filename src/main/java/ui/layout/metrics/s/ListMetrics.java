/*
 * Thirty-four int list sizes, nearly all UIConstants.DPIAdjust of a literal; LIST_27 and LIST_32
 * are built from LIST_21 and must stay declared after the fields they read.
 */
package ui.layout.metrics.s;

import emo.ebeans.UIConstants;

/**
 * ListMetrics 选项列表度量数据接口
 *
 */

public interface ListMetrics {
    int LIST_1 = UIConstants.DPIAdjust(247);
    int LIST_2 = UIConstants.DPIAdjust(335);
    int LIST_3 = UIConstants.DPIAdjust(180);
    int LIST_4 = UIConstants.DPIAdjust(184);
    /**
     * LIST_5, LIST_8 and LIST_9 share the literal 6 but are kept as separate fields, so each can
     * change alone.
     */
    int LIST_5 = UIConstants.DPIAdjust(6);
    int LIST_6 = UIConstants.DPIAdjust(20);
    int LIST_7 = UIConstants.DPIAdjust(4);
    int LIST_8 = UIConstants.DPIAdjust(6);
    int LIST_9 = UIConstants.DPIAdjust(6);
    int LIST_10 = UIConstants.DPIAdjust(28);
    int LIST_11 = UIConstants.DPIAdjust(235);
    int LIST_12 = UIConstants.DPIAdjust(232);
    int LIST_13 = UIConstants.DPIAdjust(2);
    int LIST_14 = UIConstants.DPIAdjust(210);
    int LIST_15 = UIConstants.DPIAdjust(4);
    int LIST_16 = UIConstants.DPIAdjust(174);

    int LIST_17 = UIConstants.DPIAdjust(62);
    int LIST_18 = UIConstants.DPIAdjust(4);
    int LIST_19 = UIConstants.DPIAdjust(21);
    int LIST_20 = UIConstants.DPIAdjust(66);
    int LIST_21 = UIConstants.DPIAdjust(52);
    int LIST_22 = UIConstants.DPIAdjust(4);
    int LIST_23 = UIConstants.DPIAdjust(44);
    int LIST_24 = UIConstants.DPIAdjust(13);
    int LIST_25 = UIConstants.DPIAdjust(17);
    int LIST_26 = UIConstants.DPIAdjust(18);
    /**
     * Adds the already adjusted LIST_21 and LIST_18; if DPIAdjust returned its argument, that is
     * 52 + 4 = 56.
     */
    int LIST_27 = LIST_21 + LIST_18;
    int LIST_28 = UIConstants.DPIAdjust(22);
    int LIST_29 = UIConstants.DPIAdjust(12);
    int LIST_30 = UIConstants.DPIAdjust(5);
    int LIST_31 = UIConstants.DPIAdjust(5);
    /**
     * Adjusts only the 7 and adds it to LIST_21, so this follows LIST_21 when that changes; if
     * DPIAdjust returned its argument, it gives 59.
     */
    int LIST_32 = LIST_21 +  UIConstants.DPIAdjust(7);
    int LIST_33 = UIConstants.DPIAdjust(88);
    int LIST_34 = UIConstants.DPIAdjust(25);
}
