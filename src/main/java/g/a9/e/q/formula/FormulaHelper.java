/*
 * Maps formula function names to numeric codes, gives the allowed argument count for each code,
 * converts formula tokens to doubles, and reads named marks from the active view's document. A
 * code from getFunctionCode is what getArgRange takes, and a mark found by lookupNamedRange can be
 * passed to getRangeText to read its text. Both mark methods return an empty result when the
 * active view has no document panel.
 */
package g.a9.e.q.formula;

import app.doc.util.EditorHelper;
import app.doc.model.DocumentModel;
import emo.file.print.DocumentHandle;
import sheet.formula.text.FormulaUtil;
import sheet.formula.text.token.DoubleToken;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.NumberToken;
import sheet.formula.text.token.StringToken;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;

/**
 * Helper for formula evaluation: function name resolution,
 * argument range validation, value conversion, named range lookup.
 */
public class FormulaHelper {

    /**
     * The names are kept in alphabetical order, and each one's code is at the same index in
     * functionCodes, so each code equals its index plus one.
     */
    private static String[] functionNames = {
        "ABS", "AND", "AVERAGE", "COUNT", "DEFINED", "FALSE",
        "IF", "INT", "MAX", "MIN", "MOD", "NOT", "OR", "PRODUCT",
        "ROUND", "SIGN", "SUM", "TRUE"
    };
    private static int[] functionCodes = {
        1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18
    };
    /**
     * One shared array that every getArgRange call writes into and returns, so a caller must read
     * both bounds before the next call.
     */
    private static int[] argRange = new int[2];

    static boolean isValidRow(short row) {
        // Accepts rows 1 through 100 inclusive; for example, 0 and 101 are rejected.
        if (row < 1 || row > 100)
            return false;
        return true;
    }

    static int getFunctionCode(String name) {
        // The match ignores case, so "sum" and "Sum" both give 17; an unknown name gives -1.
        for (int i = functionNames.length - 1; i >= 0; --i) {
            if (name.equalsIgnoreCase(functionNames[i]))
                return functionCodes[i];
        }
        return -1;
    }

    static int[] getArgRange(int funcCode) {
        switch (funcCode) {
            case 1: argRange[0] = 1; argRange[1] = 1; break;
            case 2: argRange[0] = 2; argRange[1] = 2; break;
            case 3: argRange[0] = 2; argRange[1] = 255; break;
            case 4: argRange[0] = 2; argRange[1] = 255; break;
            case 5: break;
            case 6: break;
            case 7: argRange[0] = 3; argRange[1] = 3; break;
            case 8: argRange[0] = 1; argRange[1] = 1; break;
            case 9: argRange[0] = 2; argRange[1] = 255; break;
            case 10: argRange[0] = 2; argRange[1] = 255; break;
            case 11: argRange[0] = 2; argRange[1] = 2; break;
            case 12: argRange[0] = 1; argRange[1] = 1; break;
            case 13: argRange[0] = 2; argRange[1] = 2; break;
            case 14: argRange[0] = 2; argRange[1] = 255; break;
            case 15: argRange[0] = 2; argRange[1] = 2; break;
            case 16: argRange[0] = 1; argRange[1] = 1; break;
            case 17: argRange[0] = 2; argRange[1] = 255; break;
            // Any code not listed here, such as 18 or -1, gets the range of exactly one argument.
            default: argRange[0] = 1; argRange[1] = 1; break;
        }
        return argRange;
    }

    static double toDouble(FormulaToken token) {
        switch (token.getType()) {
            case 1:
                return ((DoubleToken)token).value;
            case 0:
                return ((NumberToken)token).value;
            case 5:
                return 0.0;
            case 6:
                return 1.0;
            case 118:
                return 0.0;
            // String tokens are parsed as numbers, and text that does not parse gives 0.0 instead
            // of NaN.
            case 109: {
                String str = (String)((StringToken)token).value;
                double d = FormulaUtil.evaluateNumberWith(str, null, 1);
                if (Double.isNaN(d))
                    d = 0.0;
                return d;
            }
            default:
                // Only unlisted token types give NaN, so a caller can test for NaN to spot a token
                // that cannot be converted.
                return Double.NaN;
        }
    }

    static ShapeElement lookupNamedRange(String name) {
        DocumentHandle docPanel = EditorHelper.getDocumentPanel(CustomBarActionListener.ACTIVE_VIEW);
        if (docPanel == null)
            return null;
        DocumentModel doc = docPanel.getCurrentEditor().getDocument();
        // Handler 0 of the document is cast to MarkManager, which finds the mark by its name.
        MarkManager plugin = (MarkManager)doc.getHandler(0);
        return plugin.findShape(name);
    }

    static String getRangeText(ShapeElement elem) {
        DocumentHandle docPanel = EditorHelper.getDocumentPanel(CustomBarActionListener.ACTIVE_VIEW);
        String text = null;
        if (docPanel != null) {
            DocumentModel doc = docPanel.getCurrentEditor().getDocument();
            long start = elem.readStart(doc);
            long end = elem.readEnd(doc);
            // getString is given the start and a length, end minus start, rather than the end
            // offset.
            text = doc.getString(start, end - start);
        }
        if (text == null)
            text = "";
        return text;
    }
}
