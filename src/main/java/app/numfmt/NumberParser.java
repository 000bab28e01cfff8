package app.numfmt;

import java.math.BigDecimal;

/**
 * Lenient parsing of numbers from attribute values and cell text. Each method trims the text and
 * gives its default (0 where none is passed) for null or text that is not a number; the int
 * methods also take a decimal number and drop its fraction.
 */
public final class NumberParser {

    /** What {@link #toFloat(String)} gives for text that is not a number. */
    private static final float NOT_A_NUMBER = Integer.MAX_VALUE;

    private NumberParser() {
    }

    private static String clean(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim();
        if (s.startsWith("+")) {
            s = s.substring(1);
        }
        return s.isEmpty() ? null : s;
    }

    // ---- int ----

    public static int parseInt(String s, int def) {
        s = clean(s);
        if (s == null) {
            return def;
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public static int parseInt(String s) {
        return parseInt(s, 0);
    }

    public static int toInt(String s) {
        return parseInt(s, 0);
    }

    public static int parseInteger(String s) {
        return parseInt(s, 0);
    }

    public static int toIntValue(String s) {
        return parseInt(s, 0);
    }

    public static int parseNumber(String s) {
        return parseInt(s, 0);
    }

    /** A row number as written in a reference, such as "$12" or "12". */
    public static int parseRowNumber(String s) {
        s = clean(s);
        return s == null ? 0 : parseInt(s.startsWith("$") ? s.substring(1) : s, 0);
    }

    /** 1 for "1", "true" or "on" (any case), 0 otherwise. */
    public static int parseFlag(String s) {
        s = clean(s);
        return s != null && (s.equals("1") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("on")) ? 1 : 0;
    }

    // ---- float ----

    public static float parseFloat(String s, float def) {
        s = clean(s);
        if (s == null) {
            return def;
        }
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static float parseFloat(String s) {
        return parseFloat(s, 0f);
    }

    /** The number, or Integer.MAX_VALUE (as a float) when the text is not a number. */
    public static float toFloat(String s) {
        return parseFloat(s, NOT_A_NUMBER);
    }

    public static float parseFloatValue(String s) {
        return parseFloat(s, 0f);
    }

    // ---- double ----

    public static double parseDouble(String s, double def) {
        s = clean(s);
        if (s == null) {
            return def;
        }
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static double parseDouble(String s) {
        return parseDouble(s, 0);
    }

    public static double toDouble(String s) {
        return parseDouble(s, 0);
    }

    public static double toNumber(String s) {
        return parseDouble(s, 0);
    }

    public static double parse(String s) {
        return parseDouble(s, 0);
    }

    /** The number without float rounding: "0.1" gives exactly 0.1; 0 for text that is not a number. */
    public static BigDecimal parseDecimal(String s) {
        s = clean(s);
        try {
            return s == null ? BigDecimal.ZERO : new BigDecimal(s);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * A length such as "12", "12px", "9pt", "1in", "2.5cm" or "10mm" in pixels at 96 per inch;
     * def when the text is not a length.
     */
    public static int parseLength(String s, int def) {
        s = clean(s);
        if (s == null) {
            return def;
        }
        String lower = s.toLowerCase();
        double scale = 1;
        int cut = lower.length();
        if (lower.endsWith("px")) {
            cut -= 2;
        } else if (lower.endsWith("pt")) {
            scale = 96.0 / 72;
            cut -= 2;
        } else if (lower.endsWith("in")) {
            scale = 96;
            cut -= 2;
        } else if (lower.endsWith("cm")) {
            scale = 96 / 2.54;
            cut -= 2;
        } else if (lower.endsWith("mm")) {
            scale = 96 / 25.4;
            cut -= 2;
        }
        double value = parseDouble(lower.substring(0, cut), Double.NaN);
        return Double.isNaN(value) ? def : (int) Math.round(value * scale);
    }

    public static boolean isHexDigit(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'f' || c >= 'A' && c <= 'F';
    }
}
