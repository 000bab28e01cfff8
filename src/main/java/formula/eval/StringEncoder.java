package formula.eval;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;

import app.layout.CellStyleHelper;
import app.props.ErrorValue;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import emo.doors.ConfigStore;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import sheet.formula.text.FormulaUtil;
import sheet.formula.text.token.Area3DToken;
import sheet.formula.text.token.ArrayToken;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.MatrixToken;
import sheet.formula.text.token.RectObject;

// Value resolver of a formula evaluator: turns operand values into numbers and text, and encodes
// the text held in formula payloads in the charset of the configuration.
final class StringEncoder {
    // The context owner of the evaluator; its auxiliary workers and bridge share it.
    FormulaUtil owner;
    private CellEvaluator evaluator;
    private SheetModel2 sheet;
    // The formula evaluator whose operands this resolves and whose stack takes the errors
    FormulaEvaluator worker;
    // Walks the cells of a referenced range; each caller starts it again with init2 before use
    final CellRangeIterator rangeIterator = new CellRangeIterator();
    // A second range walker for functions that read two ranges side by side
    final CellRangeIterator secondIter = new CellRangeIterator();
    // Gathers the values of a range row by row for the statistics functions
    final CellValueCollector valueCollector = new CellValueCollector();
    // Set while SUBTOTAL dispatches: ranges are read as arrays (arrayFlagSet) and hidden rows are
    // left out (refFlagSet); the other function groups walk ranges with the same two switches
    boolean arrayFlagSet;
    boolean refFlagSet;
    // Whether the workbook of the current sheet counts dates from 1904
    boolean date1904;
    // The text of the first argument of the last display-text function (606) evaluated
    String displayText;
    // The number lists of the custom functions' optional table arguments (bounds and rates)
    private final FrameEdge primaryList = new FrameEdge();
    private final FrameEdge secondaryList = new FrameEdge();

    StringEncoder(final FormulaUtil owner) {
        this.owner = owner;
    }

    // Drops what the last evaluation left here: the display text, the SUBTOTAL switches and the
    // number lists. The sheet stays, since the workers set it again only when it changes.
    void clear() {
        this.displayText = null;
        this.arrayFlagSet = false;
        this.refFlagSet = false;
        this.primaryList.clear();
        this.secondaryList.clear();
    }

    FrameEdge getPrimaryList() {
        return this.primaryList;
    }

    FrameEdge getSecondaryList() {
        return this.secondaryList;
    }

    // An empty number list of its own for one function call
    FrameEdge newBuffer() {
        return new FrameEdge();
    }

    void setEvaluator(final CellEvaluator evaluator) {
        this.evaluator = evaluator;
    }

    void setSheet(final SheetModel2 sheet) {
        this.sheet = sheet;
        this.date1904 = sheet != null && sheet.getSheet().getAppContext().getOptions().isDate1904(sheet.getBinder());
    }

    // The sheet a function reads in a document: the evaluated sheet when it belongs to the
    // document, else the document's active sheet
    SheetModel2 getSheet(final Document2 document) {
        if (this.sheet != null && this.sheet.getBinder() == document) {
            return this.sheet;
        }
        return document.getItemAt(document.getActiveIndex());
    }

    // The value a token stands for: a constant, the cell a reference names, an error token
    Object resolveValue(final FormulaToken token) {
        return this.worker.tokenToValue(token);
    }

    /**
     * The operand as an array: an array as it is, a reference as the values of its cells, and any
     * other operand as a one-by-one array of its value.
     */
    ArrayToken toRange(final FormulaToken token) {
        if (token instanceof ArrayToken) {
            return (ArrayToken) token;
        }
        if (token instanceof MatrixToken) {
            final MatrixToken matrix = (MatrixToken) token;
            final ArrayToken copy = new ArrayToken(matrix.rows, matrix.cols, matrix.values);
            copy.startRow = matrix.startRow;
            copy.endRow = matrix.endRow;
            return copy;
        }
        final short type = token.getType();
        if (type == 3 || type == 4 || type == 17 || type == 18) {
            final FillRangeInfo bounds = new FillRangeInfo();
            bounds.set(null, token);
            final int top = bounds.getStartRow();
            final int left = bounds.getStartCol();
            int bottom = Math.max(bounds.getEndRow(), top);
            final int right = Math.max(bounds.getEndCol(), left);
            final CellRangeIterator cells = this.rangeIterator;
            cells.init2(this.sheet, token, false, false);
            // A reference down to the last row of the grid (a whole column) is read only as far
            // as its sheet has rows in use.
            if (bottom >= 1048575 && cells.getCurrentSheet() != null) {
                bottom = Math.max(top, Math.min(bottom, cells.getCurrentSheet().getMaxRow() - 1));
            }
            final int rows = bottom - top + 1;
            final int cols = right - left + 1;
            final ArrayToken array = new ArrayToken(rows, cols);
            for (int r = 0; r < rows; ++r) {
                for (int c = 0; c < cols; ++c) {
                    array.setCell(r, c, cells.valueAt(r, c));
                }
            }
            return array;
        }
        final ArrayToken single = new ArrayToken(1, 1);
        single.setCell(0, 0, resolveValue(token));
        return single;
    }

