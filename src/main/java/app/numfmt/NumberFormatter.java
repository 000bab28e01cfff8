/*
 * Turns a cell value and its number-format pattern into display text. formatValue and
 * formatWithFill first sort the raw value into a number or text. formatWithKind then dispatches on
 * the format category to one lazily created, shared formatter of each kind, and returns that
 * formatter's own result object after also storing it in the static result. formatLong and
 * formatDouble build plain strings without measuring fonts and leave them in the static formatted
 * field. formatLocalized, formatZeroPlaceholder and validateFormat run a fresh FormatParser over
 * patterns of up to four ';' sections, and reset drops every cached formatter, result and bundle.
 */
package app.numfmt;

import app.format.presets.FormatConstants;
import app.text.run.FillStyle;
import game.commonkit.DlgUtility;
import game.commonkit.SheetUtils;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.ExtendedFont;
import emo.commonkit.font.FontCache;
import emo.doors.DoorsConfig;
import emo.enative.ENativeMethods;
import emo.system.AppContext2;

import java.awt.Font;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;

public class NumberFormatter {

    /**
     * Returned by getDefaultFont when set; getDefaultFont never stores the group it builds, so
     * this stays null unless assigned elsewhere.
     */
    static public CompositeFont defaultFont;
    /**
     * Shared result handed back by formatWithKind; it is the same object the last formatter used,
     * so the next call overwrites what an earlier caller holds.
     */
    public static FormatResult result=null;

    private static GeneralFormatter generalFormatter;
    private static FractionFormatter fractionFormatter;
    private static ScientificFormatter scientificFormatter;
    private static TextFormatter textFormatter;
    private static DateFormatter dateFormatter;
    private static TimeFormatter timeFormatter;
    private static ElapsedTimeFormatter elapsedFormatter;
    private static WeekdayFormatter weekdayFormatter;
    private static PercentFormatter percentFormatter;
    private static FixedFormatter fixedFormatter;
    /**
     * Output of applyFormat and its helpers, read back by formatDouble right after the call.
     */
    private static String formatted;
    public static app.text.run.FillStyle fillStyle;
    private static final double MAX_SERIAL_DATE=2958465.999999; //MAX_SERIAL_DATE表示能够显示日期数值的最大值
    /**
     * formatDateTime compares the fractional part of a number against this to decide whether the
     * number carries a time.
     */
    private static final int ZERO_VALUE = 0;
    public static final String GENERAL_PATTERN = "General";

    /**
     * Cache of locale bundles keyed by language tag plus name; created on first use by
     * getLocaleBundle and cleared by reset.
     */
    private static HashMap localeBundles=null;
    /**
     * Scratch buffer shared by formatGeneral; each use clears it before appending.
     */
    static StringBuffer buffer=new StringBuffer();

    public static CompositeFont getDefaultFont() {
        if(defaultFont != null) {
            return defaultFont;
        }

        final ExtendedFont symbol = DoorsConfig.symbolFontFamily;
        final Font chinese = DoorsConfig.titleFontFamily;
        final String firstName = DoorsConfig.primaryFallbackName;
        final String secondName = DoorsConfig.secondaryFallbackName;
        // The title font's style applies to both linked fonts, and the configured size is
        // converted from points to pixels.
        final int style = chinese.getStyle();
        final float size = DoorsConfig.fontHeight;
        Font first = FontCache.getLinkedFont(firstName, style, size*DlgUtility.POINT_TO_PIXEL);
        // Each linked font that cannot be found is replaced by a configured family, so the group
        // always receives six fonts.
        if(first == null) {
            first = chinese;
        }
        Font second = FontCache.getLinkedFont(secondName, style, size*DlgUtility.POINT_TO_PIXEL);
        if(second == null) {
            second = symbol;
        }

        return FontCache.getFontGroup(chinese, symbol, chinese, chinese, first, second);
    }

