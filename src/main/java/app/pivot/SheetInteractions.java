package app.pivot;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellInfo;
import emo.interfaces.spreadsheet.SheetModel2;

import java.awt.Cursor;

/**
 * What the sheet asks of the pivot tables on it: the table at a cell or over a range, the key of
 * a table's cell and its parts, the table's areas, and the cursors of the table's mouse states.
 * <p>
 * A cell key packs: bits 0-3 the kind of cell (FormulaEvaluator.KIND_*), bits 4-7 its area
 * (FormulaEvaluator.AREA_*), bits 8-23 the field index + 1, bits 24-47 the item index + 1 and
 * bits 48-55 the data field index + 1; 0 is no cell of a table.
 */
public final class SheetInteractions {

    private SheetInteractions() {
    }

    // ---- cell keys

    public static long packKey(int kind, int area, int field, int item, int dataField) {
        return (kind & 0xFL) | ((area & 0xFL) << 4) | (((field + 1) & 0xFFFFL) << 8)
                | (((item + 1) & 0xFFFFFFL) << 24) | (((dataField + 1) & 0xFFL) << 48);
    }

    public static int unpackKind(long key) {
        return (int) (key & 0xF);
    }

    public static int unpackType(long key) {
        return (int) ((key >> 4) & 0xF);
    }

    public static int unpackIndex(long key) {
        return (int) ((key >> 8) & 0xFFFF) - 1;
    }

    public static int unpackItemIndex(long key) {
        return (int) ((key >> 24) & 0xFFFFFF) - 1;
    }

    public static int getSpanIndex(long key) {
        return (int) ((key >> 48) & 0xFF) - 1;
    }

    /** The key of the cell at row and column of table (counted from its top-left cell). */
    public static long getShapeKey(FormulaEvaluator table, int row, int column) {
        return table.getCellKey(row, column);
    }

    public static long getShapeFlagKey(CellInfo table, int row, int column) {
        return getShapeKey((FormulaEvaluator) table, row, column);
    }

    /** The area (FormulaEvaluator.AREA_*) of the cell at row and column of table. */
    public static int resolvePart(FormulaEvaluator table, int row, int column, int mask) {
        return unpackType(getShapeKey(table, row, column));
    }

    /** Whether the cell at row and column of the sheet is a value cell of table. */
    public static boolean hitTestShape(FormulaEvaluator table, int row, int column) {
        if (table == null) {
            return false;
        }
        CellRange origin = table.getOrigin();
        return unpackType(table.getCellKey(row - origin.getStartRow(), column - origin.getStartColumn()))
                == FormulaEvaluator.AREA_DATA;
    }

    // ---- areas of a table

    public static CellRange getFilterRect(FormulaEvaluator table) {
        return table.getFilterBounds();
    }

    public static CellRange getHeaderRect(FormulaEvaluator table) {
        return table.getColumnHeaderBounds();
    }

    public static CellRange getLeftRect(FormulaEvaluator table) {
        return table.getRowHeaderBounds();
    }

    /** The grand total row, or where the data ends when it has none. */
    public static CellRange getFooterRect(FormulaEvaluator table) {
        CellRange r = table.getSummaryBounds();
        return r != null ? r : table.getDataBounds();
    }

    // ---- tables of a sheet

    /** The table of sheet at row and column, of any open workbook, or null. */
    public static FormulaEvaluator findPivot(SheetModel2 sheet, int row, int column) {
        for (PivotStyleManager m : PivotStyleManager.managers()) {
            FormulaEvaluator t = m.findRegionAt(sheet, row, column);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Whether a table of sheet overlaps the range. */
    public static boolean viewHitTest(SheetModel2 sheet, int top, int left, int bottom, int right) {
        for (PivotStyleManager m : PivotStyleManager.managers()) {
            if (m.findPivot(sheet, top, left, bottom, right) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes value into the cell unless a table holds the cell; 0 when written, 1 when refused.
     */
    public static int setCellValue(SheetModel2 sheet, int row, int column, Object value) {
        if (findPivot(sheet, row, column) != null) {
            return 1;
        }
        sheet.setCellValue(row, column, value);
        return 0;
    }

    // ---- mouse

    /** The cursor over a field button or item that a click selects. */
    public static Cursor getSelectCursor() {
        return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    }

    /** The cursor while a field is dragged to another place of the table. */
    public static Cursor getPanCursor() {
        return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
    }
}
