/*
 * Defines paper and page dimensions and margin presets as arrays and doubles, each built by
 * passing a number to Precision.toDeviceHeight, alongside plain int, byte and bit-flag constants.
 * The fields computed through Precision, and the null nullText, are not compile-time constants.
 * They are filled in declaration order when PaperSizes is first initialized, and reading one of
 * them triggers that initialization. The literal int and byte fields, by contrast, are copied
 * straight into callers. final fixes only the array references, so a write to an element is seen
 * by every reader.
 */
package document.format;

import emo.file.print.Precision;

/**
 * 纸张尺寸及页面设置相关常量定义接口
 */
public interface PaperSizes {
    /**
     * 纸张尺寸，格式为[宽度][高度]
     */
    double[][] STANDARD_SIZES = {
            {Precision.toDeviceHeight(29.7), Precision.toDeviceHeight(42.0)},   // A3
            {Precision.toDeviceHeight(21.0), Precision.toDeviceHeight(29.7)},  // A4
            {Precision.toDeviceHeight(14.8), Precision.toDeviceHeight(21.0)},  // A5
            {Precision.toDeviceHeight(25.0), Precision.toDeviceHeight(35.4)},  // B4
            {Precision.toDeviceHeight(18.2), Precision.toDeviceHeight(25.7)},  // B5
            {Precision.toDeviceHeight(21.59), Precision.toDeviceHeight(27.94)},      // Letter
            {Precision.toDeviceHeight(26.0), Precision.toDeviceHeight(36.8)},
            {Precision.toDeviceHeight(18.4), Precision.toDeviceHeight(26.0)},
            {Precision.toDeviceHeight(13.0), Precision.toDeviceHeight(18.4)},
            {Precision.toDeviceHeight(14.0), Precision.toDeviceHeight(20.3)}
    };
    /**
     * 页面尺寸，格式为[宽度][高度]
     */
    double[][] PAPER_SIZES_MM = {
            {Precision.toDeviceHeight(25.4), Precision.toDeviceHeight(19.05)},
            {Precision.toDeviceHeight(25.4), Precision.toDeviceHeight(19.05)},
            {Precision.toDeviceHeight(33.83), Precision.toDeviceHeight(25.37)},
            {Precision.toDeviceHeight(35.56), Precision.toDeviceHeight(26.67)},
            {Precision.toDeviceHeight(27.51), Precision.toDeviceHeight(19.05)},
            {Precision.toDeviceHeight(30.07), Precision.toDeviceHeight(22.55)},
            {Precision.toDeviceHeight(19.91), Precision.toDeviceHeight(14.93)},
            {Precision.toDeviceHeight(28.57), Precision.toDeviceHeight(19.05)},
            {Precision.toDeviceHeight(25.4), Precision.toDeviceHeight(19.05)},
            {Precision.toDeviceHeight(20.32), Precision.toDeviceHeight(2.54)},
            {Precision.toDeviceHeight(25.4), Precision.toDeviceHeight(14.29)},
            {Precision.toDeviceHeight(25.4), Precision.toDeviceHeight(15.87)},
            {Precision.toDeviceHeight(33.87), Precision.toDeviceHeight(19.05)},
            {Precision.toDeviceHeight(28.36), Precision.toDeviceHeight(19.79)}
    };
    /**
     * STANDARD_SIZES has rows 0 to 9 and PAPER_SIZES_MM rows 0 to 13, each a {width, height} pair,
     * and an index past either end throws ArrayIndexOutOfBoundsException. Each STANDARD_SIZES row
     * is taller than it is wide; A4, for example, starts from the centimetre sides 21.0 and 29.7.
     * Each PAPER_SIZES_MM row is wider than it is tall, and its rows 0, 1 and 8 are the same 25.4
     * by 19.05 pair. Both axes go through toDeviceHeight. paperOne and paperOneAlt both hold 1,
     * and the run then climbs by one up to 37.
     */
    int paperOne = 1;
    int paperOneAlt = 1;
    int paperTwo = 2;
    int paperThree = 3;
    int paperFour = 4;
    int paperFive = 5;
    int paperSix = 6;
    int paperSeven = 7;
    int paperEight = 8;
    int paperNine = 9;
    int paperTen = 10;
    int paperEleven = 11;
    int paperTwelve = 12;
    int paperThirteen = 13;
    int paperFourteen = 14;
    int paperFifteen = 15;
    int paperSixteen = 16;
    int paperSeventeen = 17;
    int paperEighteen = 18;
    int paperNineteen = 19;
    int paperTwenty = 20;
    int paperTwentyOne = 21;
    int paperTwentyTwo = 22;
    int paperTwentyThree = 23;
    int paperTwentyFour = 24;
    int paperTwentyFive = 25;
    int paperTwentySix = 26;
    int paperTwentySeven = 27;
    int paperTwentyEight = 28;
    int paperTwentyNine = 29;
    int paperThirty = 30;
    int paperThirtyOne = 31;
    int paperThirtyTwo = 32;
    int paperThirtyThree = 33;
    int paperThirtyFour = 34;
    int paperThirtyFive = 35;
    int paperThirtySix = 36;
    int paperThirtySeven = 37;

    /**
     * flagOne and flagTwo below also hold 0, the same as flagZero. nullText is null, which is not
     * a constant expression, so reading it requires PaperSizes to be initialized.
     */
    byte flagZero = 0;
    /**
     * 空文本
     */
    String nullText = null;

    byte flagOne = 0;
    byte flagTwo = 0;

