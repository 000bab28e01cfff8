/*
 * Holds int layout constants, most from UIConstants.DPIAdjust, with later ones summed from earlier
 * ones; a field may only read fields declared above it, so derived fields must stay below their
 * inputs.
 */
package app.ui3;

import emo.ebeans.UIConstants;

import app.codes.LayoutSizes;

/**
 * StatusBarMetrics  状态栏、功能菜单区域度量数据接口
 *
 */
public interface StatusBarMetrics {

    int STATUS_BAR_1 = UIConstants.DPIAdjust(24);

    int STATUS_BAR_2 = UIConstants.DPIAdjust(10);

    int STATUS_BAR_3 = UIConstants.DPIAdjust(4);

    int STATUS_BAR_4 = UIConstants.DPIAdjust(12);

    int STATUS_BAR_5 = UIConstants.DPIAdjust(9);

    int STATUS_BAR_6 = UIConstants.DPIAdjust(480);

    int STATUS_BAR_7 = UIConstants.DPIAdjust(288);

    int STATUS_BAR_8 = STATUS_BAR_6 + STATUS_BAR_5 * 2;

    int STATUS_BAR_9 = STATUS_BAR_7 + STATUS_BAR_4 * 2;;

    // wider when UIConstants.OS is 1
    int STATUS_BAR_10 = UIConstants.DPIAdjust(UIConstants.OS == 1 ? 74 : 61);

    int STATUS_BAR_11 = LayoutSizes.GAP;

    int STATUS_BAR_12 = UIConstants.DPIAdjust(11);

    int STATUS_BAR_13 = STATUS_BAR_10 * 6;

    int STATUS_BAR_14 = UIConstants.DPIAdjust(27);

    int STATUS_BAR_15 = STATUS_BAR_10 * 6 + 2 * STATUS_BAR_12;

    int STATUS_BAR_16 = STATUS_BAR_11;

    /**
     * Equals four STATUS_BAR_3 plus STATUS_BAR_15; if DPIAdjust returned its argument and OS were
     * not 1, that is 16 + 366 + 22 = 404.
     */
    int STATUS_BAR_17 = STATUS_BAR_3 * 2 + STATUS_BAR_3 * 2 + STATUS_BAR_10 * 6 + STATUS_BAR_12 * 2;


    int STATUS_BAR_18 = STATUS_BAR_11 + STATUS_BAR_14 * 2 + STATUS_BAR_2 + STATUS_BAR_2 * 2;

    int STATUS_BAR_19 = UIConstants.DPIAdjust(3);

    int STATUS_BAR_20 = UIConstants.DPIAdjust(111);

    /**
     * Integer division drops the remainder: if DPIAdjust returned its argument and OS were not 1,
     * (366 - 111 - 9) / 4 gives 61, not 61.5.
     */
    int STATUS_BAR_21 = (STATUS_BAR_13 - STATUS_BAR_20 - 3 * STATUS_BAR_19) / 4;

}
