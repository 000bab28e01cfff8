package vba.word.constants;

import java.awt.Color;

import vba.office.Utilities;

/**
 * 颜色常量：the colors of text, borders and shading as macros give them, blue-green-red values
 * (red in the lowest byte); automatic is the color the application chooses.
 */
public class YwColor {
    public static final int ywColorAutomatic = -16777216;
    public static final int ywColorBlack = 0;
    public static final int ywColorBlue = 16711680;
    public static final int ywColorBrightGreen = 65280;
    public static final int ywColorDarkBlue = 8388608;
    public static final int ywColorDarkRed = 128;
    public static final int ywColorDarkYellow = 32896;
    public static final int ywColorGray25 = 12632256;
    public static final int ywColorGray50 = 8421504;
    public static final int ywColorGreen = 32768;
    public static final int ywColorPink = 16711935;
    public static final int ywColorRed = 255;
    public static final int ywColorTeal = 8421376;
    public static final int ywColorTurquoise = 16776960;
    public static final int ywColorViolet = 8388736;
    public static final int ywColorWhite = 16777215;
    public static final int ywColorYellow = 65535;

    /**
     * @return the color as a macro gives it
     */
    public static int getTypeFromColor(Color color) {
        return Utilities.translateToVBColor(color.getRGB() & 0xffffff);
    }
}