    /**
     * Each Alt field copies the already converted value rather than calling toDeviceHeight again,
     * so it always equals its source field.
     */
    double marginOne = Precision.toDeviceHeight(1.91);
    double marginOneAlt = marginOne;
    double marginTwo = Precision.toDeviceHeight(1.78);
    double marginTwoAlt = marginTwo;
    double marginZero = Precision.toDeviceHeight(0.0);
    double marginThree = Precision.toDeviceHeight(0.76);
    double marginThreeAlt = marginThree;
    /**
     * 11.49 is added after the conversion, so it is taken in the units toDeviceHeight returns.
     * marginFourExtended starts from marginThreeAlt, which equals marginThree, so the two extended
     * fields hold the same sum.
     */
    double marginThreeExtended = marginThree + 11.49;
    double marginFourExtended = marginThreeAlt + 11.49;
    /**
     * These read row 0 of PAPER_SIZES_MM, so they hold the converted 25.4 and 19.05, not the raw
     * arguments. PAPER_SIZES_MM must stay declared above them, because Java rejects a simple-name
     * read of a field declared later in the initializer.
     */
    double firstSizeCm = PAPER_SIZES_MM[0][0];
    double secondSizeCm = PAPER_SIZES_MM[0][1];
    int offsetNegative = -100;
    double widthTwoCm = Precision.toDeviceHeight(2.54);
    double widthTwoCmAlias = widthTwoCm;
    double widthThreeCm = Precision.toDeviceHeight(3.17);
    double widthThreeCmAlias = widthThreeCm;
    double widthFourCm = Precision.toDeviceHeight(1.27);
    double widthFourCmAlias = widthFourCm;
    /**
     * The six entries come in equal pairs. Each argument is 1.91, 1.78 or 0.76 held as a float and
     * widened to double, for example 1.909999966621399 rather than 1.91. So the results need not
     * be == to marginOne, marginTwo or marginThree, which convert the exact double literals.
     */
    double[] PRESET_MARGINS_A = {
            Precision.toDeviceHeight(1.909999966621399),
            Precision.toDeviceHeight(1.909999966621399),
            Precision.toDeviceHeight(1.7799999713897705),
            Precision.toDeviceHeight(1.7799999713897705),
            Precision.toDeviceHeight(0.7599999904632568),
            Precision.toDeviceHeight(0.7599999904632568)
    };
    /**
     * The four leading entries start from the float-widened 2.5399999618530273, not the exact 2.54
     * that widthTwoCm converts. The last two use the exact 1.27 that widthFourCm also converts.
     */
    double[] PRESET_MARGINS_B = {
            Precision.toDeviceHeight(2.5399999618530273),
            Precision.toDeviceHeight(2.5399999618530273),
            Precision.toDeviceHeight(2.5399999618530273),
            Precision.toDeviceHeight(2.5399999618530273),
            Precision.toDeviceHeight(1.27),
            Precision.toDeviceHeight(1.27)
    };
    /**
     * Matches PRESET_MARGINS_A except at indexes 2 and 3, which start from a float-widened 0.64
     * instead of 1.78.
     */
    double[] PRESET_MARGINS_C = {
            Precision.toDeviceHeight(1.909999966621399),
            Precision.toDeviceHeight(1.909999966621399),
            Precision.toDeviceHeight(0.6399999856948853),
            Precision.toDeviceHeight(0.6399999856948853),
            Precision.toDeviceHeight(0.7599999904632568),
            Precision.toDeviceHeight(0.7599999904632568)
    };
    /**
     * mapOne and mapTwo hold 0, the same as mapZero, while mapOneAlt through mapOneAltThree all
     * hold 1.
     */
    int mapZero = 0;
    int mapSize = 2048;
    int mapMagic = 34889;
    int mapOne = 0;
    int mapTwo = 0;
    int mapLimit = 100;
    int mapOneAlt = 1;
    int mapOneAltTwo = 1;
    int mapOneAltThree = 1;
    byte byteZero = 0;
    byte byteZeroAlt = 0;
    byte byteZeroAltTwo = 0;
    byte byteZeroAltThree = 0;
    byte byteZeroAltFour = 0;
    /**
     * bitOneFlag through bitFiveTwelveKFlag are the powers of two from 1 to 524288, one bit each,
     * so they combine without overlap. For example, bitOneFlag | bitEightFlag | bitOneKFlag is
     * 1033, and any one flag is read back with &.
     */
    int bitOneFlag = 1;
    int bitTwoFlag = 2;
    int bitFourFlag = 4;
    int bitEightFlag = 8;
    int bitSixteenFlag = 16;
    int bitThirtyTwoFlag = 32;
    int bitSixtyFourFlag = 64;
    int bitOneTwentyEightFlag = 128;
    int bitTwoFiftySixFlag = 256;
    int bitFiveTwelveFlag = 512;
    int bitOneKFlag = 1024;
    int bitTwoKFlag = 2048;
    int bitFourKFlag = 4096;
    int bitEightKFlag = 8192;
    int bitSixteenKFlag = 16384;
    int bitThirtyTwoKFlag = 32768;
    int bitSixtyFourKFlag = 65536;
    int bitOneTwentyEightKFlag = 131072;
    int bitTwoFiftySixKFlag = 262144;
    int bitFiveTwelveKFlag = 524288;
    byte byteOneFlag = 1;
    byte byteTwoFlag = 2;
    byte byteZeroFlag = 0;
    byte byteOneMode = 1;
    byte byteTwoMode = 2;
    byte byteFourMode = 4;
    byte byteFiveMode = 5;
    byte byteZeroKind = 0;
    byte byteOneKind = 1;
    byte byteTwoKind = 2;
    byte byteThreeKind = 3;
    byte byteFourKind = 4;
    byte byteFiveKind = 5;
    /**
     * byteZeroKind through byteSevenKind run from 0 to 7 with no gap, and bytSixKind holds the 6.
     */
    byte bytSixKind = 6;
    byte byteSevenKind = 7;


}
