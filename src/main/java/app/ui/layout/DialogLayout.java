/*
 * Sizes for laying out a dialog. Every base value passes through UIConstants.DPIAdjust so it
 * scales with the screen, and combined spans are built from those already scaled values. Interface
 * fields are implicitly public static final and are set once in textual order, so each derived
 * constant must be declared after the constants it reads.
 */
package app.ui.layout;

import emo.ebeans.UIConstants;

import ui.CurveFlags;

// 对话框布局常量
public interface DialogLayout {

    int dialogMarginTop = UIConstants.DPIAdjust(20);
    int dialogHeaderHeight = UIConstants.DPIAdjust(24);
    int dialogWidth = UIConstants.DPIAdjust(205);

    int dialogBorder = UIConstants.DPIAdjust(4);
    int dialogFooterY = UIConstants.DPIAdjust(155);
    int dialogButtonWidth = UIConstants.DPIAdjust(90);

    int dialogContentHeight = UIConstants.DPIAdjust(186);
    int dialogTitleHeight = UIConstants.DPIAdjust(28);

    int dialogRowHeight = UIConstants.DPIAdjust(46);
    int dialogRowSpacing = UIConstants.DPIAdjust(46);

    int dialogIconSize = UIConstants.DPIAdjust(23);
    int dialogLabelWidth = UIConstants.DPIAdjust(148);
    int dialogFieldHeight = UIConstants.DPIAdjust(38);

    int dialogInputWidth = UIConstants.DPIAdjust(124);

    int dialogHeight = UIConstants.DPIAdjust(215);

    int dialogGap = UIConstants.DPIAdjust(10);
    int dialogInnerGap = UIConstants.DPIAdjust(11);

    int dialogSmallGap = UIConstants.DPIAdjust(9);
    int dialogPadding = UIConstants.DPIAdjust(16);
    int dialogTinyGap = UIConstants.DPIAdjust(6);
    int dialogSmallPadding = UIConstants.DPIAdjust(8);
    int dialogButtonHeight = UIConstants.DPIAdjust(68);

    int dialogCenterX = UIConstants.DPIAdjust(81);
    int dialogSideMargin = UIConstants.DPIAdjust(16);
    int dialogHairline = UIConstants.DPIAdjust(2);
    int dialogPanelWidth = UIConstants.DPIAdjust(128);

    int dialogCheckSize = UIConstants.DPIAdjust(4);
    int dialogBaseline = UIConstants.DPIAdjust(20);
    int dialogFullWidth = UIConstants.DPIAdjust(187);
    // 由上面的基础尺寸推算出的组合尺寸
    int dialogPanelWidthWithMargins = dialogPanelWidth
            + 2 * dialogSideMargin;
    /**
     * Where DPIAdjust returns its argument, this is 81 + 2 × 2 = 85; the sum is not scaled a
     * second time.
     */
    int dialogTotalHeight = dialogCenterX + 2
            * dialogHairline;
    /**
     * dialogPanelWidthWithMargins is 128 + 2 × 16 = 160 at unit scale, and adding an inner gap on
     * each side gives 160 + 2 × 11 = 182.
     */
    int dialogOuterWidth = dialogPanelWidthWithMargins + 2
            * dialogInnerGap;
    /**
     * Same pattern applied vertically: 85 + 2 × 9 = 103 at unit scale.
     */
    int dialogOuterHeight = dialogTotalHeight + 2
            * dialogSmallGap;
    /**
     * Part of this value comes from CurveFlags, so it follows whatever CurveFlags holds when that
     * interface is initialized.
     */
    int dialogContentSpan = 2 * dialogBaseline + 8
            * CurveFlags.itemSpacing + dialogRowHeight
            + CurveFlags.indentWidth;
    /**
     * At unit scale this is 187 + 4 + 215 = 406.
     */
    int dialogFooterSpan = dialogFullWidth
            + dialogCheckSize + dialogHeight;
    int dialogTotalSpan = dialogContentSpan
            + CurveFlags.bottomSpacing
            + CurveFlags.borderSize;

    int dialogLeftColumn = UIConstants.DPIAdjust(190);
    int dialogIndent = UIConstants.DPIAdjust(20);
    int dialogTinyMargin = UIConstants.DPIAdjust(5);
    int dialogTextWidth = UIConstants.DPIAdjust(100);
    int dialogIconGap = UIConstants.DPIAdjust(16);
}
