package app.style;

import game.commonkit.CellAttributes3;

import app.attrs.CellHelper;

import app.doc.model.DocumentModel;
import app.format2.CellStyle;

import java.awt.Color;
import java.util.Vector;

/*
 * Helpers for cell styling: apply border settings to a CellStyle, build style
 * flag vectors, and compute an effect style code for a document.
 */
public class CellStyles {

    /**
     * Applies left border settings to a CellStyle for a style code; for odd num
     * the top border style is also set to -2. Returns the style, or null if the
     * code is not handled.
     */
    public static CellStyle applyBorderStyle(int excelStyle, CellStyle style, int num) {
        // Java's remainder keeps the sign of num. So num = 3 gives 1 and takes this branch, while
        // num = -3 gives -1 and falls to the else branch as if it were even.
        if (num % 2 == 1) {
            // Codes 84 to 90 set a solid left border of width 1.5 in a color chosen by the code,
            // and also set topStyle to -2. Codes 98 to 104 only set leftStyle to -2 and keep the
            // left width and color the caller had.
            switch (excelStyle) {
            case 84:
                style.topStyle = -2;
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(0, 0, 0);
                // The same instance that was passed in is changed and returned, so the caller's
                // object is already updated even if the return value is ignored.
                return style;
            case 85:
                style.topStyle = -2;
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(91, 155, 213);
                return style;
            case 86:
                style.topStyle = -2;
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(237, 125, 49);
                return style;
            case 87:
                style.topStyle = -2;
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(165, 165, 165);
                return style;
            case 88:
                style.topStyle = -2;
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(255, 192, 0);
                return style;
            case 89:
                style.topStyle = -2;
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(68, 114, 196);
                return style;
            case 90:
                style.topStyle = -2;
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(112, 173, 71);
                return style;
            case 98:
                style.leftStyle = -2;
                return style;
            case 99:
                style.leftStyle = -2;
                return style;
            case 100:
                style.leftStyle = -2;
                return style;
            case 101:
                style.leftStyle = -2;
                return style;
            case 102:
                style.leftStyle = -2;
                return style;
            case 103:
                style.leftStyle = -2;
                return style;
            case 104:
                style.leftStyle = -2;
                return style;
            // Any other code returns null before touching style. An unknown code with a null style
            // therefore throws nothing, while a handled code with a null style throws
            // NullPointerException.
            default:
                return null;
            }
        } else {
            // Each code uses the same width and color as the odd branch, but topStyle is left as
            // the caller set it.
            switch (excelStyle) {
            case 84:
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(0, 0, 0);
                return style;
            case 85:
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(91, 155, 213);
                return style;
            case 86:
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(237, 125, 49);
                return style;
            case 87:
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(165, 165, 165);
                return style;
            case 88:
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(255, 192, 0);
                return style;
            case 89:
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(68, 114, 196);
                return style;
            case 90:
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(112, 173, 71);
                return style;
            case 98:
                style.leftStyle = -2;
                return style;
            case 99:
                style.leftStyle = -2;
                return style;
            case 100:
                style.leftStyle = -2;
                return style;
            case 101:
                style.leftStyle = -2;
                return style;
            case 102:
                style.leftStyle = -2;
                return style;
            case 103:
                style.leftStyle = -2;
                return style;
            case 104:
                style.leftStyle = -2;
                return style;
            default:
                return null;
            }
        }
    }

