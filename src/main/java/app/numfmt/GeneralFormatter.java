package app.numfmt;

import emo.commonkit.font.CompositeFont;

/**
 * Shows a number in General form: up to 15 significant digits, and where the room is too narrow
 * for them, as many as fit (in exponent form when the plain form does not fit at all); a number
 * that fits in no form shows as '#' marks.
 */
public class GeneralFormatter extends FormatterBase {

    /** Lays out the patterns other than General that reach this formatter. */
    private final FormatParser parser = new FormatParser();

    /** Whether the current pattern is one for the parser rather than General. */
    private boolean patterned;

    public GeneralFormatter(CompositeFont font) {
        super(0, NumberFormatter.GENERAL_PATTERN, font, 0);
    }

    protected void prepareValue() {
        patterned = pattern != null && pattern.length() > 0 && !pattern.equalsIgnoreCase(NumberFormatter.GENERAL_PATTERN);
        if (patterned) {
            layOut(parser);
            return;
        }
        int most = precision > 0 ? Math.min(precision, DoubleUtil.DIGITS) : DoubleUtil.DIGITS;
        String shown = DoubleUtil.format(value, most);
        out.setLength(0);
        out.append(shown);
        if (metrics == null || remaining <= 0 || metrics.stringWidth(shown) <= remaining) {
            return;
        }
        // fewer significant digits until the text fits
        for (int digits = most - 1; digits >= 1; digits--) {
            String fewer = DoubleUtil.format(value, digits);
            if (metrics.stringWidth(fewer) <= remaining) {
                out.setLength(0);
                out.append(fewer);
                return;
            }
        }
        StringBuffer exp = new StringBuffer();
        if (value < 0) {
            exp.append('-');
        }
        DoubleUtil.appendExponent(exp, Math.abs(value), 2, 0, 0, 1, false);
        out.setLength(0);
        if (metrics.stringWidth(exp.toString()) <= remaining) {
            out.append(exp);
        } else {
            int each = metrics.charWidth('#');
            out.append(repeat('#', each > 0 && remaining > each ? remaining / each : 1));
        }
    }

    protected void buildOutput() {
        if (patterned) {
            takeResult(parser);
            return;
        }
        String shown = out.toString();
        result.setText(shown);
        result.setRaw(DoubleUtil.format(value));
        result.setWidth(metrics != null ? metrics.stringWidth(shown) : 0);
        result.setColor(null);
    }
}