    public static FormatResult formatValue(int type, Object value, int category, String pattern, CompositeFont font, int width,
                                    boolean keepZeroWidth) {
        // Takes the sheet's shared fill state, so formatValue is formatWithFill with the default
        // fill.
        FillStyle fillStyle = SheetUtils.getSharedFormatState();
        return formatWithFill(type, value, category, pattern, font, fillStyle, width, keepZeroWidth);
    }

    public static FormatResult formatWithFill(int type, Object value, int category, String pattern, CompositeFont font, FillStyle fillStyle, int width,
                                       boolean keepZeroWidth) {
        if (value == null) return null;
        double number = 0;
        String numberText = "";
        // Starts true, so type 2 always takes the text path, and so does any type other than 0 to
        // 3, with empty text.
        boolean invalidNumber = true;

        switch(type) {
            case 0:
            case 1:
                // Types 0 and 1 require a Number, and any other object throws ClassCastException.
                // An infinite value is treated as not a number.
                number = ((Number)value).doubleValue();
                invalidNumber = false;
                if (Double.isInfinite(number)) {
                    invalidNumber = true;
                }
                break;
            case 2:
                numberText = value.toString();
                break;
            case 3:
                if (value instanceof Number) {
                    number = ((Number) value).doubleValue();
                    invalidNumber = false;
                    if (Double.isInfinite(number)) {
                        invalidNumber = true;
                    }
                } else {
                    numberText = value.toString();
                    number = NumberParser2.parse(numberText);
                    // number == number is false only for NaN, so text that does not parse stays on
                    // the text path.
                    if (number == number) {
                        invalidNumber = false;
                        if (Double.isInfinite(number)) {
                            invalidNumber = true;
                        }
                    }
                }
                break;
        }

        CompositeFontMetrics fontMetrics = FontCache.getCompositeFontMetrics(font);
        // A missing or empty pattern is treated as General and forces category 0, whatever
        // category was given.
        if (pattern == null || pattern.length() == 0) {
            pattern = GENERAL_PATTERN;
            category = 0;
        }

        if (invalidNumber) {
            // Under General an invalid value shows its text unchanged, measured with the font and
            // flagged general; under any other pattern it goes through the text formatter.
            if (pattern.equals(GENERAL_PATTERN)) {
                if (result == null)
                    result = new FormatResult();
                result.setText(numberText);
                result.setRaw(numberText);
                result.setWidth(fontMetrics.stringWidth(numberText));
                result.setColor(null);
                result.setGeneral(true);
                return result;
            } else {
                return formatText(numberText, pattern, font, fontMetrics, fillStyle, width, 0, false, 0);
            }
        } else {
            return formatWithKind(category, number, pattern, font, fontMetrics, fillStyle, width, 0, false,
                    keepZeroWidth, 0);
        }
    }

    public static FormatResult formatNumber(int category, double number, String pattern, CompositeFont font, FillStyle fillStyle, int width,
                                      boolean keepZeroWidth) {
        CompositeFontMetrics fontMetrics = FontCache.getCompositeMetrics(font);
        return formatWithKind(category, number, pattern, font, fontMetrics, fillStyle, width, 0, false, keepZeroWidth, 0);
    }



