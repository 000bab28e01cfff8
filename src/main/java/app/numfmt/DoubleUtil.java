package app.numfmt;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Arithmetic on cell numbers as a spreadsheet shows them: to 15 significant digits. Differences
 * that vanish at that precision are 0 (so 0.1 + 0.2 - 0.3 gives 0), rounding works on the value
 * cleaned to 15 digits (so 0.1 * 3 rounded up to one place gives 0.3), and the text of a number
 * has at most 15 significant digits unless more are asked for.
 */
public final class DoubleUtil {

    /** The significant digits a cell number holds. */
    public static final int DIGITS = 15;

    private static final MathContext CELL = new MathContext(DIGITS, RoundingMode.HALF_EVEN);

    private DoubleUtil() {
    }

    /** The value as a decimal cleaned to 15 significant digits; the value must be finite. */
    private static BigDecimal clean(double value) {
        return new BigDecimal(Double.toString(value)).round(CELL);
    }

    // ---- checks ----

    /** Whether the value is a number that a cell can hold: neither NaN nor infinite. */
    public static boolean isValid(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }

    // ---- arithmetic ----

    /**
     * a - b, 0 where the difference lies below the 15th significant digit of the operands:
     * subtractSafe(0.3, 0.1 + 0.2) is 0, not -5.55e-17.
     */
    public static double subtractSafe(double a, double b) {
        double r = a - b;
        if (r == 0.0 || !isValid(r)) {
            return r;
        }
        double scale = Math.max(Math.abs(a), Math.abs(b));
        return Math.abs(r) < scale * 1e-15 ? 0.0 : r;
    }

    /** Below 0 when a is less than b, 0 when they are equal to 15 digits, above 0 otherwise. */
    public static double compare(double a, double b) {
        if (Double.isNaN(a) || Double.isNaN(b)) {
            return Double.compare(a, b);
        }
        return Math.signum(subtractSafe(a, b));
    }

    // ---- rounding ----

    private static double round(double value, int digits, RoundingMode mode) {
        if (!isValid(value)) {
            return value;
        }
        return clean(value).setScale(digits, mode).doubleValue();
    }

    /** Rounds half away from zero to digits places (negative digits round left of the point). */
    public static double roundTo(double value, int digits) {
        return round(value, digits, RoundingMode.HALF_UP);
    }

    /** Rounds half away from zero to a whole number. */
    public static double round(double value) {
        return roundTo(value, 0);
    }

    /** Rounds away from zero to digits places: roundUp(2.1, 0) is 3, roundUp(-2.1, 0) is -3. */
    public static double roundUp(double value, int digits) {
        return round(value, digits, RoundingMode.UP);
    }

    /** Rounds toward zero to digits places. */
    public static double roundDown(double value, int digits) {
        return round(value, digits, RoundingMode.DOWN);
    }

    /** Rounds toward positive infinity to digits places. */
    public static double ceilTo(double value, int digits) {
        return round(value, digits, RoundingMode.CEILING);
    }

    // ---- digits ----

    /**
     * The digits of the value to 15 significant digits, packed: the count of significant digits
     * in the high 16 bits, and in the low 16 bits (signed) the decimal exponent of the first of
     * them. 123.45 gives 5 and 2, 0.00123 gives 3 and -3, 0 gives 1 and 0. A plain text of the
     * value so needs (digits - exponent - 1) places after the point.
     */
    public static int getDigitInfo(double value) {
        if (!isValid(value) || value == 0.0) {
            return 1 << 16;
        }
        BigDecimal d = clean(Math.abs(value)).stripTrailingZeros();
        int significant = d.precision();
        int exponent = significant - d.scale() - 1;
        return (significant << 16) | (exponent & 0xFFFF);
    }

    // ---- text ----

    /** The value in plain notation (no exponent), to 15 significant digits, without trailing zeros. */
    public static String toPlainString(double value) {
        if (!isValid(value)) {
            return Double.toString(value);
        }
        if (value == 0.0) {
            return "0";
        }
        return clean(value).stripTrailingZeros().toPlainString();
    }

    public static void appendDecimal(StringBuffer sb, double value) {
        sb.append(toPlainString(value));
    }

    /**
     * Appends the size of the value (its sign is left to the caller): with exponentDigits above 0
     * in exponent form as appendExponent does, else in plain notation with at most maxFractionDigits
     * places, and no more than the digits that info (getDigitInfo of the value) gives; zeros at the
     * end of the fraction are dropped down to minFractionDigits.
     */
    public static void appendFormatted(StringBuffer sb, double value, int exponentDigits, int info,
            int maxFractionDigits, int minFractionDigits, int minIntegerDigits, boolean lowerCase) {
        if (exponentDigits > 0) {
            appendExponent(sb, value, exponentDigits, maxFractionDigits, Math.max(0, minFractionDigits),
                    minIntegerDigits, lowerCase);
            return;
        }
        int needed = (info >> 16) - (short) info - 1;
        int places = Math.max(0, Math.min(maxFractionDigits, needed));
        appendPlain(sb, Math.abs(value), places, Math.max(0, minFractionDigits), minIntegerDigits);
    }

