package app.office.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.TimeZone;

import org.milato.Element;
import org.milato.Node;

/**
 * Reading the values of the Office formats' attributes: texts, numbers with or without a unit or
 * percent sign, dates, and the child elements of an element.
 */
public final class ParseUtil {

    private ParseUtil() {
    }

    /** Whether the string holds at least one character. */
    public static boolean hasText(String s) {
        return s != null && s.length() > 0;
    }

    /** The whole number at the start of the text (as in "40%" or "12pt"), or the default. */
    public static int parseLeadingInt(String s, int defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        String t = s.trim();
        int end = 0;
        if (end < t.length() && (t.charAt(end) == '-' || t.charAt(end) == '+')) {
            end++;
        }
        int digits = end;
        while (end < t.length() && Character.isDigit(t.charAt(end))) {
            end++;
        }
        if (end == digits) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(t.substring(0, end));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The first child element of that (local) name, or null. */
    public static Node selectNode(Element element, String name) {
        if (element == null) {
            return null;
        }
        for (Iterator it = element.elementIterator(); it.hasNext();) {
            Element child = (Element) it.next();
            if (name.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }

    /** The number, or 0 when the text is none. */
    public static float parseFloat(String s) {
        return toFloat(s, 0f);
    }

    /** The number, or the default when the text is none. */
    public static float toFloat(String s, float defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The whole number, or 0 when the text is none. */
    public static int parseInt(String s) {
        return toInt(s, 0);
    }

    /** The whole number, or the default when the text is none. */
    public static int toInt(String s, int defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The time of a W3C date ("2024-01-31T08:30:00Z", the time or zone may be left out), or 0. */
    public static long parseDate(String s) {
        if (!hasText(s)) {
            return 0;
        }
        String t = s.trim();
        String[] patterns = { "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mmXXX",
                "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd" };
        if (t.endsWith("Z")) {
            t = t.substring(0, t.length() - 1) + "+00:00";
        }
        int dot = t.indexOf('.', 10);
        if (dot > 0) {
            int end = dot + 1;
            while (end < t.length() && Character.isDigit(t.charAt(end))) {
                end++;
            }
            t = t.substring(0, dot) + t.substring(end);
        }
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            if (!pattern.endsWith("XXX")) {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            try {
                return format.parse(t).getTime();
            } catch (ParseException e) {
                // try the next form
            }
        }
        return 0;
    }
}
