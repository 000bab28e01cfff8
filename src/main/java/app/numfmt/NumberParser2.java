package app.numfmt;

/**
 * Reads a number typed as text (a cell entry, a zoom value, a limit of a validation rule): the
 * text, trimmed, must be a plain decimal number, with an optional sign, decimal point and
 * exponent. Text that is not one gives NaN, which the callers test with {@code x != x}.
 */
public final class NumberParser2 {

    private NumberParser2() {
    }

    /** The number the text writes, or NaN where it is null or not a decimal number. */
    public static double parse(String s) {
        if (s == null) {
            return Double.NaN;
        }
        s = s.trim();
        if (!isDecimal(s)) {
            return Double.NaN;
        }
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * Whether s is [+-]digits[.digits][(e|E)[+-]digits] with at least one digit before the
     * exponent; this keeps out what Double.parseDouble also takes ("NaN", "Infinity", "1d",
     * "0x1p3").
     */
    private static boolean isDecimal(String s) {
        int i = 0;
        int n = s.length();
        if (i < n && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
            i++;
        }
        int digits = 0;
        while (i < n && Character.isDigit(s.charAt(i))) {
            i++;
            digits++;
        }
        if (i < n && s.charAt(i) == '.') {
            i++;
            while (i < n && Character.isDigit(s.charAt(i))) {
                i++;
                digits++;
            }
        }
        if (digits == 0) {
            return false;
        }
        if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
            i++;
            if (i < n && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
                i++;
            }
            int expDigits = 0;
            while (i < n && Character.isDigit(s.charAt(i))) {
                i++;
                expDigits++;
            }
            if (expDigits == 0) {
                return false;
            }
        }
        return i == n;
    }
}
