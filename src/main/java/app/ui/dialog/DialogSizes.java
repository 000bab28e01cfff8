/*
 * Dialog, component and spacing sizes as implicitly static final fields, each computed through
 * UIConstants.DPIAdjust during interface initialization, which runs in textual order the first
 * time a field is read. Only dialogContentWidth is derived from other fields; every other value is
 * an independent literal, so equal numbers in different fields or files are not linked.
 */
package app.ui.dialog;

import emo.ebeans.UIConstants;

/**
 * 对话框尺寸配置
 *
 * <p>
 * 存储对话框相关的尺寸定义。
 * 使用 {@link UIConstants#DPIAdjust(int)} 进行DPI缩放。
 * </p>
 */
public interface DialogSizes {

    // 对话框尺寸
    int dialogWidth = UIConstants.DPIAdjust(400);
    int dialogHeight = UIConstants.DPIAdjust(340);
    int dialogGap = UIConstants.DPIAdjust(20);
    int dialogInnerWidth = UIConstants.DPIAdjust(310);
    int dialogInnerHeight = UIConstants.DPIAdjust(240);
    int dialogPad = UIConstants.DPIAdjust(320);
    int dialogBorder = UIConstants.DPIAdjust(10);
    /**
     * Follows the adjusted width and border, so with unscaled values it is 400 - 2 * 10 = 380; it
     * must stay after both fields, as an initializer cannot forward-reference a later field.
     */
    int dialogContentWidth = dialogWidth - dialogBorder * 2;
    int dialogMargin = UIConstants.DPIAdjust(10);

    // 组件尺寸
    int dialogButtonWidth = UIConstants.DPIAdjust(120);
    int dialogButtonHeight = UIConstants.DPIAdjust(100);
    int dialogLabelWidth = UIConstants.DPIAdjust(40);
    int dialogLabelHeight = UIConstants.DPIAdjust(60);
    int dialogFieldWidth = UIConstants.DPIAdjust(300);
    int dialogFieldHeight = UIConstants.DPIAdjust(50);
    int dialogTitleHeight = UIConstants.DPIAdjust(240);

    // 间距
    int dialogRowGap = UIConstants.DPIAdjust(40);
    int dialogColumnGap = UIConstants.DPIAdjust(80);
    int dialogIconSize = UIConstants.DPIAdjust(60);
    int dialogIconGap = UIConstants.DPIAdjust(150);
    int dialogTextWidth = UIConstants.DPIAdjust(70);
    int dialogTextHeight = UIConstants.DPIAdjust(200);

    // 对话框尺寸
    int dialogMinWidth = UIConstants.DPIAdjust(65);
    int dialogMinHeight = UIConstants.DPIAdjust(25);
    int dialogMaxWidth = UIConstants.DPIAdjust(85);
    int dialogMaxHeight = UIConstants.DPIAdjust(190);
    int dialogPreferredWidth = UIConstants.DPIAdjust(200);
}
