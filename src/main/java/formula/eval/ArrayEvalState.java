package formula.eval;

import emo.interfaces.spreadsheet.SheetModel2;
import sheet.formula.text.token.ArrayToken;

import java.util.ArrayList;

/**
 * The element-wise (array) evaluation of one operator or function by a FormulaEvaluator: the
 * size of the result worked out from the arguments (rows and cols, 0 until an argument sets them,
 * and dataRows, the rows that hold data, -1 until known), the sheet the sizing argument is on,
 * the operands kept for running the operator again on each element, the result array being
 * filled and the element being worked on (curRow, curCol). The elements are visited row by row,
 * the first one right after start.
 */
final class ArrayEvalState {

    int rows;
    int cols;
    int dataRows = -1;
    SheetModel2 sheet;
    final ArrayList operands = new ArrayList();
    ArrayToken result;
    int curRow;
    int curCol;
    /** True while the operator runs once for each element of the result. */
    boolean collecting;

    /** Starts a result of rows by cols at its first element, with no operands kept yet. */
    void start() {
        operands.clear();
        result = new ArrayToken(rows, cols);
        curRow = 0;
        curCol = 0;
    }

    /** Moves to the next element, row by row; false once the last one is done. */
    boolean next() {
        if (++curCol >= cols) {
            curCol = 0;
            ++curRow;
        }
        return curRow < rows;
    }

    /** Ends the element-wise evaluation: the sizes, operands and result are forgotten. */
    void finish() {
        collecting = false;
        operands.clear();
        result = null;
        rows = 0;
        cols = 0;
        dataRows = -1;
        sheet = null;
        curRow = 0;
        curCol = 0;
    }
}
