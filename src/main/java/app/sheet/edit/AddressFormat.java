package app.sheet.edit;

import emo.doors.CellRange;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;

/**
 * Writes cell ranges as reference text: A1 ("$B$2:$C$5", "B2:C5") or R1C1 ("R2C2:R5C3",
 * "R[-1]C:R[2]C[1]"). Rows and columns are 0-based and the range ends are inclusive; a single
 * cell is written without a colon, whole rows and whole columns as "1:3" or "B:D".
 */
public final class AddressFormat {

    private AddressFormat() {
    }

    /** Absolute reference in the notation the sheets use now (R1C1 while it is switched on). */
    public static String format(int startRow, int startColumn, int endRow, int endColumn) {
        return build(startRow, startColumn, endRow, endColumn, true, SheetFormulaUtil.isEnabled());
    }

    /** Relative A1 reference of range, as picked while editing a formula. */
    public static String formatRange(CellRange range) {
        return formatCells(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
    }

    /** Relative A1 reference ("B2:C5"). */
    public static String formatCells(int startRow, int startColumn, int endRow, int endColumn) {
        return build(startRow, startColumn, endRow, endColumn, false, false);
    }

    /** Absolute R1C1 reference ("R2C2:R5C3"). */
    public static String formatCellsAlt(int startRow, int startColumn, int endRow, int endColumn) {
        return build(startRow, startColumn, endRow, endColumn, true, true);
    }

    /** R1C1 reference relative to the cell at refRow, refColumn ("R[-1]C:R[2]C[1]"). */
    public static String formatCellsAltRelative(int startRow, int startColumn, int endRow, int endColumn,
            int refRow, int refColumn) {
        return SheetUtils.buildRefText(new StringBuffer(), refColumn, refRow, startColumn, startRow,
                endColumn - startColumn + 1, endRow - startRow + 1, false, false, true);
    }

    /** Absolute A1 reference ("$B$2:$C$5"). */
    public static String formatRangeA1(int startRow, int startColumn, int endRow, int endColumn) {
        return build(startRow, startColumn, endRow, endColumn, true, false);
    }

    /**
     * Reference qualified with its sheet ("Sheet1!$B$2:$C$5", "'My sheet'!$B$2"), in the notation
     * the sheets use now. A sheet without a name is named by its 1-based index ("Sheet3").
     * Note the order of the bounds: rows first, then columns.
     */
    public static String formatAddress(int startRow, int endRow, int startColumn, int endColumn, String sheetName,
            int sheetIndex) {
        String name = sheetName != null && sheetName.length() > 0 ? sheetName : "Sheet" + (sheetIndex + 1);
        return quoteSheet(name) + "!" + format(startRow, startColumn, endRow, endColumn);
    }

    private static String quoteSheet(String name) {
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return "'" + name.replace("'", "''") + "'";
            }
        }
        return name;
    }

    private static String build(int startRow, int startColumn, int endRow, int endColumn, boolean absolute,
            boolean r1c1) {
        return SheetUtils.getRefText(0, 0, startColumn, startRow, endColumn - startColumn + 1,
                endRow - startRow + 1, absolute, r1c1);
    }
}
