package app.numfmt;

import java.util.ArrayList;
import java.util.List;

/**
 * Analysis of number format codes. The categories are those of the format dialog: 0 General,
 * 1 number, 2 currency, 3 accounting, 4 date, 5 time, 6 percent, 7 fraction, 8 scientific,
 * 9 text, 10 special and 11 custom; a code is sorted into one of 0 to 10.
 * <p>
 * {@link #parse(String)} gives the parts that a code holds.
 */
public class CellTextUtil {

    public static final int GENERAL = 0, NUMBER = 1, CURRENCY = 2, ACCOUNTING = 3, DATE = 4, TIME = 5, PERCENT = 6,
        FRACTION = 7, SCIENTIFIC = 8, TEXT = 9, SPECIAL = 10, CUSTOM = 11;

    /** The category of the parsed code. */
    public int value;

    private boolean date, time, percent, currency, accounting;

    private CellTextUtil() {
    }

    /** The parts of a format code. */
    public static CellTextUtil parse(String code) {
        CellTextUtil parts = new CellTextUtil();
        String s = code == null ? "" : plain(firstSection(code));
        String lower = s.toLowerCase();
        boolean marker = lower.contains("am/pm") || lower.contains("a/p");
        lower = lower.replace("general", "").replace("am/pm", "").replace("a/p", "");
        boolean placeholders = lower.indexOf('0') >= 0 || lower.indexOf('#') >= 0;
        parts.time = marker || lower.indexOf('h') >= 0 || lower.indexOf('s') >= 0 && !placeholders
            || lower.indexOf('\u65f6') >= 0 || lower.indexOf('\u5206') >= 0 || lower.indexOf('\u79d2') >= 0;
        parts.date = lower.indexOf('y') >= 0 || lower.indexOf('d') >= 0 || lower.indexOf('\u5e74') >= 0
            || lower.indexOf('\u6708') >= 0 || lower.indexOf('\u65e5') >= 0
            || lower.indexOf('m') >= 0 && !parts.time && !placeholders;
        parts.percent = s.indexOf('%') >= 0;
        parts.currency = code != null && (code.indexOf('\u00a5') >= 0 || code.indexOf('\uffe5') >= 0 || code.indexOf('$') >= 0
            || code.indexOf('\u20ac') >= 0 || code.indexOf('\u00a3') >= 0 || code.contains("[$"));
        parts.accounting = code != null && (code.contains("_(") || code.contains("_-") || code.indexOf('*') >= 0)
            && (s.indexOf('0') >= 0 || s.indexOf('#') >= 0);
        parts.value = classify(code, parts, s);
        return parts;
    }

    private static int classify(String code, CellTextUtil parts, String s) {
        if (code == null || code.trim().isEmpty() || code.trim().equalsIgnoreCase("General") || code.equals("G/\u901a\u7528\u683c\u5f0f")) {
            return GENERAL;
        }
        if (s.trim().equals("@")) {
            return TEXT;
        }
        boolean digits = s.indexOf('0') >= 0 || s.indexOf('#') >= 0 || s.indexOf('?') >= 0;
        if (parts.date) {
            return DATE;
        }
        if (parts.time) {
            return TIME;
        }
        if (parts.percent) {
            return PERCENT;
        }
        String upper = s.toUpperCase();
        if (digits && (upper.contains("E+") || upper.contains("E-"))) {
            return SCIENTIFIC;
        }
        if (digits && s.indexOf('/') >= 0) {
            return FRACTION;
        }
        if (parts.accounting) {
            return ACCOUNTING;
        }
        if (parts.currency) {
            return CURRENCY;
        }
        if (digits) {
            return NUMBER;
        }
        return SPECIAL;
    }

