/*
 * Holds shared printing constants and converts screen pixels to 72-per-inch points; on a 96 DPI
 * screen, POINTS_PER_PIXEL is 72 / 96 = 0.75.
 */
package emo.file.print;

import game.commonkit.DlgUtility;

import java.awt.print.Printable;

/**
 * PrintLayoutConstants.java - 打印布局常量
 */

public interface PrintLayoutConstants extends Printable {
    public static final int ENABLED_FLAG = 1;

    public static final int DISABLED_FLAG = 0;
    
    public static final int SCREEN_DPI = DlgUtility.screenResolution;

    public static final float POINTS_PER_PIXEL = 72f / PrintLayoutConstants.SCREEN_DPI;

    public static final float POINT_SCALE = PrintLayoutConstants.POINTS_PER_PIXEL;

    public static final float SCALE_FACTOR = 0.86f;
    /**
     * A4 size in points: 595 wide by 842 high.
     */
    public static final int A4_WIDTH_PT = 595;
    
    public static final int A4_HEIGHT_PT = 842;
}