    /**
     * Synchronized on the class together with formatText, so these two methods never drive the
     * shared formatters from two threads at once; isPrint reaches each formatter's linked
     * parameter.
     */
    public static synchronized FormatResult formatWithKind(int category, double number, String pattern, CompositeFont font, CompositeFontMetrics fontMetrics, FillStyle fillStyle, int width,
                                int precision, boolean isPrint, boolean keepZeroWidth, int fontOffset) {
        if(result == null) {
            result = new FormatResult();
        }

        // Cleared first, so only category 9 returns a result flagged general.
        result.setGeneral(false);

        switch (category) {
            case 0:
                if(generalFormatter == null) {
                    generalFormatter = new GeneralFormatter(font);
                }
                generalFormatter.initNumber(number, pattern, font, fontMetrics, fillStyle, width, precision, isPrint, fontOffset);
                result = generalFormatter.getResult();
                return result;
            case 1:
            // Categories 1 and 6 share the fraction formatter.
            case 6:
                if(fractionFormatter == null) {
                    fractionFormatter = new FractionFormatter();
                }
                fractionFormatter.initNumber(number, pattern, font, fontMetrics, fillStyle, width, precision, isPrint, fontOffset);
                result = fractionFormatter.getResult();
                return result;
            case 2:
                if(scientificFormatter == null) {
                    scientificFormatter = new ScientificFormatter();
                }
                scientificFormatter.initNumber(number, pattern, font, fontMetrics, fillStyle, width, precision, isPrint, fontOffset);
                result = scientificFormatter.getResult();
                return result;
            case 3:
                if(textFormatter == null) {
                    textFormatter = new TextFormatter();
                }
                textFormatter.initNumber(number, pattern, font, fontMetrics, fillStyle, width, precision, isPrint, fontOffset);
                result = textFormatter.getResult();
                return result;
            case 4:
                // For category 4, a nonnegative number goes to the fixed formatter and a negative
                // one to the date formatter.
                if (number >= 0) {
                    if(fixedFormatter == null) {
                        fixedFormatter = new FixedFormatter();
                    }
                    // keepZeroWidth reaches only the fixed, date and time formatters, as their
                    // system-locale switch.
                    fixedFormatter.setUseSystemLocale(keepZeroWidth);
                    fixedFormatter.initNumber(number, pattern, font, fontMetrics, fillStyle, width, precision, isPrint, fontOffset);
                    result = fixedFormatter.getResult();
                    return result;
                }
                else {
                    if(dateFormatter == null) {
                        dateFormatter = new DateFormatter();
                    }
                    dateFormatter.setUseSystemLocale(keepZeroWidth);
                    dateFormatter.initNumber(number, pattern, font, fontMetrics, fillStyle, width, precision, isPrint, fontOffset);
                    result = dateFormatter.getResult();
                    return result;
                }
            case 5:
                // This one exact pattern is sent to the fixed formatter instead of the time
                // formatter.
                if(pattern.equals("[$-F400]h:mm:ss AM/PM")) {
                    if(fixedFormatter == null) {
                        fixedFormatter = new FixedFormatter();
                    }
                    fixedFormatter.setUseSystemLocale(keepZeroWidth);
                    fixedFormatter.initNumber(number, pattern, font, fontMetrics, fillStyle, width, precision, isPrint, fontOffset);
                    result = fixedFormatter.getResult();
                    return result;
                }
                else {
                    if(timeFormatter == null) {
                        timeFormatter = new TimeFormatter();
                    }
                    timeFormatter.setUseSystemLocale(keepZeroWidth);
                    timeFormatter.initNumber(number, pattern, font, fontMetrics, fillStyle, width, precision, isPrint, fontOffset);
                    result = timeFormatter.getResult();
                    return result;
                }
            case 7:
                if(elapsedFormatter == null) {
                    elapsedFormatter = new ElapsedTimeFormatter();
                }
                elapsedFormatter.initNumber(number, pattern, font, fontMetrics, fillStyle, width, precision, isPrint, fontOffset);
                result = elapsedFormatter.getResult();
                return result;
            case 8:
                if(weekdayFormatter == null) {
                    weekdayFormatter = new WeekdayFormatter();
                }
                weekdayFormatter.initNumber(number, pattern, font, fontMetrics, fillStyle, width, precision, isPrint, fontOffset);
                result = weekdayFormatter.getResult();
                return result;
            case 9:
                if(generalFormatter == null) {
                    generalFormatter = new GeneralFormatter(font);
                }
                generalFormatter.initNumber(number, pattern, font, fontMetrics, fillStyle, width, precision, isPrint, fontOffset);
                result = generalFormatter.getResult();
                // Formats the same way as category 0, but the returned result is flagged general.
                result.setGeneral(true);
                return result;
            case 10:
                if(percentFormatter == null) {
                    percentFormatter = new PercentFormatter();
                }
                percentFormatter.initNumber(number, pattern, font, fontMetrics, fillStyle, width, precision, isPrint, fontOffset);
                result = percentFormatter.getResult();
                return result;
            case 11:
                if(fixedFormatter == null) {
                    fixedFormatter = new FixedFormatter();
                }
                fixedFormatter.setUseSystemLocale(keepZeroWidth);
                fixedFormatter.initNumber(number, pattern, font, fontMetrics, fillStyle, width, precision, isPrint, fontOffset);
                result = fixedFormatter.getResult();
                return result;
            // Any category not listed formats as General.
            default:
                if(generalFormatter == null) {
                    generalFormatter = new GeneralFormatter(font);
                }
                generalFormatter.initNumber(number, pattern, font, fontMetrics, fillStyle, width, precision, isPrint, fontOffset);
                result = generalFormatter.getResult();
                return result;
        }
    }

