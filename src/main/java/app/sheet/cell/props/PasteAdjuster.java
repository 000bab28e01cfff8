/*
 * Rebases a rule value entered relative to the sheet's active cell onto the top-left corner of a
 * set of cell ranges. Strings are first evaluated as a range at the active cell. A resulting
 * SheetStorage is shifted by the row and column offsets through
 * ValidationDialogs.createSheetObject; any other value comes back unchanged.
 */
package app.sheet.cell.props;

import app.sheet.drawing.ValidationDialogs;
import sheet.formula.text.FormulaUtil;
import app.sheet.selection2.WorksheetImpl;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import java.util.Iterator;
import java.util.Vector;

public class PasteAdjuster {
    public static Object adjustObject(WorksheetImpl context, Vector cellRanges, Object provider) {
        SheetModel2 targetSpread = context.getSheet();
        Vector iterator = cellRanges;
        // Row and column minimums are taken separately, so ranges B5:C6 and D2:E3 give row 2 and
        // column B. An empty vector leaves both at Integer.MAX_VALUE.
        int targetRow = Integer.MAX_VALUE;
        int targetCol = Integer.MAX_VALUE;
        Iterator it = iterator.iterator();
        while (it.hasNext()) {
            CellRange cellRange = (CellRange) it.next();
            if (cellRange.getMinRow() < targetRow) {
                targetRow = cellRange.getMinRow();
            }
            if (cellRange.getMinCol() < targetCol) {
                targetCol = cellRange.getMinCol();
            }
        }
        int configRow = targetSpread.getActiveRow();
        int configCol = targetSpread.getActiveColumn();
        if (provider instanceof String) {
            provider = FormulaUtil.evaluateRange((String) provider, targetSpread, configRow, configCol);
        }
        // No shift is needed when the active cell already is the corner. Example: active cell at
        // row 10, column 3 and corner at row 2, column 1 pass offsets -8 and -2.
        if (!(provider instanceof SheetStorage) || (configRow == targetRow && configCol == targetCol)) {
            return provider;
        }
        return ValidationDialogs.createSheetObject(targetSpread, (SheetStorage) provider, configRow, configCol, targetRow - configRow, targetCol - configCol);
    }
}
