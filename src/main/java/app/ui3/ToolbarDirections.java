package app.ui3;

import emo.ebeans.UIConstants;

/**
 * ToolbarDirections 工具栏方向
 *
 */
public interface ToolbarDirections {
    /**
     * Initialised by calling defaultDirection(), which returns "East".
     */
    String DIRECTION_1 = defaultDirection();
    /**
     * This value is not DPI-adjusted, unlike the sizes below.
     */
    int DIRECTION_2 = 2;

    int DIRECTION_3 = UIConstants.DPIAdjust(36);
    int DIRECTION_4 = UIConstants.DPIAdjust(36);
    int DIRECTION_5 = UIConstants.DPIAdjust(500);
    int DIRECTION_6 = UIConstants.DPIAdjust(36);
    int DIRECTION_7 = UIConstants.DPIAdjust(30);
    int DIRECTION_8 = UIConstants.DPIAdjust(36);
    int DIRECTION_9 = UIConstants.DPIAdjust(30);
    int DIRECTION_10 = UIConstants.DPIAdjust(36);
    int DIRECTION_11 = UIConstants.DPIAdjust(60);
    int DIRECTION_12 = UIConstants.DPIAdjust(16);


    /**
     * The sum of DIRECTION_3 to DIRECTION_11 without DIRECTION_5; at a factor of 1 this is
     * 36+36+36+30+36+30+36+60 = 300.
     */
    int DIRECTION_13 = DIRECTION_3 + DIRECTION_4 + DIRECTION_6 + DIRECTION_7 + DIRECTION_8 + DIRECTION_9 + DIRECTION_10 + DIRECTION_11;

    /**
     * DIRECTION_14 to DIRECTION_26 are scaled sizes with bases in ascending order, from 1 to 24.
     */
    int DIRECTION_14 = UIConstants.DPIAdjust(1);
    int DIRECTION_15 = UIConstants.DPIAdjust(3);
    int DIRECTION_16 = UIConstants.DPIAdjust(5);
    int DIRECTION_17 = UIConstants.DPIAdjust(6);
    int DIRECTION_18 = UIConstants.DPIAdjust(8);
    int DIRECTION_19 = UIConstants.DPIAdjust(10);
    int DIRECTION_20 = UIConstants.DPIAdjust(14);
    int DIRECTION_21 = UIConstants.DPIAdjust(16);
    int DIRECTION_22 = UIConstants.DPIAdjust(17);
    int DIRECTION_23 = UIConstants.DPIAdjust(20);
    int DIRECTION_24 = UIConstants.DPIAdjust(22);
    int DIRECTION_25 = UIConstants.DPIAdjust(23);
    int DIRECTION_26 = UIConstants.DPIAdjust(24);
    int DIRECTION_27 = UIConstants.DPIAdjust(124);
    int DIRECTION_28 = UIConstants.DPIAdjust(129);
    int DIRECTION_29 = UIConstants.DPIAdjust(33);
    int DIRECTION_30 = UIConstants.DPIAdjust(60);
    int DIRECTION_31 = UIConstants.DPIAdjust(88);
    int DIRECTION_32 = UIConstants.DPIAdjust(19);

    /** One pixel, scaled: the inset of editors and buttons inside a drawn border. */
    int onePixel = UIConstants.DPIAdjust(1);
    /** The corner of the filled scroll track. */
    int trackBorderWidth = UIConstants.DPIAdjust(1);
    /** The width of the arrow button of a toolbar combo box. */
    int arrowButtonWidth = UIConstants.DPIAdjust(18);
    /**
     * What the text editor of a toolbar combo box gives up on its right under the 2019 look: it
     * starts 4 scaled pixels in, so it ends one pixel before the arrow button, as the event hub does.
     */
    int editorInset = UIConstants.DPIAdjust(5);

    /**
     * A static interface method, so it needs Java 8 or later and cannot be overridden by
     * implementing classes.
     */
    static String defaultDirection() {
        return "East";
    }
}