    /**
     * Formats text through the shared fixed formatter. width, precision, error and attributes
     * arrive in initText as col, row, mergeCells and sheetIndex, so width 100 with attributes 0
     * gives a formatter width of 93 and a remaining room of 99.
     */
    public static synchronized FormatResult formatText(String text, String pattern, CompositeFont font, CompositeFontMetrics fontMetrics, FillStyle fillStyle, int width, int precision, boolean error, int attributes) {
        if(fixedFormatter == null) {
            fixedFormatter = new FixedFormatter();
        }

        fixedFormatter.initText(text, pattern, font, fontMetrics, fillStyle, width, precision, error, attributes);
        return fixedFormatter.getResult();
    }

    public static String formatLong(long number, int type, String pattern, boolean formatBasedData) {
        // For these types the long prints exactly as its decimal digits; every other type widens
        // it to double and takes the formatDouble path.
        switch(type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 7:
            case 8:
            case 9:
            case 10:
                return Long.toString(number);
        }
        return formatDouble(number, type, pattern, formatBasedData);
    }

    public static String formatDouble(double number, int type, String pattern, boolean flag) {
        // Not synchronized: the string is left in the static formatted field and read straight
        // back.
        applyFormat(number, type, pattern, flag);
        return formatted;
    }

    private static void applyFormat(double number, int type, String pattern, boolean flag) {
        switch(type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 7:
            case 8:
            case 9:
            case 10:
                formatGeneral(number);
                break;
            case 4:
            case 5:
                // Dates and times use only the first section of a multi-section pattern; when
                // splitting yields nothing, the whole pattern is parsed.
                String[] patterns = CellTextUtil.splitSections(pattern);
                if(patterns != null && patterns.length > 0) {
                    formatDateTime(number, flag, CellTextUtil.parse(patterns[0]));
                } else {
                    formatDateTime(number, flag, CellTextUtil.parse(pattern));
                }
                break;
            case 6:
                formatPercentSign(number, pattern);
                break;
            case 11:
                // Type 11 chooses by content: date or time first, then percent, and otherwise
                // General; a pattern that does not parse also falls to General.
                CellTextUtil parser = CellTextUtil.parse(pattern);
                if(parser == null) {
                    formatGeneral(number);
                } else if(parser.hasTime() || parser.hasDate()) {
                    formatDateTime(number, flag, parser);
                } else if(parser.hasPercent()) {
                    formatPercentSign(number, pattern);
                } else {
                    formatGeneral(number);
                }
                break;
            default:
                formatGeneral(number);
                break;
        }
    }

