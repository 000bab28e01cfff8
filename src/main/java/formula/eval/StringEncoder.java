package formula.eval;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;

import app.props.ErrorValue;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import emo.doors.ConfigStore;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import sheet.formula.text.FormulaUtil;

// Value resolver of a formula evaluator: turns operand values into numbers and text, and encodes
// the text held in formula payloads in the charset of the configuration.
final class StringEncoder {
    // The context owner of the evaluator; its auxiliary workers and bridge share it.
    FormulaUtil owner;
    private CellEvaluator evaluator;
    private SheetModel2 sheet;

    StringEncoder(final FormulaUtil owner) {
        this.owner = owner;
    }

    void setEvaluator(final CellEvaluator evaluator) {
        this.evaluator = evaluator;
    }

    void setSheet(final SheetModel2 sheet) {
        this.sheet = sheet;
    }

    // Encodes text in the charset of the document's configuration
    static byte[] encode(final Document2 document, final String text) {
        final String encoding = ConfigStore.getInstance(document == null ? null : document.getAppContext()).getEncoding();
        try {
            return text.getBytes(encoding);
        }
        catch (UnsupportedEncodingException e) {
            return text.getBytes();
        }
    }

    // Decodes length bytes at offset that encode wrote in the given charset
    static String decode(final String encoding, final byte[] bytes, final int offset, final int length) {
        try {
            return new String(bytes, offset, length, encoding);
        }
        catch (UnsupportedEncodingException e) {
            return new String(bytes, offset, length);
        }
    }

    // Display text of a value: numbers without a trailing .0, TRUE/FALSE, error names
    static String toText(final Object value) {
        return FormulaFormatter.toDisplayString(value);
    }

    // Number of a value; NaN when it holds no usable number
    static double coerceDouble(final Object value) {
        if (value instanceof Number) {
            return ((Number)value).doubleValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean)value) ? 1.0D : 0.0D;
        }
        if (value instanceof String) {
            return FormulaUtil.evaluateNumber((String)value);
        }
        return Double.NaN;
    }

    static double asNumber(final Object value) {
        if (value instanceof ErrorValue) {
            return Double.NaN;
        }
        return coerceDouble(value);
    }

    // True when an auto filter of the sheet has filtered rows, so hidden rows are filtered rows
    static boolean hasFilter(final SheetModel2 sheet) {
        if (sheet == null || !(sheet.getExtension(10) instanceof TableStyleManager)) {
            return false;
        }
        final Collection filters = ((TableStyleManager)sheet.getExtension(10)).getCellsOf(sheet);
        if (filters == null) {
            return false;
        }
        for (final Iterator it = filters.iterator(); it.hasNext();) {
            final Object filter = it.next();
            if (filter instanceof AutoFilter && ((AutoFilter)filter).getFilterState() != null) {
                return true;
            }
        }
        return false;
    }
}
