package app.numfmt;

/**
 * Shows a serial number as elapsed time under a pattern with a bracketed unit ("[h]:mm:ss",
 * "[mm]:ss"): hours, minutes or seconds counted past a day.
 */
public class ElapsedTimeFormatter extends FormatterBase {

    private final FormatParser parser = new FormatParser();

    public ElapsedTimeFormatter() {
    }

    protected void prepareValue() {
        layOut(parser);
    }

    protected void buildOutput() {
        takeResult(parser);
    }
}
