/*
 * Combo box sizes; two widths depend on UIConstants.OS, one derives from them, one skips
 * DPIAdjust, and short aliases close the list.
 */
package app.ui.toolbar;

import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

/**
 * 下拉框尺寸配置
 */
public interface ComboSizes {

    // 下拉框大小
    int comboWidth = UIConstants.DPIAdjust(UIConstants.OS == 0 ? 470 : 520);
    int comboHeight = UIConstants.DPIAdjust(430);
    int comboDropWidth = UIConstants.DPIAdjust(UIConstants.OS == 0 ? 370 : 420);
    int comboListWidth = UIConstants.DPIAdjust(400);
    /**
     * Subtracts two gaps from the already chosen drop width, so with an unscaled 370 and a gap of
     * 10 it is 350.
     */
    int comboInnerWidth = comboDropWidth - LayoutMetrics.gap * 2;
    int comboBorder = UIConstants.DPIAdjust(2);
    int comboButtonWidth = UIConstants.DPIAdjust(98);
    int comboPad = UIConstants.DPIAdjust(25);
    int comboGap = UIConstants.DPIAdjust(40);
    int comboItemHeight = UIConstants.DPIAdjust(22);
    int comboMaxHeight = UIConstants.DPIAdjust(110);
    int comboMinWidth = UIConstants.DPIAdjust(65);
    int comboPopupWidth = UIConstants.DPIAdjust(245);
    int comboPopupHeight = UIConstants.DPIAdjust(270);
    int comboIconGap = UIConstants.DPIAdjust(150);
    int comboTextWidth = UIConstants.DPIAdjust(250);
    int comboInset = UIConstants.DPIAdjust(30);
    int comboStep = UIConstants.DPIAdjust(3);
    /**
     * A plain literal, so it is a compile-time constant inlined into callers and is not passed
     * through DPIAdjust.
     */
    int comboBaseline = 80;
    int comboArrowWidth = UIConstants.DPIAdjust(320);
    int comboArrowHeight = UIConstants.DPIAdjust(100);
    int comboMargin = UIConstants.DPIAdjust(16);
    int comboLabelGap = UIConstants.DPIAdjust(75);
    int comboRadius = UIConstants.DPIAdjust(100);
    int comboShadow = UIConstants.DPIAdjust(100);
    int comboSeparator = UIConstants.DPIAdjust(19);
    int comboFooter = UIConstants.DPIAdjust(13);

    // 短名：与上面同一尺寸
    int comboTextW = comboTextWidth;
    int comboDropW = comboDropWidth;
    int comboMaxH = comboMaxHeight;
    int comboMinW = comboMinWidth;
    int comboPopupH = comboPopupHeight;
}
