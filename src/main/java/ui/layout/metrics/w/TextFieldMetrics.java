package ui.layout.metrics.w;

import emo.ebeans.UIConstants;

/**
 * TextFieldMetrics 文本框度量数据接口
 *
 */

public interface TextFieldMetrics {
    /**
     * Some bases repeat, such as 105, 122 and 200, but each constant can be changed on its own.
     */
    int TEXT_1 = UIConstants.DPIAdjust(105);
    int TEXT_2 = UIConstants.DPIAdjust(350);
    int TEXT_3 = UIConstants.DPIAdjust(99);
    int TEXT_4 = UIConstants.DPIAdjust(330);
    int TEXT_5 = UIConstants.DPIAdjust(200);
    int TEXT_6 = UIConstants.DPIAdjust(180);
    int TEXT_7 = UIConstants.DPIAdjust(190);
    int TEXT_8 = UIConstants.DPIAdjust(230);
    int TEXT_9 = UIConstants.DPIAdjust(20);
    int TEXT_10 = UIConstants.DPIAdjust(105);
    int TEXT_11 = UIConstants.DPIAdjust(122);
    int TEXT_12 = UIConstants.DPIAdjust(352);
    int TEXT_13 = UIConstants.DPIAdjust(200);
    int TEXT_14 = UIConstants.DPIAdjust(220);
    int TEXT_15 = UIConstants.DPIAdjust(110);
    int TEXT_16 = UIConstants.DPIAdjust(125);
    int TEXT_17 = UIConstants.DPIAdjust(122);
    int TEXT_18 = UIConstants.DPIAdjust(90);
    int TEXT_19 = UIConstants.DPIAdjust(60);
    int TEXT_20 = UIConstants.DPIAdjust(10);
    int TEXT_21 = UIConstants.DPIAdjust(16);
    int TEXT_22 = UIConstants.DPIAdjust(383);
    // not DPI-adjusted
    int TEXT_23 = 20;
    /**
     * TEXT_24 and TEXT_25 share a base of 54 but are separate constants.
     */
    int TEXT_24 = UIConstants.DPIAdjust(54);
    int TEXT_25 = UIConstants.DPIAdjust(54);
    int TEXT_26 = UIConstants.DPIAdjust(120);
    int TEXT_27 = UIConstants.DPIAdjust(35);
    int TEXT_28 = UIConstants.DPIAdjust(30);

    /** The width of a small dialog's panel (split cells): its spinners end, and its buttons, at the right edge. */
    int panelWidth = UIConstants.DPIAdjust(200);
    /** The width of a number field with its arrows in such a panel; its label takes the rest of the row. */
    int fieldWidth = UIConstants.DPIAdjust(70);
    /** The width of the size spinners of the table properties. */
    int spinnerWidth = UIConstants.DPIAdjust(80);
    /** The height of the table properties dialog: its tabs and the button row under them. */
    int dialogHeight = UIConstants.DPIAdjust(350);
    /** The width of the previous and next row or column buttons. */
    int navButtonWidth = UIConstants.DPIAdjust(96);
    /** The size of an alignment or wrapping icon button (the label under it is centred on it). */
    int iconWidth = UIConstants.DPIAdjust(48);
    int iconHeight = UIConstants.DPIAdjust(48);
    /** The width of the label that shows the rows or columns being edited. */
    int indexLabelWidth = UIConstants.DPIAdjust(80);
}
