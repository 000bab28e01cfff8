package app.format.presets;

import app.labels.FilterStrings;

/**
 * Texts of the Chinese date formats: the digits, the numbers of a date or time part written in
 * Chinese numerals, and the month names; and the operator names of the filter conditions.
 */
public final class FormatConstants {

    /** The comparison operators of a filter condition: =, <>, >, >=, <, <=. */
    public static final String[] OPERATORS = {
        FilterStrings.EQUAL, FilterStrings.NOT_EQUAL, FilterStrings.GREATER,
        FilterStrings.GREATER_EQUAL, FilterStrings.LESS, FilterStrings.LESS_EQUAL
    };

    /** The choices of a top-10 condition: largest or smallest, counted in items or in percent. */
    public static final String[] TOP_TEN_OPERATORS = {
        FilterStrings.MAX, FilterStrings.MIN, FilterStrings.ITEM, FilterStrings.PERCENT
    };

    /** The dynamic conditions measured against the column's average: above it, below it. */
    public static final String[] DYNAMIC_OPERATORS = {
        "\u9ad8\u4e8e\u5e73\u5747\u503c", "\u4f4e\u4e8e\u5e73\u5747\u503c"
    };

    /** The Chinese digits 0 to 9, as a year writes them digit by digit (二〇二四). */
    public static final char[] DIGIT_TEXTS = {
        '\u3007', '\u4e00', '\u4e8c', '\u4e09', '\u56db', '\u4e94', '\u516d', '\u4e03', '\u516b', '\u4e5d'
    };

    /** The numbers 0 to 59 in Chinese numerals (十, 十一, 二十, 三十一), for days, hours, minutes and seconds. */
    public static final String[] NUMBER_TEXTS = new String[60];

    /** The month names 一月 to 十二月, January first. */
    public static final String[] MONTH_TEXTS = new String[12];

    static {
        for (int i = 0; i < NUMBER_TEXTS.length; i++) {
            NUMBER_TEXTS[i] = toNumeral(i);
        }
        for (int i = 0; i < MONTH_TEXTS.length; i++) {
            MONTH_TEXTS[i] = toNumeral(i + 1) + "\u6708";
        }
    }

    private FormatConstants() {
    }

    /** n (0 to 99) in Chinese numerals: 7 七, 10 十, 15 十五, 20 二十, 42 四十二. */
    private static String toNumeral(int n) {
        if (n < 10) {
            return String.valueOf(DIGIT_TEXTS[n]);
        }
        int tens = n / 10;
        int ones = n % 10;
        StringBuilder text = new StringBuilder();
        if (tens > 1) {
            text.append(DIGIT_TEXTS[tens]);
        }
        text.append('\u5341');
        if (ones > 0) {
            text.append(DIGIT_TEXTS[ones]);
        }
        return text.toString();
    }
}