    /**
     * The number of areas an operand refers to: one for a reference into one sheet, one for each
     * sheet a 3D reference of the book's sheet-reference table spans, the sum over the references
     * of a list (type 121), and 0 for a value. A 3D reference whose sheets no longer resolve
     * gives -1.
     */
    int countAreas(final FormulaToken token) {
        switch (token.getType()) {
            case 3:
            case 4:
                return 1;
            case 17:
            case 18: {
                final FillRangeInfo reference = new FillRangeInfo();
                reference.set(null, token);
                if (reference.getSheetIndex() < 0) {
                    return 1;
                }
                final SpreadsheetView book = this.sheet.getSheet();
                final int first = reference.getSheetIndex(book);
                final int last = reference.getEndSheetIndex(book);
                return first == -1 || last == -1 ? -1 : Math.abs(last - first) + 1;
            }
            case 121: {
                final ArrayToken list = (ArrayToken) token;
                int count = 0;
                for (int i = 0; i < list.cols; ++i) {
                    final int areas = countAreas((FormulaToken) list.getCell(0, i));
                    if (areas < 0) {
                        return -1;
                    }
                    count += areas;
                }
                return count;
            }
            default:
                return 0;
        }
    }

    // Number of an operand; NaN when it is none, after pushing its error (unless quiet)
    double toDoubleOrNaN(final FormulaToken token, final boolean quiet) {
        return toNumberOrNaN(resolveValue(token), quiet);
    }

    double toDouble(final FormulaToken token) {
        return toDoubleOrNaN(token, false);
    }

    // Number of a value; NaN when it is none, after pushing its error
    double toDouble(final Object value) {
        if (value instanceof FormulaToken && !CellStyleHelper.isErrorType(((FormulaToken)value).type())) {
            return toDouble((FormulaToken)value);
        }
        return toNumberOrNaN(value, false);
    }

    // Text of an operand; null when it is an error, after pushing the error
    String getText(final FormulaToken token) {
        final Object value = resolveValue(token);
        final short error = errorOf(value);
        if (error != -1) {
            this.worker.pushErrorCode(error);
            return null;
        }
        return toText(value);
    }

    // Text of an operand; null when it is an error, which is left to the caller (nothing pushed)
    String stringOf(final FormulaToken token) {
        final Object value = resolveValue(token);
        return errorOf(value) != -1 ? null : toText(value);
    }

    // Number of cells a reference covers: a range its rows times columns, any other operand one
    int cellCount(final FormulaToken token) {
        if (token instanceof RectObject) {
            return ((RectObject)token).getRowCount() * ((RectObject)token).getColumnCount();
        }
        if (token instanceof Area3DToken) {
            final Area3DToken area = (Area3DToken)token;
            return (area.lastRow - area.firstRow + 1) * (area.lastCol - area.firstCol + 1);
        }
        return 1;
    }

    private double toNumberOrNaN(final Object value, final boolean quiet) {
        final short error = errorOf(value);
        if (error == -1) {
            if (value == null) {
                return 0.0D;
            }
            if (value instanceof Number || value instanceof Boolean || value instanceof String) {
                final double number = coerceDouble(value);
                if (number == number) {
                    return number;
                }
            }
        }
        if (!quiet) {
            // Text that reads as no number and values of other kinds give #VALUE!, as pushValue does
            this.worker.pushErrorCode(error == -1 ? (short)7 : error);
        }
        return Double.NaN;
    }

    // The error code a value holds (an ErrorValue, an error token, 14 the pending marker), else -1
    private static short errorOf(final Object value) {
        if (value instanceof ErrorValue) {
            return (short)((ErrorValue)value).getCode();
        }
        if (CellStyleHelper.isRecalcMarker(value)) {
            return 14;
        }
        if (value instanceof FormulaToken && CellStyleHelper.isErrorType(((FormulaToken)value).type())) {
            return ((FormulaToken)value).type();
        }
        return -1;
    }

    // Encodes text in the charset of the document's configuration
    static byte[] encode(final Document2 document, final String text) {
        final String encoding = ConfigStore.getInstance(document == null ? null : document.getApp()).getEncoding();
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
        if (sheet == null || !(sheet.getOperations(10) instanceof TableStyleManager)) {
            return false;
        }
        final Collection filters = ((TableStyleManager)sheet.getOperations(10)).getCellsOf(sheet);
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