    private static void formatGeneral(double number) {
        // getDigitInfo packs two values: the low 16 bits are read as a signed scale, and the bits
        // above as an exponent.
        int type = DoubleUtil.getDigitInfo(number);
        short scale = (short)type;
        int exponent = type >> 16;
        // && binds tighter than ||, so mode 2 is used when scale > 20, or when scale < -5 and
        // exponent - scale > 20.
        if(scale > 20 || scale < -5 && exponent - scale > 20) {
            buffer.setLength(0);
            // The sign is written here, ahead of the digits that appendFormatted adds.
            if(number < 0) {
                buffer.append('-');
            }
            DoubleUtil.appendFormatted(buffer, number, 2, type, exponent - 1, -1, 0, false);
            formatted = buffer.toString();
        } else {
            int scaleParam;
            // Examples: scale -3 with exponent 5 gives 7, capped at 19; scale 2 with exponent 3
            // gives 0; scale 2 with exponent 6 gives 3.
            if(scale < 0) {
                scaleParam = exponent - scale - 1;
                if(scaleParam > 19) {
                    scaleParam = 19;
                }
            } else if(scale + 1 >= exponent) {
                scaleParam = 0;
            } else {
                scaleParam = exponent - scale - 1;
            }

            buffer.setLength(0);
            if(number < 0) {
                buffer.append('-');
            }
            DoubleUtil.appendFormatted(buffer, number, 0, type, scaleParam, -1, 0, false);
            formatted = buffer.toString();
        }

    }

    private static void formatDateTime(double number, boolean flag, CellTextUtil parser) {
        // Negative numbers and numbers above MAX_SERIAL_DATE print as General instead of as a
        // date.
        if(number < 0 || number > MAX_SERIAL_DATE) {
            formatGeneral(number);
            return;
        }

        // The fraction test uses the value rounded to 15 digits, while the whole part is cut from
        // the unrounded number.
        double tempValue = DoubleUtil.roundTo(number, 15);
        long intValue = (long)number;
        boolean flag1 = tempValue - intValue > ZERO_VALUE;

        String dateFormat = "";
        if (parser != null) {
            // A pattern with both date and time, or a date-only pattern on a number with a
            // fraction, gets the full date and time. A whole number under a date-only pattern gets
            // the date alone. A time-only pattern gets the date as well once the number reaches 1.
            if(parser.hasDate()) {
                if(parser.hasTime()) {
                    // The '-' in the layout is swapped for the separator ArgSeparator supplies
                    // before the fixed formatter sees it.
                    dateFormat = "yyyy-M-d H:mm:ss".replace('-', ArgSeparator.getDateSeparator());
                } else if(flag1) {
                    dateFormat = "yyyy-M-d H:mm:ss".replace('-', ArgSeparator.getDateSeparator());
                } else {
                    dateFormat = "yyyy-M-d".replace('-', ArgSeparator.getDateSeparator());
                }
            } else if(parser.hasTime()) {
                if(number >= 1) {
                    dateFormat = "yyyy-M-d H:mm:ss".replace('-', ArgSeparator.getDateSeparator());
                } else {
                    dateFormat = "H:mm:ss";
                }
            } else {
                formatGeneral(number);
            }
            if(fixedFormatter == null) {
                fixedFormatter = new FixedFormatter();
            }
            // flag becomes the fixed formatter's system-locale switch for this date or time
            // output.
            fixedFormatter.setUseSystemLocale(flag);
            formatted = fixedFormatter.format(number, dateFormat);
        } else {
            formatGeneral(number);
        }

    }

    private static void formatPercentSign(double number, String pattern) {
        formatGeneral(number);
        // Without a '%' (character code 37) the General text from the first call stands. With one,
        // the number is multiplied by 100 in decimal, taking its Double.toString digits, so 0.07
        // becomes exactly 7, which is then formatted as General and followed by '%'.
        if(pattern != null && pattern.indexOf(37) != -1) {
            BigDecimal temp1 = new BigDecimal(Double.toString(number));
            BigDecimal temp2 = new BigDecimal(100);
            double value = temp1.multiply(temp2).doubleValue();
            formatGeneral(value);
            formatted = formatted + "%";
        }
    }