    /**
     * Applies top and bottom border settings to a CellStyle.
     */
    public static CellStyle applyFillStyle(int excelStyle, CellStyle style, int num) {
        // This test uses == 0, so num = -3 gives -1 and takes the odd branch here. In
        // applyBorderStyle the same num is handled like an even value.
        if (num % 2 == 0) {
            // Codes 84 to 90 give the top and bottom borders the same solid style, width 1.5 and
            // color. Codes 98 to 104 set only bottomStyle to -2 and keep the top border as it was.
            switch (excelStyle) {
            case 84:
                style.topStyle = 0;
                style.topWidth = 1.5f;
                style.topColor = new Color(0, 0, 0);
                style.bottomStyle = 0;
                style.bottomWidth = 1.5f;
                style.bottomColor = new Color(0, 0, 0);
                return style;
            case 85:
                style.topStyle = 0;
                style.topWidth = 1.5f;
                style.topColor = new Color(91, 155, 213);
                style.bottomStyle = 0;
                style.bottomWidth = 1.5f;
                style.bottomColor = new Color(91, 155, 213);
                return style;
            case 86:
                style.topStyle = 0;
                style.topWidth = 1.5f;
                style.topColor = new Color(237, 125, 49);
                style.bottomStyle = 0;
                style.bottomWidth = 1.5f;
                style.bottomColor = new Color(237, 125, 49);
                return style;
            case 87:
                style.topStyle = 0;
                style.topWidth = 1.5f;
                style.topColor = new Color(165, 165, 165);
                style.bottomStyle = 0;
                style.bottomWidth = 1.5f;
                style.bottomColor = new Color(165, 165, 165);
                return style;
            case 88:
                style.topStyle = 0;
                style.topWidth = 1.5f;
                style.topColor = new Color(255, 192, 0);
                style.bottomStyle = 0;
                style.bottomWidth = 1.5f;
                style.bottomColor = new Color(255, 192, 0);
                return style;
            case 89:
                style.topStyle = 0;
                style.topWidth = 1.5f;
                style.topColor = new Color(68, 114, 196);
                style.bottomStyle = 0;
                style.bottomWidth = 1.5f;
                style.bottomColor = new Color(68, 114, 196);
                return style;
            case 90:
                style.topStyle = 0;
                style.topWidth = 1.5f;
                style.topColor = new Color(112, 173, 71);
                style.bottomStyle = 0;
                style.bottomWidth = 1.5f;
                style.bottomColor = new Color(112, 173, 71);
                return style;
            case 98:
                style.bottomStyle = -2;
                return style;
            case 99:
                style.bottomStyle = -2;
                return style;
            case 100:
                style.bottomStyle = -2;
                return style;
            case 101:
                style.bottomStyle = -2;
                return style;
            case 102:
                style.bottomStyle = -2;
                return style;
            case 103:
                style.bottomStyle = -2;
                return style;
            case 104:
                style.bottomStyle = -2;
                return style;
            // Unhandled codes return null and leave style unchanged.
            default:
                return null;
            }
        } else {
            // With odd num only the bottom border changes; the top border keeps whatever the
            // caller set.
            switch (excelStyle) {
            case 84:
                style.bottomStyle = 0;
                style.bottomWidth = 1.5f;
                style.bottomColor = new Color(0, 0, 0);
                return style;
            case 85:
                style.bottomStyle = 0;
                style.bottomWidth = 1.5f;
                style.bottomColor = new Color(91, 155, 213);
                return style;
            case 86:
                style.bottomStyle = 0;
                style.bottomWidth = 1.5f;
                style.bottomColor = new Color(237, 125, 49);
                return style;
            case 87:
                style.bottomStyle = 0;
                style.bottomWidth = 1.5f;
                style.bottomColor = new Color(165, 165, 165);
                return style;
            case 88:
                style.bottomStyle = 0;
                style.bottomWidth = 1.5f;
                style.bottomColor = new Color(255, 192, 0);
                return style;
            case 89:
                style.bottomStyle = 0;
                style.bottomWidth = 1.5f;
                style.bottomColor = new Color(68, 114, 196);
                return style;
            case 90:
                style.bottomStyle = 0;
                style.bottomWidth = 1.5f;
                style.bottomColor = new Color(112, 173, 71);
                return style;
            case 98:
                style.bottomStyle = -2;
                return style;
            case 99:
                style.bottomStyle = -2;
                return style;
            case 100:
                style.bottomStyle = -2;
                return style;
            case 101:
                style.bottomStyle = -2;
                return style;
            case 102:
                style.bottomStyle = -2;
                return style;
            case 103:
                style.bottomStyle = -2;
                return style;
            case 104:
                style.bottomStyle = -2;
                return style;
            // Unhandled codes return null and leave style unchanged.
            default:
                return null;
            }
        }
    }

