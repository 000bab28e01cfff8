package app.numfmt;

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
     * point as 点 and a leading minus as 负, in the scheme of the status bar's
     * formatLargeNumber: 123456789 gives 1亿2345万6789, 200000000 gives 2亿, 12345.5 gives
     * 1万2345点5. A group of four zeros is left out.
     */
    public String formatAbbrev(double value) {
        String str = DoubleUtil.toPlainString(value);
        boolean negative = str.charAt(0) == '-';
        if (negative) {
            str = str.substring(1);
        }
        int point = str.indexOf('.');
        String whole = point < 0 ? str : str.substring(0, point);
        int length = whole.length();
        StringBuffer sb = new StringBuffer();
        if (length > 8) {
            sb.append(whole, 0, length - 8).append('\u4ebf');
            if (!whole.substring(length - 8, length - 4).equals("0000")) {
                sb.append(whole, length - 8, length - 4).append('\u4e07');
            }
        } else if (length > 4) {
            sb.append(whole, 0, length - 4).append('\u4e07');
        } else {
            sb.append(whole);
        }
        if (length > 4 && !whole.substring(length - 4).equals("0000")) {
            sb.append(whole, length - 4, length);
        }
        if (point >= 0) {
            sb.append('\u70b9').append(str.substring(point + 1));
        }
        return negative ? "\u8d1f" + sb : sb.toString();
    }

    protected void prepareValue() {
        layOut(parser);
    }

    protected void buildOutput() {
        takeResult(parser);
    }
}
