package app.numfmt;

/**
 * Shows a serial number as a time of day under a time pattern ("h:mm:ss AM/PM", "h:mm" and the
 * like): the fraction is the part of the day gone.
 */
public class TimeFormatter extends FormatterBase {

    private final FormatParser parser = new FormatParser();

    public TimeFormatter() {
    }

    /** Whether the AM/PM marks and names come from the system locale rather than in English. */
    public void setUseSystemLocale(boolean useSystemLocale) {
        parser.setUseSystemLocale(useSystemLocale);
    }

    /** The serial number as the pattern shows it; what the pattern cannot show gives the plain number. */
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
