package formula.eval;

import emo.doors.ConfigStore;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import sheet.formula.text.token.ArcObject;
import sheet.formula.text.token.Area3DToken;
import sheet.formula.text.token.AreaToken;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.RectObject;

/**
 * The position of one reference token, read out so that it can be tested and moved: the first
 * and last row and column, which edges are relative, and for a 3D reference its index in the
 * book's sheet-reference table. Cell references (types 3 and 17) have an end row and end column
 * of -1; area references (4 and 18) have both corners. Any other token reads as -1 throughout.
 * The static setters write one coordinate back into a token.
 */
public final class FillRangeInfo {
    /** Whether the first row, first column, last row and last column are relative. */
    public boolean firstRowRelative;
    public boolean firstColRelative;
    public boolean lastRowRelative;
    public boolean lastColRelative;

    private int startRow = -1;
    private int startCol = -1;
    private int endRow = -1;
    private int endCol = -1;
    /** Index into the sheet-reference table of a 3D reference, -1 for a same-sheet reference. */
    private int refIndex = -1;

    /**
     * Reads the position of the token. The store is the book's configuration the token belongs
     * to; the coordinates themselves are held in the token.
     */
    public void set(ConfigStore store, FormulaToken token) {
        startRow = startCol = endRow = endCol = refIndex = -1;
        firstRowRelative = firstColRelative = lastRowRelative = lastColRelative = false;
        switch (token.getType()) {
            case 3: {
                AreaToken t = (AreaToken) token;
                startRow = t.row;
                startCol = t.col;
                firstRowRelative = t.rowRelative;
                firstColRelative = t.columnRelative;
                break;
            }
            case 17: {
                ArcObject t = (ArcObject) token;
                startRow = t.row;
                startCol = t.col;
                firstRowRelative = t.rowRelative;
                firstColRelative = t.columnRelative;
                refIndex = t.sheetIndex;
                break;
            }
            case 4: {
                RectObject t = (RectObject) token;
                startRow = t.firstRow;
                startCol = t.firstCol;
                endRow = t.lastRow;
                endCol = t.lastCol;
                firstRowRelative = t.firstRowRelative;
                firstColRelative = t.firstColRelative;
                lastRowRelative = t.lastRowRelative;
                lastColRelative = t.lastColRelative;
                break;
            }
            case 18: {
                Area3DToken t = (Area3DToken) token;
                startRow = t.firstRow;
                startCol = t.firstCol;
                endRow = t.lastRow;
                endCol = t.lastCol;
                firstRowRelative = t.firstRowRelative;
                firstColRelative = t.firstColRelative;
                lastRowRelative = t.lastRowRelative;
                lastColRelative = t.lastColRelative;
                refIndex = t.sheetIndex;
                break;
            }
            default:
                break;
        }
    }

    public int getStartRow() {
        return startRow;
    }

    public int getStartCol() {
        return startCol;
    }

    /** The last row of an area, -1 for a single cell. */
    public int getEndRow() {
        return endRow;
    }

    /** The last column of an area, -1 for a single cell. */
    public int getEndCol() {
        return endCol;
    }

    /** The index of a 3D reference in the book's sheet-reference table, -1 for other references. */
    public int getSheetIndex() {
        return refIndex;
    }

    /**
     * The book and the first and last sheet id a 3D reference points at, as the view's
     * reference table holds them; null for a same-sheet reference or an unknown entry.
     */
    private Object[] target(SpreadsheetView view) {
        if (refIndex < 0 || view == null) {
            return null;
        }
        Object[] target = view.getRefTarget(refIndex);
        return target != null && target[0] != null && target[1] != null ? target : null;
    }

    /** The position of the first sheet of a 3D reference in its book, -1 for other references. */
    public int getSheetIndex(SpreadsheetView view) {
        Object[] target = target(view);
        return target == null ? -1 : ((SpreadsheetView) target[0]).indexOfSheetById(((int[]) target[1])[0]);
    }

