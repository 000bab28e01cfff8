package app.numfmt;

/**
 * Shows a number in exponent form under a scientific pattern ("0.00E+00"): a mantissa with the
 * pattern's places and a signed exponent.
 */
public class ScientificFormatter extends FormatterBase {

    private final FormatParser parser = new FormatParser();

    public ScientificFormatter() {
    }

    protected void prepareValue() {
        layOut(parser);
    }

    protected void buildOutput() {
        takeResult(parser);
    }
}
