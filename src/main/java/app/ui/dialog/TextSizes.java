/*
 * Text measurement constants, each computed once from its own literal through
 * UIConstants.DPIAdjust; none reads another field, so they can be reordered or changed one at a
 * time.
 */
package app.ui.dialog;

import emo.ebeans.UIConstants;

/**
 * 文本组件尺寸配置
 */
public interface TextSizes {

    // 文本大小
    int textInset = UIConstants.DPIAdjust(40);
    /**
     * textWidth and textAscent both start from 113, and textAreaWidth and textBorder from 140, yet
     * each pair is unlinked, so editing one value never moves its twin.
     */
    int textWidth = UIConstants.DPIAdjust(113);
    int textHeight = UIConstants.DPIAdjust(90);
    int textLineHeight = UIConstants.DPIAdjust(67);
    int textColumnWidth = UIConstants.DPIAdjust(157);
    int textAreaWidth = UIConstants.DPIAdjust(140);
    int textPad = UIConstants.DPIAdjust(25);
    int textCaret = UIConstants.DPIAdjust(10);
    int textSelection = UIConstants.DPIAdjust(50);
    int textStep = UIConstants.DPIAdjust(2);
    int textIndent = UIConstants.DPIAdjust(27);
    int textGap = UIConstants.DPIAdjust(17);
    int textMargin = UIConstants.DPIAdjust(4);
    int textScroll = UIConstants.DPIAdjust(39);
    int textBaseline = UIConstants.DPIAdjust(76);
    int textAscent = UIConstants.DPIAdjust(113);
    int textDescent = UIConstants.DPIAdjust(3);
    int textLeading = UIConstants.DPIAdjust(20);
    int textTabWidth = UIConstants.DPIAdjust(32);
    int textTabGap = UIConstants.DPIAdjust(69);
    int textMaxWidth = UIConstants.DPIAdjust(106);
    int textMaxHeight = UIConstants.DPIAdjust(50);
    int textBorder = UIConstants.DPIAdjust(140);
}
