/*
 * Eighteen int dialog sizes, each UIConstants.DPIAdjust of its own literal; none is derived from
 * another field, so any one can change alone.
 */
package ui.layout.metrics.s;

import emo.ebeans.UIConstants;

/**
 * DialogMetrics 对话框尺寸度量数据接口
 *
 */

public interface DialogMetrics {
    int DIALOG_1 = UIConstants.DPIAdjust(625);
    int DIALOG_2 = UIConstants.DPIAdjust(339);
    int DIALOG_3 = UIConstants.DPIAdjust(6);
    int DIALOG_4 = UIConstants.DPIAdjust(11);
    int DIALOG_5 = UIConstants.DPIAdjust(134);

    /**
     * DIALOG_6, DIALOG_10 and DIALOG_15 all adjust 310 but are separate fields, so editing one
     * leaves the others as they are.
     */
    int DIALOG_6 = UIConstants.DPIAdjust(310);
    int DIALOG_7 = UIConstants.DPIAdjust(112);
    int DIALOG_8 = UIConstants.DPIAdjust(25);
    int DIALOG_9 = UIConstants.DPIAdjust(361);
    int DIALOG_10 = UIConstants.DPIAdjust(310);
    int DIALOG_11 = UIConstants.DPIAdjust(20);
    int DIALOG_12 = UIConstants.DPIAdjust(73);
    int DIALOG_13 = UIConstants.DPIAdjust(55);
    int DIALOG_14 = UIConstants.DPIAdjust(235);
    int DIALOG_15 = UIConstants.DPIAdjust(310);
    int DIALOG_16 = UIConstants.DPIAdjust(229);
    int DIALOG_17 = UIConstants.DPIAdjust(96);
    int DIALOG_18 = UIConstants.DPIAdjust(3);
}