    /** The position of the last sheet of a 3D reference in its book, -1 for other references. */
    public int getEndSheetIndex(SpreadsheetView view) {
        Object[] target = target(view);
        return target == null ? -1 : ((SpreadsheetView) target[0]).indexOfSheetById(((int[]) target[1])[1]);
    }

    /**
     * The name of the first sheet of a 3D reference; "" for a reference to the sheet that holds
     * the formula.
     */
    public String getSheetName(SpreadsheetView view) {
        Object[] target = target(view);
        if (target == null) {
            return "";
        }
        SheetModel2 sheet = ((SpreadsheetView) target[0]).getSheetById(((int[]) target[1])[0]);
        return sheet == null ? "" : sheet.getName();
    }

    /**
     * The name of the other book a 3D reference points into; "" for a reference into the view's
     * own book.
     */
    public String getTargetName(SpreadsheetView view) {
        Object[] target = target(view);
        return target == null || target[0] == view ? "" : ((SpreadsheetView) target[0]).getDocument().getTitle();
    }

    public static void setStartRow(int row, FormulaToken token) {
        switch (token.getType()) {
            case 3:
                ((AreaToken) token).row = row;
                break;
            case 17:
                ((ArcObject) token).row = row;
                break;
            case 4:
                ((RectObject) token).firstRow = row;
                break;
            case 18:
                ((Area3DToken) token).firstRow = row;
                break;
            default:
                break;
        }
    }

    public static void setStartCol(int col, FormulaToken token) {
        switch (token.getType()) {
            case 3:
                ((AreaToken) token).col = (short) col;
                break;
            case 17:
                ((ArcObject) token).col = (short) col;
                break;
            case 4:
                ((RectObject) token).firstCol = (short) col;
                break;
            case 18:
                ((Area3DToken) token).firstCol = (short) col;
                break;
            default:
                break;
        }
    }

    /** Sets the last row of an area reference; cell references have none. */
    public static void setEndRow(int row, FormulaToken token) {
        if (token.getType() == 4) {
            ((RectObject) token).lastRow = row;
        } else if (token.getType() == 18) {
            ((Area3DToken) token).lastRow = row;
        }
    }

    /** Sets the last column of an area reference; cell references have none. */
    public static void setEndCol(int col, FormulaToken token) {
        if (token.getType() == 4) {
            ((RectObject) token).lastCol = (short) col;
        } else if (token.getType() == 18) {
            ((Area3DToken) token).lastCol = (short) col;
        }
    }

    /** Marks the first row of a reference relative or absolute. */
    public static void setFirstRowRelative(boolean relative, FormulaToken token) {
        switch (token.getType()) {
            case 3:
                ((AreaToken) token).rowRelative = relative;
                break;
            case 17:
                ((ArcObject) token).rowRelative = relative;
                break;
            case 4:
                ((RectObject) token).firstRowRelative = relative;
                break;
            case 18:
                ((Area3DToken) token).firstRowRelative = relative;
                break;
            default:
                break;
        }
    }

    /** Marks the first column of a reference relative or absolute. */
    public static void setFirstColRelative(boolean relative, FormulaToken token) {
        switch (token.getType()) {
            case 3:
                ((AreaToken) token).columnRelative = relative;
                break;
            case 17:
                ((ArcObject) token).columnRelative = relative;
                break;
            case 4:
                ((RectObject) token).firstColRelative = relative;
                break;
            case 18:
                ((Area3DToken) token).firstColRelative = relative;
                break;
            default:
                break;
        }
    }

    /** Marks the last row of an area reference relative or absolute. */
    public static void setLastRowRelative(boolean relative, FormulaToken token) {
        if (token.getType() == 4) {
            ((RectObject) token).lastRowRelative = relative;
        } else if (token.getType() == 18) {
            ((Area3DToken) token).lastRowRelative = relative;
        }
    }

    /** Marks the last column of an area reference relative or absolute. */
    public static void setLastColRelative(boolean relative, FormulaToken token) {
        if (token.getType() == 4) {
            ((RectObject) token).lastColRelative = relative;
        } else if (token.getType() == 18) {
            ((Area3DToken) token).lastColRelative = relative;
        }
    }
}