    public static Object formatCustom(double number, int type) {
        // NaN comes back as the boxed Double itself rather than a String.
        if (Double.isNaN(number)) return number;
        String ret = new String();
        FixedFormatter fixedFormatter = new FixedFormatter();
        PercentFormatter percentFormatter = new PercentFormatter();
        String plain = DoubleUtil.toPlainString(number);
        DoubleUtil.roundTo(number, 0);
        int point = plain.indexOf(".");
        String fraction = new String();
        // decimal holds the integer digits of the plain string, sign included; fraction later
        // takes the point and everything after it.
        String decimal = point == -1 ? plain : plain.substring(0, point);
        switch (type) {
            case 0:
                // Type 0 abbreviates numbers of magnitude 10000 or more; smaller ones come back as
                // the plain string.
                if (number >= 10000 || number <= -10000) {
                    ret = percentFormatter.formatAbbrev(number);
                } else return plain;
                break;
            case 1:
                // For type 1 with magnitude 1000 or more, 1234.56 is split: 1234 goes through the
                // first preset pattern, and ".56" is appended as it stood.
                if (number >= 1000 || number <= -1000) {
                    if (point > -1)
                        fraction = plain.substring(point);//小数部分
                    double integer = DoubleUtil.parse(decimal);//整数部分
                    if (Double.isNaN(integer)) break;
                    String formatterStr = fixedFormatter.format(integer, FormatConstants.patterns[0]);
                    ret = fraction.isEmpty() ? formatterStr.trim() : formatterStr.trim().concat(fraction);
                } else return plain;
                break;
            case 2:
                // Type 2 formats through the second preset pattern with width and precision -1,
                // and for a negative number puts '-' in front of the percent formatter's output.
                percentFormatter.initNumber(number, FormatConstants.patterns[1],
                        NumberFormatter.getDefaultFont(), FontCache.getCompositeMetrics(NumberFormatter.getDefaultFont()), FillStyle.DEFAULT, -1, -1, false, 0);
                ret = new String("-");
                ret = (number < 0) ? ret.concat(percentFormatter.out.toString()) : percentFormatter.out.toString();
                break;
            case 3:
                // Type 3 builds a pattern that groups digits by fours. For 1234567 (7 digits, t1
                // 1, t2 3) the pattern is "#### ###0_ ". For 12345678 (t1 2, t2 0) the first pass
                // is skipped, and the pattern is the same. The leading minus sign is not counted
                // as a digit.
                if (number >= 10000 || number <= -10000)
                    //大于一万或者小于负一万
                {
                    if (point > -1) {
                        fraction = plain.substring(point);//小数部分
                    }
                    String pattern = new String();
                    int t1, t2;
                    double integer = DoubleUtil.parse(decimal);//整数部分
                    String tmp = DoubleUtil.toPlainString(integer);
                    int length = (integer < 0) ? tmp.length() - 1 : tmp.length();
                    t1 = length / 4;//分隔符数量
                    t2 = length % 4;//开头位数
                    for (int i = 0; i < t1; i++) {
                        if (i == 0 && t2 == 0) continue;
                        pattern = pattern.concat("#### ");
                    }
                    fixedFormatter.initNumber(integer, pattern.concat("###0_ "),
                            NumberFormatter.getDefaultFont(), FontCache.getCompositeMetrics(NumberFormatter.getDefaultFont()), FillStyle.DEFAULT, -1, -1, false, 0);
                    ret = fixedFormatter.getResult().getText().trim().concat(fraction);

                } else return plain;
                break;
        }
        // A type outside 0 to 3 returns an empty string.
        return ret;
    }