    /**
     * Applies a combined border style (top and left, or left only, depending on num).
     */
    public static CellStyle applyCombinedStyle(int excelStyle, CellStyle style, int num) {
        // even num -> setting top/left combo; odd -> left
        if (num % 2 == 0) {
            // The == 0 test sends a negative odd num such as -3 to the odd branch. Codes 84 to 90
            // give top and left the same color and width 1.5. Codes 98 to 104 touch only
            // leftStyle, so the top border is not set to -2 in either branch.
            switch (excelStyle) {
            case 84:
                style.topStyle = 0;
                style.topWidth = 1.5f;
                style.topColor = new Color(0, 0, 0);
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(0, 0, 0);
                return style;
            case 85:
                style.topStyle = 0;
                style.topWidth = 1.5f;
                style.topColor = new Color(91, 155, 213);
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(91, 155, 213);
                return style;
            case 86:
                style.topStyle = 0;
                style.topWidth = 1.5f;
                style.topColor = new Color(237, 125, 49);
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(237, 125, 49);
                return style;
            case 87:
                style.topStyle = 0;
                style.topWidth = 1.5f;
                style.topColor = new Color(165, 165, 165);
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(165, 165, 165);
                return style;
            case 88:
                style.topStyle = 0;
                style.topWidth = 1.5f;
                style.topColor = new Color(255, 192, 0);
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(255, 192, 0);
                return style;
            case 89:
                style.topStyle = 0;
                style.topWidth = 1.5f;
                style.topColor = new Color(68, 114, 196);
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(68, 114, 196);
                return style;
            case 90:
                style.topStyle = 0;
                style.topWidth = 1.5f;
                style.topColor = new Color(112, 173, 71);
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(112, 173, 71);
                return style;
            case 98:
                style.leftStyle = -2;
                return style;
            case 99:
                style.leftStyle = -2;
                return style;
            case 100:
                style.leftStyle = -2;
                return style;
            case 101:
                style.leftStyle = -2;
                return style;
            case 102:
                style.leftStyle = -2;
                return style;
            case 103:
                style.leftStyle = -2;
                return style;
            case 104:
                style.leftStyle = -2;
                return style;
            // Unhandled codes return null and leave style unchanged.
            default:
                return null;
            }
        } else {
            // This branch sets the same fields and values as the even branch of applyBorderStyle:
            // left side only, with the top border untouched.
            switch (excelStyle) {
            case 84:
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(0, 0, 0);
                return style;
            case 85:
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(91, 155, 213);
                return style;
            case 86:
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(237, 125, 49);
                return style;
            case 87:
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(165, 165, 165);
                return style;
            case 88:
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(255, 192, 0);
                return style;
            case 89:
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(68, 114, 196);
                return style;
            case 90:
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(112, 173, 71);
                return style;
            case 98:
                style.leftStyle = -2;
                return style;
            case 99:
                style.leftStyle = -2;
                return style;
            case 100:
                style.leftStyle = -2;
                return style;
            case 101:
                style.leftStyle = -2;
                return style;
            case 102:
                style.leftStyle = -2;
                return style;
            case 103:
                style.leftStyle = -2;
                return style;
            case 104:
                style.leftStyle = -2;
                return style;
            // Unhandled codes return null and leave style unchanged.
            default:
                return null;
            }
        }
    }

    /**
     * Returns [Boolean, Boolean, Color] for a style code.
     */
    public static Vector getCellFlags(int excel) {
        // Every listed code sets bold and italic together. Any code outside 21 to 27 and 49 to 55
        // returns false, false and black.
        boolean bold = false;
        boolean italic = false;
        // Codes 21 to 27 never change this value, and code 49 sets the same black again, so only
        // codes 50 to 55 return a color other than black.
        Color barColor = new Color(0, 0, 0);

        switch (excel) {
        case 21:
            bold = true;
            italic = true;
            break;
        case 22:
            bold = true;
            italic = true;
            break;
        case 23:
            bold = true;
            italic = true;
            break;
        case 24:
            bold = true;
            italic = true;
            break;
        case 25:
            bold = true;
            italic = true;
            break;
        case 26:
            bold = true;
            italic = true;
            break;
        case 27:
            bold = true;
            italic = true;
            break;
        case 49:
            bold = true;
            italic = true;
            barColor = new Color(0, 0, 0);
            break;
        case 50:
            bold = true;
            italic = true;
            barColor = new Color(46, 116, 181);
            break;
        case 51:
            bold = true;
            italic = true;
            barColor = new Color(196, 89, 17);
            break;
        case 52:
            bold = true;
            italic = true;
            barColor = new Color(123, 123, 123);
            break;
        case 53:
            bold = true;
            italic = true;
            barColor = new Color(191, 143, 0);
            break;
        case 54:
            bold = true;
            italic = true;
            barColor = new Color(47, 84, 150);
            break;
        case 55:
            bold = true;
            italic = true;
            barColor = new Color(83, 129, 53);
            break;
        }

        // The element order is fixed: index 0 is bold, index 1 is italic and index 2 is the bar
        // color. A new Vector and a new Color are built on each call, so no result is shared
        // between calls.
        Vector v = new Vector();
        v.add(Boolean.valueOf(bold));
        v.add(Boolean.valueOf(italic));
        v.add(barColor);
        return v;
    }