    /** The code without quoted text, escaped characters, bracketed parts and fill or padding marks. */
    private static String plain(String code) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c == '"') {
                int end = code.indexOf('"', i + 1);
                i = end < 0 ? code.length() : end;
            } else if (c == '\\' || c == '_' || c == '*') {
                i++;
            } else if (c == '[') {
                int end = code.indexOf(']', i + 1);
                String inside = end < 0 ? "" : code.substring(i + 1, end).toLowerCase();
                // elapsed time such as [h] stays a time
                if (inside.equals("h") || inside.equals("hh") || inside.equals("m") || inside.equals("mm") || inside.equals("s")
                    || inside.equals("ss")) {
                    buf.append('h');
                }
                i = end < 0 ? code.length() : end;
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    private static String firstSection(String code) {
        String[] sections = splitSections(code);
        return sections.length == 0 ? "" : sections[0];
    }

    /** The sections of a code, split at the semicolons outside quotes and brackets. */
    public static String[] splitSections(String code) {
        List<String> list = new ArrayList<>();
        if (code == null) {
            return new String[0];
        }
        boolean quoted = false;
        int depth = 0, start = 0;
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c == '\\' && !quoted) {
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && c == '[') {
                depth++;
            } else if (!quoted && c == ']') {
                depth--;
            } else if (!quoted && depth <= 0 && c == ';') {
                list.add(code.substring(start, i));
                start = i + 1;
            }
        }
        list.add(code.substring(start));
        return list.toArray(new String[0]);
    }

    // ---- categories ----

    public static int getFormatType(String code) {
        return parse(code).value;
    }

    /** 4 for a code that shows a date, 5 for one that shows only a time, 0 otherwise. */
    public static int getDateKind(String code) {
        CellTextUtil parts = parse(code);
        return parts.date ? DATE : parts.time ? TIME : 0;
    }

    /** The category of a parsed code; the code is parsed again when no parts are given. */
    public static int resolveFormatType(String code, CellTextUtil parts) {
        return parts != null ? parts.value : getFormatType(code);
    }

    /** The category of a built-in format by its number. */
    public static int getFormatGroup(int formatId) {
        if (formatId <= 0) {
            return GENERAL;
        }
        if (formatId <= 4 || formatId >= 37 && formatId <= 40) {
            return NUMBER;
        }
        if (formatId <= 8) {
            return CURRENCY;
        }
        if (formatId <= 10) {
            return PERCENT;
        }
        if (formatId == 11 || formatId == 48) {
            return SCIENTIFIC;
        }
        if (formatId <= 13) {
            return FRACTION;
        }
        if (formatId <= 17 || formatId == 22) {
            return DATE;
        }
        if (formatId <= 21 || formatId >= 45 && formatId <= 47) {
            return TIME;
        }
        if (formatId >= 41 && formatId <= 44) {
            return ACCOUNTING;
        }
        if (formatId == 49) {
            return TEXT;
        }
        return CUSTOM;
    }

    /** The number of decimal places in the first section of a code. */
    public static int measureText(String code) {
        String s = plain(firstSection(code == null ? "" : code));
        int dot = s.indexOf('.');
        if (dot < 0) {
            return 0;
        }
        int n = 0;
        for (int i = dot + 1; i < s.length() && "0#?".indexOf(s.charAt(i)) >= 0; i++) {
            n++;
        }
        return n;
    }

    /** The digits between the last grouping comma and the decimal point (3 for "#,##0"), or 0. */
    public static int getGroupingSize(String code) {
        String s = plain(firstSection(code == null ? "" : code));
        int dot = s.indexOf('.');
        String whole = dot < 0 ? s : s.substring(0, dot);
        int comma = whole.lastIndexOf(',');
        if (comma < 0) {
            return 0;
        }
        int n = 0;
        for (int i = comma + 1; i < whole.length() && "0#?".indexOf(whole.charAt(i)) >= 0; i++) {
            n++;
        }
        return n;
    }

    /** 1 when the typed text looks like a value of the category (a date, a time, a percent, a number), 0 otherwise. */
    public static int matchFormat(String text, int category) {
        if (text == null || text.trim().isEmpty()) {
            return 0;
        }
        String t = ArgSeparator.normalize(text.trim());
        switch (category) {
        case DATE:
            return t.matches("\\d{1,4}[-/.\u5e74]\\d{1,2}([-/.\u6708]\\d{1,4}\u65e5?)?.*") ? 1 : 0;
        case TIME:
            return t.matches("\\d{1,2}:\\d{1,2}(:\\d{1,2})?( ?[AaPp][Mm])?") ? 1 : 0;
        case PERCENT:
            return t.matches("[-+]?[\\d,]*\\.?\\d+%") ? 1 : 0;
        case TEXT:
            return 1;
        default:
            return t.matches("[-+]?[\u00a5$]?[\\d,]*\\.?\\d+([eE][-+]?\\d+)?") ? 1 : 0;
        }
    }

    // ---- the parts of a parsed code ----

    public boolean hasDatePart() {
        return date;
    }

    public boolean hasTimePart() {
        return time;
    }

    public boolean hasDate() {
        return date;
    }

    public boolean hasTime() {
        return time;
    }

    public boolean hasPercent() {
        return percent;
    }

    public boolean isCurrency() {
        return currency;
    }

    public boolean isAccounting() {
        return accounting;
    }
}
