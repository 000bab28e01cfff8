package app.layout;

import sheet.formula.text.token.Area3DToken;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.MatrixToken;
import sheet.formula.text.token.RectObject;

/**
 * Tests on formula token kinds and cell values that the calculation shares: the error kinds
 * (7..13, #NULL! to #N/A), the reference kinds (3/17 cell, 4/18 area), the size of a token's
 * area or array, the content of an empty cell, the marker of a cell not yet calculated, and bit
 * flags.
 */
public final class CellStyleHelper {
    /** The last token kind of an error value, as FormulaToken.ERROR_VALUES holds them. */
    private static final int LAST_ERROR = FormulaToken.ERROR_TYPE + FormulaToken.ERROR_TEXTS.length - 1;

    /** #VALUE! */
    public static final FormulaToken ERROR_VALUE = FormulaToken.ERROR_VALUES[2];
    /** #REF!, for a cell outside the area it is read from. */
    public static final FormulaToken ERROR_REF = FormulaToken.ERROR_VALUES[3];
    /** #REF!, for a reference that cannot be resolved. */
    public static final FormulaToken INVALID_REF = FormulaToken.ERROR_VALUES[3];


    /**
     * The value a cell gives while it waits to be calculated; a formula that meets it stops with
     * error 14 and is calculated again once the cell has its value.
     */
    public static final Object pendingValue = new FormulaToken((short) 14);

    private CellStyleHelper() {
    }

    /** Whether the token kind is an error value. */
    public static boolean isErrorType(int type) {
        return type >= FormulaToken.ERROR_TYPE && type <= LAST_ERROR;
    }

    /** Whether the value is an error token. */
    public static boolean isErrorValue(Object value) {
        return value instanceof FormulaToken && isErrorType(((FormulaToken) value).type);
    }

    /** Whether the token kind is a reference: a cell (3, 17) or an area (4, 18). */
    public static boolean isReferenceType(int type) {
        return type == 3 || type == 4 || type == 17 || type == 18;
    }

    /** The rows of the token's area or array; 1 for a single cell or value. */
    public static int rowCount(FormulaToken token) {
        if (token instanceof RectObject) {
            return ((RectObject) token).getRowCount();
        }
        if (token instanceof Area3DToken) {
            Area3DToken area = (Area3DToken) token;
            return area.lastRow - area.firstRow + 1;
        }
        if (token instanceof MatrixToken) {
            return ((MatrixToken) token).rows;
        }
        return 1;
    }

    /** The columns of the token's area or array; 1 for a single cell or value. */
    public static int colCount(FormulaToken token) {
        if (token instanceof RectObject) {
            return ((RectObject) token).getColumnCount();
        }
        if (token instanceof Area3DToken) {
            Area3DToken area = (Area3DToken) token;
            return area.lastCol - area.firstCol + 1;
        }
        if (token instanceof MatrixToken) {
            return ((MatrixToken) token).cols;
        }
        return 1;
    }

    /** Whether two cell contents are the same (both null, or equal). */
    public static boolean isSameValue(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /** Whether the value is the content of an empty cell. */
    public static boolean isEmptyValue(Object value) {
        return value == FormulaToken.BLANK;
    }

    /** Whether the value is the marker of a cell not yet calculated. */
    public static boolean isPending(Object value) {
        return value == pendingValue;
    }

    public static boolean isRecalcMarker(Object value) {
        return value == pendingValue;
    }

    /** Whether the value cannot be used yet (its cell is not calculated). */
    public static boolean isUnsupported(Object value) {
        return value == pendingValue;
    }

    /** Whether bit is set in flags. */
    public static boolean hasBit(int flags, int bit) {
        return (flags & bit) != 0;
    }

    /** Whether all the bits of mask are set in flags. */
    public static boolean hasBits(int flags, int mask) {
        return (flags & mask) == mask;
    }

    /** flags with the bits of mask set or cleared. */
    public static int setBits(int flags, boolean on, int mask) {
        return on ? flags | mask : flags & ~mask;
    }
}
