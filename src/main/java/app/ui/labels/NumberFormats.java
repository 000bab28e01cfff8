package app.ui.labels;

/**
 * NumberFormats interface defines constants and default formats for number formatting,
 * including currency, date, time, and color names.
 */
public interface NumberFormats {
    /** Integer constant 0 */
    int zeroInt = 0;

    /** Integer constant 1 */
    int oneInt = 1;

    /** Integer constant 2 */
    int twoInt = 2;

    /** Integer constant 3 */
    int threeInt = 3;

    /** Integer constant 4 */
    int fourInt = 4;

    /** Integer constant 5 */
    int fiveInt = 5;

    /** Integer constant 6 */
    int sixInt = 6;

    /** Integer constant 7 */
    int sevenInt = 7;

    /** Integer constant 8 */
    int eightInt = 8;

    /** Integer constant 9 */
    int nineInt = 9;

    /** Integer constant 10 */
    int tenInt = 10;

    /** Integer constant 11 */
    int elevenInt = 11;

    /** Chinese numeral unit, displays as "兆" */
    String trillionFormat = "兆";

    /** Format string for zero integer currency, displays as "零元整" */
    String zeroIntegerFormat = "零元整";

    /** Format string for integer currency, displays as "元整" */
    String integerFormat = "元整";

    /** Format string for yuan, displays as "元" */
    String yuanFormat = "元";

    /** Format string for jiao (10 cents), displays as "角" */
    String jiaoFormat = "角";

    /** Format string for whole jiao, displays as "角整" */
    String jiaoIntegerFormat = "角整";

    /** Format string for fen (1/100 yuan), displays as "分" */
    String fenFormat = "分";

    /** Short date format, "yyyy-M-d" */
    String dateFormatShort = "yyyy-M-d";

    /** Date-time format, "yyyy-M-d H:mm:ss" */
    String dateTimeFormat = "yyyy-M-d H:mm:ss";

    /** Time format, "H:mm:ss" */
    String timeFormat = "H:mm:ss";

    /** Percentage format with no decimal places, "0%" */
    String percentZeroFormat = "0%";

    /** General number format, "General" */
    String generalFormat = "General";

    /** Color name black */
    String colorBlack = "Black";

    /** Color name blue */
    String colorBlue = "Blue";

    /** Color name cyan */
    String colorCyan = "Cyan";

    /** Color name green */
    String colorGreen = "Green";

    /** Color name magenta */
    String colorMagenta = "Magenta";

    /** Color name red */
    String colorRed = "Red";

    /** Color name white */
    String colorWhite = "White";

    /** Color name yellow */
    String colorYellow = "Yellow";

    /** Arabic letter Sad, "ص" */
    String arabicSadLabel = "\u0635";

    /** Arabic letter Meem, "م" */
    String arabicMeemLabel = "\u0645";

    /** Percentage format with no decimal places, "0%" */
    String percentZeroFormatAlt = "0%";

    /** Accounting currency format with two decimal places and comma for thousands separator */
    String accountingYuanDecimalFormat = "_ ￥* #,##0.00_ ;_ ￥* -#,##0.00_ ;_ ￥* \"-\"??_ ;_ @_ ";

    /** Accounting currency format with no decimal places and comma for thousands separator */
    String accountingYuanFormat = "_ ￥* #,##0_ ;_ ￥* -#,##0_ ;_ ￥* \"-\"_ ;_ @_ ";

    /** Accounting number format with two decimal places and comma for thousands separator */
    String accountingDecimalFormat = "_ * #,##0.00_ ;_ * -#,##0.00_ ;_ * \"-\"??_ ;_ @_ ";

    /** Accounting number format with no decimal places and comma for thousands separator */
    String accountingFormat = "_ * #,##0_ ;_ * -#,##0_ ;_ * \"-\"_ ;_ @_ ";
}
