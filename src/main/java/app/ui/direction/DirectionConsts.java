/*
 * Text-direction sizes: two icon sizes picked by UIConstants.OS, a label width from a string
 * length, and inlined name and flag constants.
 */
package app.ui.direction;

import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

/**
 * 文字方向相关常量配置
 */
public interface DirectionConsts {

    // 方向相关大小
    int directionIconWidth = UIConstants.DPIAdjust(UIConstants.OS == 1 ? 215 : 195);
    int directionIconHeight = UIConstants.DPIAdjust(UIConstants.OS == 1 ? 440 : 420);
    /**
     * The string has ten chars, so this is 10 * LayoutMetrics.charWidth + LayoutMetrics.gap, with
     * no DPIAdjust call here.
     */
    int directionLabelWidth = "标志位于第一行(L)".length() * LayoutMetrics.charWidth + LayoutMetrics.gap;

    // 方向名称
    String east = "East";
    String west = "West";
    int directionNone = 2;
}