    static FormatLocaleBundle getLocaleBundle(int language, String s) {
        String localTag="";
        // Language 0, 1 and 2 pick the Chinese, English and Japanese tag; any other value uses the
        // English tag and locale.
        switch (language) {
            case 0:
                localTag = chineseTag + s;
                break;
            case 1:
                localTag = englishTag + s;
                break;
            case 2:
                localTag = japaneseTag + s;
                break;
            default:
                localTag = englishTag + s;
                break;
        }

        // The first call only creates the map, since there is nothing yet to look up.
        if(localeBundles==null){
            localeBundles=new HashMap(3);
        }else{
            if(localeBundles.containsKey(localTag)){
                return (FormatLocaleBundle) localeBundles.get(localTag);
            }
        }

        FormatLocaleBundle bundle ;
        switch (language) {
            case 0:
                bundle = new FormatLocaleBundle(s, Locale.CHINA);
                break;
            case 1:
                bundle = new FormatLocaleBundle(s, Locale.ENGLISH);
                break;
            case 2:
                bundle = new FormatLocaleBundle(s, Locale.JAPAN);
                break;
            default:
                bundle = new FormatLocaleBundle(s, Locale.ENGLISH);
                break;
        }
        localeBundles.put(localTag, bundle);
        return bundle;
    }
    public static String formatPercent(double value,int fontOffset){
        // The shared percent formatter is created on first use; this call is not synchronized with
        // formatWithKind.
        if(percentFormatter==null){
            percentFormatter=new PercentFormatter();
        }
        return percentFormatter.format(value,fontOffset);
    }


    public static String formatLocalized(AppContext2 doc, double value, String formatPattern) {
        // Whether dates use the 1904 system is read from the document's options for its date
        // system.
        boolean is1904 = doc.getOptions().isDate1904(doc.getDocument().getDateSystem());
        FormatParser parser = new FormatParser();
        boolean isValidFormat = validateFormat(parser, formatPattern, is1904);

        if (!isValidFormat) {
            return null;
        }
        // Parses with a room of 1000; any error or warning makes the method return null rather
        // than partial text.
        parser.parse(formatPattern, value, getDefaultFont(), SheetUtils.getSharedFormatState(), 1000, is1904, 0, false, 0);
        if (!parser.hasError() && !parser.hasWarning()) {
            StringBuffer buffer = parser.getBuffer();
            int tag = 0;
            // remove each '*' marker together with the character after it
            for (int i = 0; i < buffer.length() - 1; ) {
                if (buffer.charAt(i) == '*') {
                    buffer.deleteCharAt(i);
                    buffer.deleteCharAt(i);
                    // After each removal the scan restarts from the start of the buffer, and the
                    // loop stops before the last character, so a trailing '*' is kept.
                    i = tag;
                } else {
                    i++;
                }
            }
            String result = buffer.toString();
            // A result of exactly "-0" is shown as "0".
            if ("-0".equals(result)) {
                result = "0";
            }
            if (parser.isCompactSpace()) {
                // In compact-space mode each pair of spaces becomes one, in a single pass, so four
                // spaces become two.
                result = result.replaceAll("  ", " ");
            }
            return result;
        }
        return null;
    }
    public static String formatZeroPlaceholder(AppContext2 doc,String value, String formatPattern) {
        boolean is1904 = doc.getOptions().isDate1904(doc.getDocument().getDateSystem());
        FormatParser parser = new FormatParser();
        boolean isValidFormat = validateFormat(parser, formatPattern, is1904);

        if (!isValidFormat) {
            return null;
        }
        // The pattern is laid out with 0 only to check that it formats without error or warning.
        parser.parse(formatPattern, 0, getDefaultFont(), SheetUtils.getSharedFormatState(), 1000, is1904, 0, false, 0);
        if (!parser.hasError() && !parser.hasWarning()) {
            // Without an '@' in the pattern, the value comes back untouched.
            if (formatPattern.indexOf('@')==-1) {
                return value;
            }
            StringBuffer buffer = parser.getBuffer();
            int tag = 0;
            // remove each '*' marker together with the character after it
            for (int i = 0; i < buffer.length() - 1; ) {
                if (buffer.charAt(i) == '*') {
                    buffer.deleteCharAt(i);
                    buffer.deleteCharAt(i);
                    i = tag;
                } else {
                    i++;
                }
            }

            String result=new String(buffer);
            // Every '0' in the laid-out text is replaced by the value; quoteReplacement keeps any
            // '$' or '\' in the value literal.
            result=result.replaceAll("0", Matcher.quoteReplacement(value));
            return result;
        }
        return null;
    }

