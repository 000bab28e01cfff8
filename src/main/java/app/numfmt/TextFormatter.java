package app.numfmt;

/**
 * Shows a number under a text pattern ('@' and literal text): the number in General form where the
 * pattern holds '@'.
 */
public class TextFormatter extends FormatterBase {

    private final FormatParser parser = new FormatParser();

    public TextFormatter() {
    }

    protected void prepareValue() {
        layOut(parser);
    }

    protected void buildOutput() {
        takeResult(parser);
    }
}
