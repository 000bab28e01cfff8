package formula.eval;

import app.props.ErrorValue;

import java.time.LocalDate;

// Tables and tests the function evaluators share: factorials, the criterion matching of the
// conditional functions (COUNTIF, SUMIF and their kin) and the parts of a date serial number.
public final class FunctionRegistry {

    // n! for n from 0 to 170, the largest factorial a double holds
    public static final double[] FACTORIALS = new double[171];

    static {
        FACTORIALS[0] = 1.0D;
        for (int i = 1; i < FACTORIALS.length; ++i) {
            FACTORIALS[i] = FACTORIALS[i - 1] * i;
        }
    }

    private FunctionRegistry() {
    }

    // Whether a token code names a function: the codes 300 to 1023, which parse into a ParenToken
    // with its argument count
    public static boolean isFunction(final int code) {
        return code >= 300 && code <= 1023;
    }

    // Whether text starting with c may be a number: a digit, a decimal point or a sign
    public static boolean startsNumber(final char c) {
        return (c >= '0' && c <= '9') || c == '.' || c == '-' || c == '+';
    }

    /**
     * Whether a cell value meets a criterion under a comparison operator: 0 (none) and 1 "=",
     * 2 ">", 3 ">=", 4 "<", 5 "<=", 6 "<>". A number criterion compares with numbers, a text
     * criterion with text (ignoring case; "=" and "<>" read * and ? as wildcards, ~ escapes them),
     * a logical with logicals and an error with the same error. A null criterion stands for blank
     * cells; any other criterion (a blank criterion cell) counts as the number 0. Values of
     * another kind than the criterion meet only "<>".
     */
    public static boolean matches(final int op, final Object criterion, final Object value) {
        if (criterion == null) {
            final boolean blank = value == null || "".equals(value);
            return op == 6 ? !blank : blank;
        }
        if (criterion instanceof Number || !(criterion instanceof String || criterion instanceof Boolean || criterion instanceof ErrorValue)) {
            final double target = criterion instanceof Number ? ((Number) criterion).doubleValue() : 0.0D;
            if (!(value instanceof Number)) {
                return op == 6;
            }
            return compare(op, Double.compare(((Number) value).doubleValue(), target));
        }
        if (criterion instanceof String) {
            if (!(value instanceof String)) {
                return op == 6;
            }
            final String text = ((String) value).toLowerCase();
            final String pattern = ((String) criterion).toLowerCase();
            if (op <= 1) {
                return wildcardMatch(pattern, 0, text, 0);
            }
            if (op == 6) {
                return !wildcardMatch(pattern, 0, text, 0);
            }
            return compare(op, text.compareTo(pattern));
        }
        if (criterion instanceof Boolean) {
            if (!(value instanceof Boolean)) {
                return op == 6;
            }
            return compare(op, Boolean.compare((Boolean) value, (Boolean) criterion));
        }
        final boolean same = value instanceof ErrorValue
                && ((ErrorValue) value).getCode() == ((ErrorValue) criterion).getCode();
        if (op <= 1) {
            return same;
        }
        return op == 6 && !same;
    }

    // The operator applied to the sign of a comparison of the value with the criterion
    private static boolean compare(final int op, final int order) {
        switch (op) {
            case 2:
                return order > 0;
            case 3:
                return order >= 0;
            case 4:
                return order < 0;
            case 5:
                return order <= 0;
            case 6:
                return order != 0;
            default:
                return order == 0;
        }
    }

    // Matches text from t against the pattern from p: * any run, ? any one character, ~ the next
    // character as it is
    private static boolean wildcardMatch(final String pattern, int p, final String text, int t) {
        while (p < pattern.length()) {
            final char c = pattern.charAt(p);
            if (c == '*') {
                while (p < pattern.length() && pattern.charAt(p) == '*') {
                    ++p;
                }
                if (p == pattern.length()) {
                    return true;
                }
                for (int i = t; i <= text.length(); ++i) {
                    if (wildcardMatch(pattern, p, text, i)) {
                        return true;
                    }
                }
                return false;
            }
            if (t >= text.length()) {
                return false;
            }
            if (c == '?') {
                ++p;
                ++t;
                continue;
            }
            char literal = c;
            if (c == '~' && p + 1 < pattern.length()) {
                literal = pattern.charAt(++p);
            }
            if (text.charAt(t) != literal) {
                return false;
            }
            ++p;
            ++t;
        }
        return t == text.length();
    }

    // The number NUMBERSTRING writes out: rounded to a whole number, halves upward
    public static double normalizeNumber(final double value) {
        return Math.floor(value + 0.5D);
    }

    // The style argument of NUMBERSTRING as the whole number it selects (fractions dropped)
    public static double normalizeStyle(final double value) {
        return Math.floor(value);
    }

    /**
     * Year, month and day of a date serial number of the 1900 date system, where 1 is
     * 1900-01-01 and 60 is the 29 February 1900 that the system counts.
     */
    public static int[] toDateParts(final int serial) {
        if (serial == 60) {
            return new int[] { 1900, 2, 29 };
        }
        final LocalDate date = serial < 60
                ? LocalDate.of(1899, 12, 31).plusDays(serial)
                : LocalDate.of(1899, 12, 30).plusDays(serial);
        return new int[] { date.getYear(), date.getMonthValue(), date.getDayOfMonth() };
    }
}