    /**
     * Appends the value as a number format section shows it: kind 0 plain, 1 a percent (the value
     * times 100, then %), 2 in exponent form; with minFractionDigits to maxFractionDigits places,
     * at least minIntegerDigits digits before the point, and the minus sign when withSign is set.
     */
    public static void appendDouble(StringBuffer sb, double value, int kind, int minFractionDigits,
            int maxFractionDigits, int minIntegerDigits, boolean withSign) {
        if (!isValid(value)) {
            sb.append(Double.toString(value));
            return;
        }
        int max = Math.max(minFractionDigits, maxFractionDigits);
        if (withSign && value < 0.0) {
            sb.append('-');
        }
        double size = Math.abs(value);
        if (kind == 2) {
            appendExponent(sb, size, 2, max, minFractionDigits, minIntegerDigits, false);
        } else if (kind == 1) {
            appendPlain(sb, clean(size).movePointRight(2).doubleValue(), max, minFractionDigits, minIntegerDigits);
            sb.append('%');
        } else {
            appendPlain(sb, size, max, minFractionDigits, minIntegerDigits);
        }
    }

    /** The size of value rounded half up to places, zeros at the end dropped down to minPlaces. */
    private static void appendPlain(StringBuffer sb, double size, int places, int minPlaces, int minIntegerDigits) {
        if (!isValid(size)) {
            sb.append(Double.toString(size));
            return;
        }
        String digits = clean(size).setScale(places, RoundingMode.HALF_UP).toPlainString();
        int point = digits.indexOf('.');
        if (point >= 0) {
            int end = digits.length();
            int keep = point + 1 + minPlaces;
            while (end > keep && digits.charAt(end - 1) == '0') {
                end--;
            }
            if (end == point + 1) {
                end = point;
            }
            digits = digits.substring(0, end);
        }
        int intDigits = point >= 0 ? Math.min(point, digits.length()) : digits.length();
        for (int i = intDigits; i < minIntegerDigits; i++) {
            sb.append('0');
        }
        sb.append(digits);
    }

    /** The value to 15 significant digits; plain notation for exponents -6 to 20, else with E. */
    public static String format(double value) {
        return format(value, DIGITS);
    }

    /** The value to digits significant digits; plain notation for exponents -6 to 20, else with E. */
    public static String format(double value, int digits) {
        if (!isValid(value)) {
            return Double.toString(value);
        }
        if (value == 0.0) {
            return "0";
        }
        BigDecimal d = new BigDecimal(Double.toString(value)).round(new MathContext(digits, RoundingMode.HALF_EVEN))
                .stripTrailingZeros();
        int exponent = d.precision() - d.scale() - 1;
        return exponent >= -6 && exponent <= 20 ? d.toPlainString() : d.toString();
    }

    /**
     * Appends the size of the value (its sign is left to the caller) in exponent form: a mantissa
     * with minIntegerDigits digits (at least one) before the point and minFractionDigits to
     * maxFractionDigits after it, then E (e when lowerCase), the exponent's sign and at least
     * exponentDigits digits. appendExponent(sb, 12345, 2, 3, 0, 0, false) appends 1.235E+04.
     */
    public static void appendExponent(StringBuffer sb, double value, int exponentDigits, int maxFractionDigits,
            int minFractionDigits, int minIntegerDigits, boolean lowerCase) {
        double size = Math.abs(value);
        int intDigits = Math.max(1, minIntegerDigits);
        int fraction = Math.max(0, maxFractionDigits);
        int exponent = 0;
        BigDecimal mantissa = BigDecimal.ZERO;
        if (size != 0.0 && isValid(size)) {
            BigDecimal d = new BigDecimal(Double.toString(size));
            exponent = d.precision() - d.scale() - intDigits;
            mantissa = d.movePointLeft(exponent).setScale(fraction, RoundingMode.HALF_UP);
            // rounding may carry into a further digit before the point: 9.99 to one place is 10.0
            if (mantissa.precision() - mantissa.scale() > intDigits) {
                exponent++;
                mantissa = d.movePointLeft(exponent).setScale(fraction, RoundingMode.HALF_UP);
            }
        } else {
            mantissa = mantissa.setScale(fraction);
        }
        String digits = mantissa.toPlainString();
        // drop the zeros at the end of the fraction down to minFractionDigits
        int point = digits.indexOf('.');
        if (point >= 0) {
            int end = digits.length();
            int keep = point + 1 + Math.max(0, minFractionDigits);
            while (end > keep && digits.charAt(end - 1) == '0') {
                end--;
            }
            if (end == point + 1) {
                end = point;
            }
            digits = digits.substring(0, end);
        }
        sb.append(digits);
        sb.append(lowerCase ? 'e' : 'E');
        sb.append(exponent < 0 ? '-' : '+');
        String exp = Integer.toString(Math.abs(exponent));
        for (int i = exp.length(); i < exponentDigits; i++) {
            sb.append('0');
        }
        sb.append(exp);
    }

    // ---- parsing ----

    /**
     * The number the text gives (spaces around it, a leading + and the locale's decimal separator
     * allowed), or NaN when it gives none.
     */
    public static double parse(String text) {
        if (text == null) {
            return Double.NaN;
        }
        String s = text.trim();
        if (s.startsWith("+")) {
            s = s.substring(1);
        }
        char decimal = ArgSeparator.getDecimalSeparator();
        if (decimal != '.') {
            s = s.replace(decimal, '.');
        }
        if (s.isEmpty() || !Character.isDigit(s.charAt(s.length() - 1)) && s.charAt(s.length() - 1) != '.') {
            // Double.parseDouble would take "1d" or "Infinity"
            return Double.NaN;
        }
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

}