    /**
     * Returns the same three elements in the same order as getCellFlags for every code, with the
     * same case list and colors.
     */
    public static Vector getRowFlags(int excel) {
        // same logic as getCellFlags
        boolean bold = false;
        boolean italic = false;
        Color barColor = new Color(0, 0, 0);
        switch (excel) {
        case 21: bold = true; italic = true; break;
        case 22: bold = true; italic = true; break;
        case 23: bold = true; italic = true; break;
        case 24: bold = true; italic = true; break;
        case 25: bold = true; italic = true; break;
        case 26: bold = true; italic = true; break;
        case 27: bold = true; italic = true; break;
        case 49: bold = true; italic = true; barColor = new Color(0,0,0); break;
        case 50: bold = true; italic = true; barColor = new Color(46,116,181); break;
        case 51: bold = true; italic = true; barColor = new Color(196,89,17); break;
        case 52: bold = true; italic = true; barColor = new Color(123,123,123); break;
        case 53: bold = true; italic = true; barColor = new Color(191,143,0); break;
        case 54: bold = true; italic = true; barColor = new Color(47,84,150); break;
        case 55: bold = true; italic = true; barColor = new Color(83,129,53); break;
        }
        Vector v = new Vector();
        v.add(Boolean.valueOf(bold));
        v.add(Boolean.valueOf(italic));
        v.add(barColor);
        return v;
    }

    /**
     * Returns the same three elements in the same order as getCellFlags for every code, with the
     * same case list and colors.
     */
    public static Vector getColumnFlags(int excel) {
        // same logic as getCellFlags
        boolean bold = false;
        boolean italic = false;
        Color barColor = new Color(0, 0, 0);
        switch (excel) {
        case 21: bold = true; italic = true; break;
        case 22: bold = true; italic = true; break;
        case 23: bold = true; italic = true; break;
        case 24: bold = true; italic = true; break;
        case 25: bold = true; italic = true; break;
        case 26: bold = true; italic = true; break;
        case 27: bold = true; italic = true; break;
        case 49: bold = true; italic = true; barColor = new Color(0,0,0); break;
        case 50: bold = true; italic = true; barColor = new Color(46,116,181); break;
        case 51: bold = true; italic = true; barColor = new Color(196,89,17); break;
        case 52: bold = true; italic = true; barColor = new Color(123,123,123); break;
        case 53: bold = true; italic = true; barColor = new Color(191,143,0); break;
        case 54: bold = true; italic = true; barColor = new Color(47,84,150); break;
        case 55: bold = true; italic = true; barColor = new Color(83,129,53); break;
        }
        Vector v = new Vector();
        v.add(Boolean.valueOf(bold));
        v.add(Boolean.valueOf(italic));
        v.add(barColor);
        return v;
    }

    /**
     * Returns the same three elements in the same order as getCellFlags for every code, with the
     * same case list and colors.
     */
    public static Vector getTotalFlags(int excel) {
        // same logic as getCellFlags
        boolean bold = false;
        boolean italic = false;
        Color barColor = new Color(0, 0, 0);
        switch (excel) {
        case 21: bold = true; italic = true; break;
        case 22: bold = true; italic = true; break;
        case 23: bold = true; italic = true; break;
        case 24: bold = true; italic = true; break;
        case 25: bold = true; italic = true; break;
        case 26: bold = true; italic = true; break;
        case 27: bold = true; italic = true; break;
        case 49: bold = true; italic = true; barColor = new Color(0,0,0); break;
        case 50: bold = true; italic = true; barColor = new Color(46,116,181); break;
        case 51: bold = true; italic = true; barColor = new Color(196,89,17); break;
        case 52: bold = true; italic = true; barColor = new Color(123,123,123); break;
        case 53: bold = true; italic = true; barColor = new Color(191,143,0); break;
        case 54: bold = true; italic = true; barColor = new Color(47,84,150); break;
        case 55: bold = true; italic = true; barColor = new Color(83,129,53); break;
        }

        Vector v = new Vector();
        v.add(Boolean.valueOf(bold));
        v.add(Boolean.valueOf(italic));
        v.add(barColor);
        return v;
    }

    /**
     * Computes an effect style code for the given document and colors.
     */
    private static int computeStyleCode(DocumentModel book, int create, Color barColor, Color fontColor) {
        // The value from CellHelper.getBook(book) is passed instead of the model itself. Only
        // create, barColor and fontColor come from the caller; every other argument is a fixed
        // constant, so two calls with equal inputs pass identical arguments.
        return CellAttributes3.encodeEffectSimple(CellHelper.getBook(book), 268435479, -1, create, -1, barColor, -1, fontColor, 0);
    }
}
