package ui.layout.metrics.v;

import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

/**
 * FormMetrics 表单度量数据接口
 *
 */

public interface FormMetrics {
    int FORM_1 = UIConstants.DPIAdjust(32);
    int FORM_2 = UIConstants.DPIAdjust(56);
    int FORM_3 = UIConstants.DPIAdjust(40);
    int FORM_4 = UIConstants.DPIAdjust(500);
    int FORM_5 = UIConstants.DPIAdjust(4);
    /**
     * Twice LayoutMetrics.BASE_SIZE plus a scaled 20; BASE_SIZE is added exactly as LayoutMetrics
     * defines it.
     */
    int FORM_6 = LayoutMetrics.BASE_SIZE * 2 + UIConstants.DPIAdjust(20);
    int FORM_7 = UIConstants.DPIAdjust(90);
    int FORM_8 = UIConstants.DPIAdjust(145);
    /**
     * Integer division truncates, so an odd BASE_SIZE loses its half pixel.
     */
    int FORM_9 = LayoutMetrics.BASE_SIZE / 2;

    /** The side of the message icon a message dialog shows at its left. */
    int iconSize = FORM_1;
    /** The width of the message icon. */
    int iconWidth = FORM_1;
    /** The width of the icon label beside a message. */
    int labelWidth = FORM_1;
    /** The width a message text wraps at. */
    int messageWidth = UIConstants.DPIAdjust(360);
    /** The widest a message text grows before it wraps. */
    int maxTextWidth = messageWidth;
    /** The left of a message text: after the icon at the dialog's left margin and a gap. */
    int TEXT_LEFT = LayoutMetrics.LEFT_MARGIN + LayoutMetrics.ICON_SIZE + UIConstants.DPIAdjust(12);
    /** The inset of a message text inside its area. */
    int TEXT_INSET = UIConstants.DPIAdjust(2);
    /** Half a button's width, to centre a single button under a message. */
    int HALF_BUTTON_WIDTH = LayoutMetrics.BUTTON_WIDTH / 2;
}
