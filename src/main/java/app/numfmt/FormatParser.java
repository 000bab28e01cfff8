package app.numfmt;

import app.text.run.FillStyle;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Reads a number format code and lays a value out under it. A code has up to four sections split
 * by ';' (positive, negative, zero, text); {@link #parse} picks the section the value falls into,
 * by sign or by the [&lt;100] style conditions the sections carry, and writes the text into the
 * buffer. Fill marks stay in the buffer as '*' and the fill character, so that the caller can
 * spread or drop them. A code that cannot be read sets the error flag; a value the code cannot
 * show (a date out of range, a text wider than the given width) sets the warning flag.
 */
public class FormatParser {

    /** The largest serial number that still shows as a date (9999-12-31 23:59:59). */
    private static final double MAX_SERIAL_DATE = 2958465.999999;

    private static final String[] COLORS = {"black", "blue", "cyan", "green", "magenta", "red", "white", "yellow"};

    private static final Color[] COLOR_VALUES = {Color.BLACK, Color.BLUE, Color.CYAN, Color.GREEN, Color.MAGENTA,
        Color.RED, Color.WHITE, Color.YELLOW};

    /** General as Chinese format codes write it. */
    private static final String CHINESE_GENERAL = "G/\u901a\u7528\u683c\u5f0f";

    private static final String[] CHINESE_DAYS = {"\u65e5", "\u4e00", "\u4e8c", "\u4e09", "\u56db", "\u4e94", "\u516d"};

    private final StringBuffer buffer = new StringBuffer();
    private boolean error;
    private boolean warning;
    private boolean compactSpace;
    private boolean useSystemLocale;
    private Color color;
    private final Calendar calendar = new GregorianCalendar();

    public FormatParser() {
    }

    /** Whether month and day names and AM/PM marks come from the system locale, not in English. */
    public void setUseSystemLocale(boolean useSystemLocale) {
        this.useSystemLocale = useSystemLocale;
    }

    /**
     * Lays the value out under the code. width is the room in pixels (0 for none: then the text is
     * not measured), fontOffset the part of it the cell keeps for itself; precision, when above
     * 0, caps the significant digits of a General part. fill and linked (the cell's fill style and
     * whether it is laid out for print) come with the value from the formatters; the text does not
     * depend on them, since fill marks stay in the buffer for the caller.
     */
    public void parse(String pattern, double value, CompositeFont font, FillStyle fill, int width, boolean date1904,
            int precision, boolean linked, int fontOffset) {
        buffer.setLength(0);
        error = false;
        warning = false;
        compactSpace = false;
        color = null;
        if (pattern == null || pattern.length() == 0) {
            pattern = "General";
        }
        if (!isValidAt(pattern, pattern.length())) {
            error = true;
            return;
        }
        String[] sections = CellTextUtil.splitSections(pattern);
        if (sections.length == 0 || sections.length > 4) {
            error = true;
            return;
        }
        int index = pickSection(sections, value);
        if (error) {
            return;
        }
        if (index < 0) {
            // no section takes the value
            warning = true;
            return;
        }
        String section = sections[index];
        // the minus sign is shown only when the section is not a negative section of its own
        boolean withSign = value < 0 && (index == 0 && !hasCondition(section) || hasCondition(section));
        double shown = index > 0 && !hasCondition(section) ? Math.abs(value) : value;
        ArrayList tokens = tokenize(section);
        if (error) {
            return;
        }
        if (isDateSection(tokens)) {
            layDate(tokens, shown, date1904);
        } else {
            layNumber(tokens, shown, withSign, precision);
        }
        if (error || warning) {
            return;
        }
        if (width > 0 && font != null) {
            String text = buffer.toString();
            if (FontCache.getCompositeFontMetrics(font).stringWidth(text) > width - fontOffset) {
                warning = true;
            }
        }
    }

    public boolean hasError() {
        return error;
    }

    public boolean hasWarning() {
        return warning;
    }

    /** The text of the last value laid out. */
    public StringBuffer getBuffer() {
        return buffer;
    }

    /** The colour the section of the last value names ([Red] and the like), or null. */
    public Color getColor() {
        return color;
    }

    /**
     * Lays a text out under the code: under its fourth section, or under the only section when
     * that one holds '@'; '@' stands for the text. Other codes show the text as it is.
     */
    public void parseText(String pattern, String text) {
        buffer.setLength(0);
        error = false;
        warning = false;
        compactSpace = false;
        color = null;
        if (text == null) {
            text = "";
        }
        if (pattern == null || !isValidAt(pattern, pattern.length())) {
            buffer.append(text);
            error = pattern != null;
            return;
        }
        String[] sections = CellTextUtil.splitSections(pattern);
        String section = null;
        if (sections.length == 4) {
            section = sections[3];
        } else if (sections.length == 1 && sections[0].indexOf('@') >= 0) {
            section = sections[0];
        }
        if (section == null) {
            buffer.append(text);
            return;
        }
        ArrayList tokens = tokenize(section);
        if (error) {
            buffer.setLength(0);
            buffer.append(text);
            return;
        }
        for (int i = 0; i < tokens.size(); i++) {
            Token t = (Token) tokens.get(i);
            if (t.type == TEXT) {
                buffer.append(text);
            } else {
                buffer.append(t.text);
            }
        }
    }

    /** Whether the code pads with spaces ('_'), so that two spaces in a row stand for one gap. */
    public boolean isCompactSpace() {
        return compactSpace;
    }

    /**
     * Whether the characters of the code before index are all ones a code may hold and the
     * position is outside quoted text, brackets and escapes: at the end of the code this tells
     * whether the whole code reads, inside it whether a ';' there separates sections.
     */
    public static boolean isValidAt(String text, int index) {
        if (text == null) {
            return false;
        }
        int end = Math.min(index, text.length());
        int i = 0;
        while (i < end) {
            char c = text.charAt(i);
            if (c == '"') {
                int close = text.indexOf('"', i + 1);
                if (close < 0 || close >= end) {
                    return false;
                }
                i = close + 1;
            } else if (c == '[') {
                int close = text.indexOf(']', i + 1);
                if (close < 0 || close >= end) {
                    return false;
                }
                i = close + 1;
            } else if (c == '\\' || c == '_' || c == '*') {
                if (i + 1 >= end) {
                    return false;
                }
                i += 2;
            } else if (c == ']') {
                return false;
            } else if (Character.isLetter(c) && c < 0x80 && "GgEeYyMmDdHhSsAaPpBbNnLlRr/".indexOf(c) < 0) {
                return false;
            } else {
                i++;
            }
        }
        return true;
    }

    /** Whether the position is outside quoted text, brackets and escapes, where a keyword counts. */
    public static boolean isKeywordAt(String code, int index) {
        if (code == null || index < 0 || index > code.length()) {
            return false;
        }
        boolean quoted = false;
        boolean bracket = false;
        for (int i = 0; i < index; i++) {
            char c = code.charAt(i);
            if (quoted) {
                quoted = c != '"';
            } else if (bracket) {
                bracket = c != ']';
            } else if (c == '"') {
                quoted = true;
            } else if (c == '[') {
                bracket = true;
            } else if (c == '\\' || c == '_' || c == '*') {
                if (i + 1 == index) {
                    return false;
                }
                i++;
            }
        }
        return !quoted && !bracket;
    }

    // ---- sections ----

    private int pickSection(String[] sections, double value) {
        int count = Math.min(sections.length, 3);
        boolean conditions = false;
        for (int i = 0; i < count; i++) {
            if (hasCondition(sections[i])) {
                conditions = true;
            }
        }
        if (conditions) {
            for (int i = 0; i < count; i++) {
                String s = sections[i];
                if (!hasCondition(s) || holds(s, value)) {
                    return i;
                }
            }
            return -1;
        }
        if (count == 1 || value > 0) {
            return 0;
        }
        if (value < 0) {
            return 1;
        }
        return count == 2 ? 0 : 2;
    }

    private static boolean hasCondition(String section) {
        int open = section.indexOf('[');
        while (open >= 0) {
            if (open + 1 < section.length() && "<>=".indexOf(section.charAt(open + 1)) >= 0) {
                return true;
            }
            open = section.indexOf('[', open + 1);
        }
        return false;
    }

    private boolean holds(String section, double value) {
        int open = section.indexOf('[');
        while (open >= 0 && !(open + 1 < section.length() && "<>=".indexOf(section.charAt(open + 1)) >= 0)) {
            open = section.indexOf('[', open + 1);
        }
        int close = section.indexOf(']', open);
        String cond = section.substring(open + 1, close);
        int n = 1;
        if (cond.startsWith("<=") || cond.startsWith(">=") || cond.startsWith("<>")) {
            n = 2;
        }
        double limit;
        try {
            limit = Double.parseDouble(cond.substring(n).trim());
        } catch (NumberFormatException e) {
            error = true;
            return false;
        }
        String op = cond.substring(0, n);
        if (op.equals("<")) {
            return value < limit;
        } else if (op.equals(">")) {
            return value > limit;
        } else if (op.equals("=")) {
            return value == limit;
        } else if (op.equals("<=")) {
            return value <= limit;
        } else if (op.equals(">=")) {
            return value >= limit;
        }
        return value != limit;
    }

    // ---- tokens ----

    private static final int LITERAL = 0, DIGIT = 1, POINT = 2, COMMA = 3, PERCENT = 4, EXPONENT = 5, GENERAL = 6,
        TEXT = 7, FILL = 8, SLASH = 9, DATE = 10, AMPM = 11, ELAPSED = 12;

    private ArrayList tokenize(String section) {
        ArrayList tokens = new ArrayList();
        int len = section.length();
        int i = 0;
        while (i < len) {
            char c = section.charAt(i);
            char lower = Character.toLowerCase(c);
            if (c == '"') {
                int close = section.indexOf('"', i + 1);
                tokens.add(new Token((short) LITERAL, section.substring(i + 1, close)));
                i = close + 1;
            } else if (c == '\\') {
                tokens.add(new Token((short) LITERAL, String.valueOf(section.charAt(i + 1))));
                i += 2;
            } else if (c == '_') {
                compactSpace = true;
                tokens.add(new Token((short) LITERAL, " "));
                i += 2;
            } else if (c == '*') {
                tokens.add(new Token((short) FILL, "*" + section.charAt(i + 1)));
                i += 2;
            } else if (c == '[') {
                int close = section.indexOf(']', i);
                String inside = section.substring(i + 1, close);
                String low = inside.toLowerCase();
                if (low.matches("h+|m+|s+")) {
                    tokens.add(new Token((short) ELAPSED, low));
                } else if (low.startsWith("$")) {
                    // a currency or locale tag: [$¥-804] shows its text before the '-'
                    int dash = inside.indexOf('-');
                    String symbol = inside.substring(1, dash < 0 ? inside.length() : dash);
                    if (symbol.length() > 0) {
                        tokens.add(new Token((short) LITERAL, symbol));
                    }
                } else if (isColor(low)) {
                    for (int k = 0; k < COLORS.length; k++) {
                        if (COLORS[k].equals(low)) {
                            color = COLOR_VALUES[k];
                        }
                    }
                } else if (!low.startsWith("dbnum") && "<>=".indexOf(low.length() > 0 ? low.charAt(0) : ' ') < 0) {
                    error = true;
                    return tokens;
                }
                i = close + 1;
            } else if (section.regionMatches(true, i, "General", 0, 7)) {
                tokens.add(new Token((short) GENERAL, "General"));
                i += 7;
            } else if (section.startsWith(CHINESE_GENERAL, i)) {
                // the Chinese spelling of General
                tokens.add(new Token((short) GENERAL, "General"));
                i += CHINESE_GENERAL.length();
            } else if (section.regionMatches(true, i, "AM/PM", 0, 5)) {
                tokens.add(new Token((short) AMPM, section.substring(i, i + 5)));
                i += 5;
            } else if (section.regionMatches(true, i, "A/P", 0, 3)) {
                tokens.add(new Token((short) AMPM, section.substring(i, i + 3)));
                i += 3;
            } else if (c == '0' || c == '#' || c == '?') {
                tokens.add(new Token((short) DIGIT, String.valueOf(c)));
                i++;
            } else if (c == '.') {
                tokens.add(new Token((short) POINT, "."));
                i++;
            } else if (c == ',') {
                tokens.add(new Token((short) COMMA, ","));
                i++;
            } else if (c == '%') {
                tokens.add(new Token((short) PERCENT, "%"));
                i++;
            } else if (c == '@') {
                tokens.add(new Token((short) TEXT, "@"));
                i++;
            } else if (c == '/') {
                tokens.add(new Token((short) SLASH, "/"));
                i++;
            } else if ((c == 'E' || c == 'e') && i + 1 < len && (section.charAt(i + 1) == '+' || section.charAt(i + 1) == '-')) {
                tokens.add(new Token((short) EXPONENT, section.substring(i, i + 2)));
                i += 2;
            } else if ((c == 'E' || c == 'e') && i + 1 < len && "0#?".indexOf(section.charAt(i + 1)) >= 0) {
                // "0.00E00": an exponent that shows its sign only when negative
                tokens.add(new Token((short) EXPONENT, section.substring(i, i + 1)));
                i++;
            } else if ("ymdhsa".indexOf(lower) >= 0 || c == 'H' || c == 'e' || c == 'b') {
                int j = i;
                while (j < len && Character.toLowerCase(section.charAt(j)) == lower) {
                    j++;
                }
                tokens.add(new Token((short) DATE, section.substring(i, j)));
                i = j;
            } else if (Character.isLetter(c) && c < 0x80) {
                error = true;
                return tokens;
            } else {
                tokens.add(new Token((short) LITERAL, String.valueOf(c)));
                i++;
            }
        }
        return tokens;
    }

    private static boolean isColor(String low) {
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i].equals(low)) {
                return true;
            }
        }
        return low.startsWith("color");
    }

    private static boolean isDateSection(ArrayList tokens) {
        for (int i = 0; i < tokens.size(); i++) {
            int kind = ((Token) tokens.get(i)).type;
            if (kind == DATE || kind == AMPM || kind == ELAPSED) {
                return true;
            }
        }
        return false;
    }

    // ---- numbers ----

    private void layNumber(ArrayList tokens, double value, boolean withSign, int precision) {
        int digitsBefore = 0, zerosBefore = 0, digitsAfter = 0, zerosAfter = 0, exponentDigits = 0;
        int percents = 0, scaling = 0, slash = -1;
        boolean point = false, exponent = false, grouping = false, anyDigit = false;
        int lastDigit = -1;
        for (int i = 0; i < tokens.size(); i++) {
            Token t = (Token) tokens.get(i);
            switch (t.type) {
                case DIGIT:
                    if (exponent) {
                        exponentDigits++;
                    } else if (point) {
                        digitsAfter++;
                        if (t.text.charAt(0) == '0') {
                            zerosAfter++;
                        }
                    } else if (slash < 0) {
                        digitsBefore++;
                        if (t.text.charAt(0) == '0') {
                            zerosBefore++;
                        }
                    }
                    anyDigit = true;
                    lastDigit = i;
                    break;
                case POINT:
                    point = true;
                    break;
                case PERCENT:
                    percents++;
                    break;
                case EXPONENT:
                    exponent = true;
                    break;
                case SLASH:
                    if (anyDigit && !point && !exponent) {
                        slash = i;
                    }
                    break;
                case COMMA:
                    if (!point && !exponent && anyDigit && i + 1 < tokens.size() && ((Token) tokens.get(i + 1)).type == DIGIT) {
                        grouping = true;
                    }
                    break;
                default:
                    break;
            }
        }
        // commas right after the last digit placeholder divide by a thousand each
        for (int i = lastDigit + 1; lastDigit >= 0 && i < tokens.size() && ((Token) tokens.get(i)).type == COMMA; i++) {
            scaling++;
        }
        BigDecimal number = new BigDecimal(DoubleUtil.toPlainString(Math.abs(value)));
        number = number.movePointRight(2 * percents).movePointLeft(3 * scaling);
        if (withSign && value < 0) {
            buffer.append('-');
        }
        if (!anyDigit) {
            layPlain(tokens, value, precision);
            return;
        }
        if (slash >= 0) {
            layFraction(tokens, number.doubleValue(), slash);
            return;
        }
        if (exponent) {
            StringBuffer sb = new StringBuffer();
            DoubleUtil.appendExponent(sb, number.doubleValue(), Math.max(1, exponentDigits), digitsAfter, zerosAfter,
                    zerosBefore, false);
            String text = sb.toString();
            boolean minusOnly = false;
            for (int i = 0; i < tokens.size(); i++) {
                Token t = (Token) tokens.get(i);
                if (t.type == EXPONENT && (t.text.length() == 1 || t.text.charAt(1) == '-')) {
                    minusOnly = true;
                }
            }
            if (minusOnly) {
                text = text.replace("E+", "E");
            }
            boolean written = false;
            for (int i = 0; i < tokens.size(); i++) {
                Token t = (Token) tokens.get(i);
                if (t.type == DIGIT || t.type == POINT || t.type == EXPONENT || t.type == COMMA) {
                    if (!written) {
                        buffer.append(text);
                        written = true;
                    }
                } else {
                    layOther(t, value, precision);
                }
            }
            return;
        }
        String digits = number.setScale(digitsAfter, RoundingMode.HALF_UP).toPlainString();
        int dot = digits.indexOf('.');
        String whole = dot < 0 ? digits : digits.substring(0, dot);
        String fraction = dot < 0 ? "" : digits.substring(dot + 1);
        if (whole.equals("0")) {
            whole = "";
        }
        while (whole.length() < zerosBefore) {
            whole = "0" + whole;
        }
        // the digits fill the placeholders from the right; what is left goes to the first one
        String[] wholeParts = new String[digitsBefore];
        int from = whole.length();
        for (int k = digitsBefore - 1; k >= 0; k--) {
            if (k == 0) {
                wholeParts[k] = from > 0 ? whole.substring(0, from) : null;
            } else if (from > 0) {
                wholeParts[k] = whole.substring(from - 1, from);
                from--;
            } else {
                wholeParts[k] = null;
            }
        }
        if (grouping) {
            String grouped = group(whole);
            for (int k = 0; k < digitsBefore; k++) {
                wholeParts[k] = k == 0 ? grouped : "";
            }
        }
        int trimmed = fraction.length();
        while (trimmed > zerosAfter && fraction.charAt(trimmed - 1) == '0') {
            trimmed--;
        }
        int wholeIndex = 0, fractionIndex = 0;
        boolean afterPoint = false;
        for (int i = 0; i < tokens.size(); i++) {
            Token t = (Token) tokens.get(i);
            if (t.type == DIGIT) {
                char ph = t.text.charAt(0);
                if (!afterPoint) {
                    String part = wholeParts[wholeIndex++];
                    if (part != null) {
                        buffer.append(part);
                    } else if (ph == '?') {
                        buffer.append(' ');
                    }
                } else {
                    if (fractionIndex < trimmed) {
                        buffer.append(fraction.charAt(fractionIndex));
                    } else if (ph == '?') {
                        buffer.append(' ');
                    }
                    fractionIndex++;
                }
            } else if (t.type == POINT) {
                afterPoint = true;
                buffer.append('.');
            } else if (t.type == COMMA) {
                // grouping and scaling commas are not shown
            } else {
                layOther(t, value, precision);
            }
        }
    }

    private void layOther(Token t, double value, int precision) {
        switch (t.type) {
            case PERCENT:
                buffer.append('%');
                break;
            case GENERAL:
            case TEXT:
                buffer.append(precision > 0 ? DoubleUtil.format(Math.abs(value), precision) : DoubleUtil.format(Math.abs(value)));
                break;
            case SLASH:
                buffer.append('/');
                break;
            case COMMA:
                buffer.append(',');
                break;
            case POINT:
                buffer.append('.');
                break;
            default:
                buffer.append(t.text);
                break;
        }
    }

    /** A section without digit placeholders: General, '@' and literal text. */
    private void layPlain(ArrayList tokens, double value, int precision) {
        for (int i = 0; i < tokens.size(); i++) {
            layOther((Token) tokens.get(i), value, precision);
        }
    }

    private static String group(String whole) {
        StringBuffer sb = new StringBuffer();
        int len = whole.length();
        for (int i = 0; i < len; i++) {
            sb.append(whole.charAt(i));
            int left = len - i - 1;
            if (left > 0 && left % 3 == 0) {
                sb.append(',');
            }
        }
        return sb.toString();
    }

    /** "# ?/?" style: a whole part (when the code has one) and the nearest fraction. */
    private void layFraction(ArrayList tokens, double value, int slash) {
        int numeratorStart = slash;
        while (numeratorStart > 0 && ((Token) tokens.get(numeratorStart - 1)).type == DIGIT) {
            numeratorStart--;
        }
        boolean hasWhole = false;
        for (int i = 0; i < numeratorStart; i++) {
            if (((Token) tokens.get(i)).type == DIGIT) {
                hasWhole = true;
            }
        }
        int denominatorDigits = 0;
        StringBuffer fixed = new StringBuffer();
        int end = slash + 1;
        while (end < tokens.size() && ((Token) tokens.get(end)).type == DIGIT) {
            String ph = ((Token) tokens.get(end)).text;
            fixed.append(ph);
            denominatorDigits++;
            end++;
        }
        long whole = hasWhole ? (long) Math.floor(value) : 0;
        double rest = value - whole;
        long numerator;
        long denominator;
        String fixedText = fixed.toString();
        if (fixedText.length() > 0 && fixedText.matches("[1-9][0-9]*")) {
            denominator = Long.parseLong(fixedText);
            numerator = Math.round(rest * denominator);
        } else {
            long max = (long) Math.pow(10, Math.max(1, denominatorDigits)) - 1;
            long[] best = nearestFraction(rest, max);
            numerator = best[0];
            denominator = best[1];
        }
        if (numerator == denominator && hasWhole) {
            whole++;
            numerator = 0;
        }
        // the whole number stands at its first placeholder; what parts it from the fraction
        // shows only when both are shown
        boolean wholeWritten = false;
        for (int i = 0; i < numeratorStart; i++) {
            Token t = (Token) tokens.get(i);
            if (t.type == DIGIT) {
                if (!wholeWritten) {
                    wholeWritten = true;
                    if (whole != 0 || numerator == 0) {
                        buffer.append(whole);
                    }
                }
            } else if (!wholeWritten || whole != 0 && numerator != 0) {
                layOther(t, value, 0);
            }
        }
        if (numerator != 0 || !hasWhole) {
            buffer.append(numerator).append('/').append(denominator);
        }
        for (int i = end; i < tokens.size(); i++) {
            Token t = (Token) tokens.get(i);
            if (t.type != DIGIT) {
                layOther(t, value, 0);
            }
        }
    }

    /** The fraction nearest to value (0 to 1) with a denominator up to max, as numerator and denominator. */
    private static long[] nearestFraction(double value, long max) {
        long bestN = 0, bestD = 1;
        double bestError = Math.abs(value);
        for (long d = 1; d <= max; d++) {
            long n = Math.round(value * d);
            double err = Math.abs(value - (double) n / d);
            if (err < bestError - 1e-12) {
                bestError = err;
                bestN = n;
                bestD = d;
            }
        }
        return new long[] {bestN, bestD};
    }

    // ---- dates and times ----

    private void layDate(ArrayList tokens, double value, boolean date1904) {
        if (value < 0 || value > MAX_SERIAL_DATE) {
            warning = true;
            return;
        }
        boolean twelveHour = false;
        for (int i = 0; i < tokens.size(); i++) {
            if (((Token) tokens.get(i)).type == AMPM) {
                twelveHour = true;
            }
        }
        // the fraction of seconds shown decides the rounding of the time of day
        int secondDigits = 0;
        for (int i = 0; i < tokens.size(); i++) {
            Token t = (Token) tokens.get(i);
            if (t.type == POINT && i > 0 && ((Token) tokens.get(i - 1)).type == DATE
                    && Character.toLowerCase(((Token) tokens.get(i - 1)).text.charAt(0)) == 's') {
                for (int j = i + 1; j < tokens.size() && ((Token) tokens.get(j)).text.equals("0"); j++) {
                    secondDigits++;
                }
            }
        }
        double scale = Math.pow(10, secondDigits);
        long days = (long) Math.floor(value);
        long units = Math.round((value - days) * 86400.0 * scale);
        if (units >= (long) (86400 * scale)) {
            days++;
            units -= (long) (86400 * scale);
        }
        long seconds = (long) (units / scale);
        long subSeconds = units - (long) (seconds * scale);
        setDate(days, date1904);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (!date1904 && days == 60) {
            // the 1900 system counts a 29 February 1900
            month = 1;
            day = 29;
            weekday = 3;
        } else if (!date1904 && days == 0) {
            year = 1900;
            month = 0;
            day = 0;
            weekday = 6;
        }
        int hour = (int) (seconds / 3600);
        int minute = (int) (seconds / 60 % 60);
        int second = (int) (seconds % 60);
        DateFormatSymbols symbols = useSystemLocale ? DateFormatSymbols.getInstance() : DateFormatSymbols.getInstance(Locale.ENGLISH);
        for (int i = 0; i < tokens.size(); i++) {
            Token t = (Token) tokens.get(i);
            String code = t.text.toLowerCase();
            switch (t.type) {
                case DATE: {
                    char c = code.charAt(0);
                    int n = code.length();
                    if (c == 'y' || c == 'e') {
                        buffer.append(n <= 2 && c == 'y' ? pad(year % 100, 2) : String.valueOf(year));
                    } else if (c == 'm') {
                        if (isMinute(tokens, i)) {
                            buffer.append(n >= 2 ? pad(minute, 2) : String.valueOf(minute));
                        } else if (n == 1 || n == 2) {
                            buffer.append(n == 2 ? pad(month + 1, 2) : String.valueOf(month + 1));
                        } else if (n == 3) {
                            buffer.append(symbols.getShortMonths()[month]);
                        } else if (n == 5) {
                            buffer.append(symbols.getMonths()[month].substring(0, 1));
                        } else {
                            buffer.append(symbols.getMonths()[month]);
                        }
                    } else if (c == 'd') {
                        if (n <= 2) {
                            buffer.append(n == 2 ? pad(day, 2) : String.valueOf(day));
                        } else if (n == 3) {
                            buffer.append(symbols.getShortWeekdays()[weekday + 1]);
                        } else {
                            buffer.append(symbols.getWeekdays()[weekday + 1]);
                        }
                    } else if (c == 'a') {
                        // aaa gives the day of the week in Chinese, aaaa with its word for week
                        buffer.append(n >= 4 ? "\u661f\u671f" + CHINESE_DAYS[weekday] : CHINESE_DAYS[weekday]);
                    } else if (c == 'h') {
                        int h = hour;
                        if (twelveHour && t.text.charAt(0) != 'H') {
                            h = hour % 12 == 0 ? 12 : hour % 12;
                        }
                        buffer.append(n >= 2 ? pad(h, 2) : String.valueOf(h));
                    } else if (c == 's') {
                        buffer.append(n >= 2 ? pad(second, 2) : String.valueOf(second));
                    } else {
                        buffer.append(t.text);
                    }
                    break;
                }
                case AMPM: {
                    boolean pm = hour >= 12;
                    if (t.text.length() == 3) {
                        char a = t.text.charAt(pm ? 2 : 0);
                        buffer.append(a);
                    } else if (useSystemLocale) {
                        buffer.append(symbols.getAmPmStrings()[pm ? 1 : 0]);
                    } else {
                        buffer.append(pm ? "PM" : "AM");
                    }
                    break;
                }
                case ELAPSED: {
                    long total = days * 86400 + seconds;
                    char c = code.charAt(0);
                    long shown = c == 'h' ? total / 3600 : c == 'm' ? total / 60 : total;
                    String text = String.valueOf(shown);
                    while (text.length() < code.length()) {
                        text = "0" + text;
                    }
                    buffer.append(text);
                    break;
                }
                case POINT: {
                    if (secondDigits > 0 && i > 0 && ((Token) tokens.get(i - 1)).type == DATE) {
                        buffer.append('.').append(pad(subSeconds, secondDigits));
                        i += secondDigits;
                    } else {
                        buffer.append('.');
                    }
                    break;
                }
                case DIGIT:
                    buffer.append(t.text.equals("0") ? "0" : "");
                    break;
                case GENERAL:
                case TEXT:
                    buffer.append(DoubleUtil.format(value));
                    break;
                case PERCENT:
                case COMMA:
                case SLASH:
                    buffer.append(t.text);
                    break;
                default:
                    buffer.append(t.text);
                    break;
            }
        }
    }

    /** Whether an 'm' run at index means minutes: right after an hour or right before a second. */
    private static boolean isMinute(ArrayList tokens, int index) {
        for (int i = index - 1; i >= 0; i--) {
            Token t = (Token) tokens.get(i);
            if (t.type == DATE || t.type == ELAPSED) {
                char c = Character.toLowerCase(t.text.charAt(0));
                if (c == 'h') {
                    return true;
                }
                break;
            }
        }
        for (int i = index + 1; i < tokens.size(); i++) {
            Token t = (Token) tokens.get(i);
            if (t.type == DATE || t.type == ELAPSED) {
                return Character.toLowerCase(t.text.charAt(0)) == 's';
            }
        }
        return false;
    }

    private void setDate(long days, boolean date1904) {
        calendar.clear();
        if (date1904) {
            calendar.set(1904, Calendar.JANUARY, 1);
            calendar.add(Calendar.DAY_OF_MONTH, (int) days);
        } else if (days < 60) {
            calendar.set(1899, Calendar.DECEMBER, 31);
            calendar.add(Calendar.DAY_OF_MONTH, (int) days);
        } else {
            calendar.set(1899, Calendar.DECEMBER, 30);
            calendar.add(Calendar.DAY_OF_MONTH, (int) days);
        }
    }

    private static String pad(long value, int width) {
        String text = String.valueOf(value);
        while (text.length() < width) {
            text = "0" + text;
        }
        return text;
    }
}
