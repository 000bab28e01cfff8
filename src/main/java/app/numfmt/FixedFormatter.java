package app.numfmt;

/**
 * Shows a number, or a text, under a pattern as it is written: digit placeholders, literal text,
 * date and time parts ("[$-F400]h:mm:ss AM/PM", "yyyy-M-d H:mm:ss") all as the code gives them.
 */
public class FixedFormatter extends FormatterBase {

    private final FormatParser parser = new FormatParser();

    public FixedFormatter() {
    }

    /** Whether month and day names come from the system locale rather than in English. */
    public void setUseSystemLocale(boolean useSystemLocale) {
        parser.setUseSystemLocale(useSystemLocale);
    }

    /**
     * The number as the pattern shows it, fill marks dropped; an empty pattern or one that does
     * not read gives the plain number, as does a value the pattern cannot show.
     */
    public String format(double value, String pattern) {
        if (pattern == null || pattern.length() == 0) {
            return DoubleUtil.format(value);
        }
        parser.parse(pattern, value, null, null, 0, false, 0, false, 0);
        if (parser.hasError() || parser.hasWarning()) {
            return DoubleUtil.format(value);
        }
        StringBuffer laid = parser.getBuffer();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < laid.length(); i++) {
            if (laid.charAt(i) == '*' && i + 1 < laid.length()) {
                i++;
            } else {
                sb.append(laid.charAt(i));
            }
        }
        return sb.toString();
    }

    protected void prepareValue() {
        layOut(parser);
    }

    protected void buildOutput() {
        takeResult(parser);
    }
}
