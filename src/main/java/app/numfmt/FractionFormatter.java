package app.numfmt;

/**
 * Shows a number as a whole part and a fraction under a fraction pattern ("# ?/?", "# ??/??", "#
 * ?/8"): the nearest fraction whose denominator the pattern allows.
 */
public class FractionFormatter extends FormatterBase {

    private final FormatParser parser = new FormatParser();

    public FractionFormatter() {
    }

    protected void prepareValue() {
        layOut(parser);
    }

    protected void buildOutput() {
        takeResult(parser);
    }
}
