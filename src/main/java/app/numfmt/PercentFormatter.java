package app.numfmt;

import app.sheet.view.StatusBarPanel;

/**
 * Shows a number as a percent: the value times 100 with a '%' sign ("0%", "0.00%").
 */
public class PercentFormatter extends FormatterBase {

    private final FormatParser parser = new FormatParser();

    public PercentFormatter() {
    }

    /** The value as a percent with the given places after the point: 0.125 with 1 gives 12.5%. */
    public String format(double value, int places) {
        StringBuffer code = new StringBuffer("0");
        if (places > 0) {
            code.append('.');
            for (int i = 0; i < places; i++) {
                code.append('0');
            }
        }
        code.append('%');
        parser.parse(code.toString(), value, null, null, 0, false, 0, false, 0);
        return parser.getBuffer().toString();
    }

    /**
     * A number written with the units 亿 (10^8) and 万 (10^4) between its digit groups, the
     * point as 点 and a leading minus as 负: the status bar's StatusBarPanel.formatLargeNumber.
     */
    public String formatAbbrev(double value) {
        return StatusBarPanel.formatLargeNumber(DoubleUtil.toPlainString(value), value);
    }

    protected void prepareValue() {
        layOut(parser);
    }

    protected void buildOutput() {
        takeResult(parser);
    }
}