    private static boolean validateFormat(FormatParser parser, String formatPattern, boolean use1904) {
        int len = formatPattern.length();
        int sectionCount = 0, start = 0, i = 0;
        if (formatPattern == null || formatPattern.length() == 0) {
            formatPattern = GENERAL_PATTERN;
        }
        // Each section before a ';' is parsed with room 0, and any error rejects the whole
        // pattern. Three ';' (four sections) pass, a fourth ';' fails at the check after the loop,
        // and a fifth fails before it is parsed.
        for (i = 0; i < len; i++) {
            if (formatPattern.charAt(i) == ';')   //增加格式分隔符，如正数;负数;零;文本的形式
            {
                if (sectionCount > 3) {
                    return false;
                }
                parser.parse(formatPattern.substring(start, i), 0, getDefaultFont(), SheetUtils.getSharedFormatState(), 0, use1904, 0, false, 0);
                if (parser.hasError()) {
                    return false;
                }
                start = i + 1;
                sectionCount++;
            }
        }
        if (sectionCount > 3) {
            return false;
        }
        String formatStr = formatPattern.substring(start);
        // An empty last section, as in "0;", is not parsed; an empty earlier section still is.
        if (formatStr != null && formatStr.length() > 0) {
            parser.parse(formatStr, 0, getDefaultFont(), SheetUtils.getSharedFormatState(), 0, use1904, 0, false, 0);
            if (parser.hasError()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 根据格式id返回格式字串
     */
    public static String getBuiltinFormat(int formatId) {
        // Only ids 0, 2, 3, 4 and 5 have a pattern; id 1 and every other id give General.
        String result = GENERAL_PATTERN;
        switch (formatId) {
            case 0:
                result = "0%";
                break;
            case 2:
                // The placeholder character is replaced by the local currency symbol;
                // quoteReplacement keeps a '$' symbol literal.
                result = "_ \uFFE5* #,##0.00_ ;_ \uFFE5* -#,##0.00_ ;_ \uFFE5* \"-\"??_ ;_ @_ ".replaceAll("\uFFE5",Matcher.quoteReplacement(ENativeMethods.getLocalCurrency()));
                break;
            case 3:
                result = "_ \uFFE5* #,##0_ ;_ \uFFE5* -#,##0_ ;_ \uFFE5* \"-\"_ ;_ @_ ".replaceAll("\uFFE5",Matcher.quoteReplacement(ENativeMethods.getLocalCurrency()));
                break;
            case 4:
                result = "_ * #,##0.00_ ;_ * -#,##0.00_ ;_ * \"-\"??_ ;_ @_ ";
                break;
            case 5:
                result = "_ * #,##0_ ;_ * -#,##0_ ;_ * \"-\"_ ;_ @_ ";
                break;
            default:
                result = GENERAL_PATTERN;
                break;
        }
        return result;
    }

    static public void reset(){
        // After reset, each formatter, the result and the bundle map are built again on next use,
        // and the default font group is rebuilt from the configuration.
        defaultFont = null;
        result = null;
        generalFormatter = null;
        fractionFormatter = null;
        scientificFormatter = null;
        textFormatter = null;
        dateFormatter = null;
        timeFormatter = null;
        elapsedFormatter = null;
        weekdayFormatter = null;
        percentFormatter = null;
        fixedFormatter = null;
        formatted = null;
        fillStyle = null;
        localeBundles = null;
        buffer.setLength(0) ;
    }


    /**
     * Prefixes that getLocaleBundle puts in front of the bundle name to form its cache key.
     */
    static String chineseTag = "CHINESE";
    static String englishTag = "ENGLISH";
    static String japaneseTag = "JAPANESE";

}
