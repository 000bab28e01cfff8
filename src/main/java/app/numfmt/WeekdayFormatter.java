package app.numfmt;

/**
 * Shows a serial day number as its day of the week under a weekday pattern ("dddd", "ddd",
 * "aaaa").
 */
public class WeekdayFormatter extends FormatterBase {

    private final FormatParser parser = new FormatParser();

    public WeekdayFormatter() {
    }

    protected void prepareValue() {
        layOut(parser);
    }

    protected void buildOutput() {
        takeResult(parser);
    }
}
