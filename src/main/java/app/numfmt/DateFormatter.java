package app.numfmt;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Shows a serial day number as a date under a date pattern ("yyyy-M-d", "yyyy-M-d h:mm:ss" and
 * the like). The whole part counts days in the 1900 date system, the fraction the time of day.
 */
public class DateFormatter extends FormatterBase {

    /** A calendar for day-number conversions, shared by its users and so not safe across threads. */
    public static final Calendar calendar = new GregorianCalendar();

    /** Day 0 of the 1900 date system as the serial numbers from 1 March 1900 on count it. */
    public static final Calendar BASE_DATE = new GregorianCalendar(1899, Calendar.DECEMBER, 30);

    private final FormatParser parser = new FormatParser();

    public DateFormatter() {
    }

    /** Whether month and day names come from the system locale rather than in English. */
    public void setUseSystemLocale(boolean useSystemLocale) {
        parser.setUseSystemLocale(useSystemLocale);
    }

    /**
     * The serial number as the pattern shows it; a number that is no date (below 0 or past
     * 9999-12-31) or a pattern that does not read gives the plain number.
     */
    public String format(double value, String pattern) {
        parser.parse(pattern, value, null, null, 0, false, 0, false, 0);
        if (parser.hasError() || parser.hasWarning()) {
            return DoubleUtil.format(value);
        }
        return parser.getBuffer().toString();
    }

    protected void prepareValue() {
        layOut(parser);
    }

    protected void buildOutput() {
        takeResult(parser);
    }
}
