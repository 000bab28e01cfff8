package app.style;

import app.doc.model.DocumentModel;
import app.format2.CellStyle;
import java.awt.Color;

/**
 * CellStyles — style application and style-code resolution for cells.
 * Resolves style integers against the document model with per-cell background colors.
 */
public class CellStyles {

    /** Sets the line and alternate line of a CellStyle for the given style code; other codes leave it unchanged. */
    public static CellStyle applyStyle(int paramValue, CellStyle style) {
        // The style is edited in place and the same object is returned, so a caller holding the
        // argument sees the change too. For a listed code, a null style throws
        // NullPointerException on the first assignment. For any other code, a null style is
        // returned as null.
        switch(paramValue) {

            // Every case writes all six fields, line and alternate alike, so nothing from an
            // earlier style survives. Line style is always 0 and both widths are 0.5. Code 3 has a
            // line here but no entry in resolveStyle, which returns Integer.MIN_VALUE for it.
            case 3:
                style.lineStyle = 0;
                style.lineWidth = 0.5f;
                style.lineColor = new Color(127,127,127); // #7f7f7f
                style.altStyle = 0;
                style.altWidth = 0.5f;
                style.altColor = new Color(127,127,127); // #7f7f7f
                break;
            // Codes 70 to 76 match, in order, the backgrounds of codes 84 to 90 in resolveStyle.
            // For example, 70 black pairs with 84, 71 (91,155,213) with 85, and 76 (112,173,71)
            // with 90. Codes 70 to 76 themselves have no entry in resolveStyle.
            case 70:
                style.lineStyle = 0;
                style.lineWidth = 0.5f;
                style.lineColor = new Color(0,0,0); // #000000
                style.altStyle = 0;
                style.altWidth = 0.5f;
                style.altColor = new Color(0,0,0); // #000000
                break;
            case 71:
                style.lineStyle = 0;
                style.lineWidth = 0.5f;
                style.lineColor = new Color(91,155,213); // #5b9bd5
                style.altStyle = 0;
                style.altWidth = 0.5f;
                style.altColor = new Color(91,155,213); // #5b9bd5
                break;
            case 72:
                style.lineStyle = 0;
                style.lineWidth = 0.5f;
                style.lineColor = new Color(237,125,49); // #ed7d31
                style.altStyle = 0;
                style.altWidth = 0.5f;
                style.altColor = new Color(237,125,49); // #ed7d31
                break;
            case 73:
                style.lineStyle = 0;
                style.lineWidth = 0.5f;
                style.lineColor = new Color(165,165,165); // #a5a5a5
                style.altStyle = 0;
                style.altWidth = 0.5f;
                style.altColor = new Color(165,165,165); // #a5a5a5
                break;
            case 74:
                style.lineStyle = 0;
                style.lineWidth = 0.5f;
                style.lineColor = new Color(255,192,0); // #ffc000
                style.altStyle = 0;
                style.altWidth = 0.5f;
                style.altColor = new Color(255,192,0); // #ffc000
                break;
            case 75:
                style.lineStyle = 0;
                style.lineWidth = 0.5f;
                style.lineColor = new Color(68,114,196); // #4472c4
                style.altStyle = 0;
                style.altWidth = 0.5f;
                style.altColor = new Color(68,114,196); // #4472c4
                break;
            case 76:
                style.lineStyle = 0;
                style.lineWidth = 0.5f;
                style.lineColor = new Color(112,173,71); // #70ad47
                style.altStyle = 0;
                style.altWidth = 0.5f;
                style.altColor = new Color(112,173,71); // #70ad47
                break;
            // Codes 84 to 90 all get a white line and alternate line. These are the codes whose
            // backgrounds in resolveStyle are black or saturated colors rather than the pale
            // tints.
            case 84:
                style.lineStyle = 0;
                style.lineWidth = 0.5f;
                style.lineColor = new Color(255,255,255); // #ffffff
                style.altStyle = 0;
                style.altWidth = 0.5f;
                style.altColor = new Color(255,255,255); // #ffffff
                break;
            case 85:
                style.lineStyle = 0;
                style.lineWidth = 0.5f;
                style.lineColor = new Color(255,255,255); // #ffffff
                style.altStyle = 0;
                style.altWidth = 0.5f;
                style.altColor = new Color(255,255,255); // #ffffff
                break;
            case 86:
                style.lineStyle = 0;
                style.lineWidth = 0.5f;
                style.lineColor = new Color(255,255,255); // #ffffff
                style.altStyle = 0;
                style.altWidth = 0.5f;
                style.altColor = new Color(255,255,255); // #ffffff
                break;
            case 87:
                style.lineStyle = 0;
                style.lineWidth = 0.5f;
                style.lineColor = new Color(255,255,255); // #ffffff
                style.altStyle = 0;
                style.altWidth = 0.5f;
                style.altColor = new Color(255,255,255); // #ffffff
                break;
            case 88:
                style.lineStyle = 0;
                style.lineWidth = 0.5f;
                style.lineColor = new Color(255,255,255); // #ffffff
                style.altStyle = 0;
                style.altWidth = 0.5f;
                style.altColor = new Color(255,255,255); // #ffffff
                break;
            case 89:
                style.lineStyle = 0;
                style.lineWidth = 0.5f;
                style.lineColor = new Color(255,255,255); // #ffffff
                style.altStyle = 0;
                style.altWidth = 0.5f;
                style.altColor = new Color(255,255,255); // #ffffff
                break;
            case 90:
                style.lineStyle = 0;
                style.lineWidth = 0.5f;
                style.lineColor = new Color(255,255,255); // #ffffff
                style.altStyle = 0;
                style.altWidth = 0.5f;
                style.altColor = new Color(255,255,255); // #ffffff
                break;
            // Unlisted codes leave the style as it was, including every code that only has a
            // background in resolveStyle.
            default:
                break;
        }
        return style;
    }

    /** Resolves a style code through computeStyleCode with the code's background color; Integer.MIN_VALUE for unknown codes. */
    public static int resolveStyle(DocumentModel doc, int paramValue) {
        // Every listed code passes 1 and null and differs only in the background color, so adding
        // a code means adding one case with its color. Integer.MIN_VALUE marks a code with no
        // entry, and callers must test for it before using the result.
        switch(paramValue) {
            // Codes 2, 4, 5 and 6 share the same light gray (242,242,242).
            case 2:
                return computeStyleCode(doc, 1, new Color(242, 242, 242), null);
            case 4:
                return computeStyleCode(doc, 1, new Color(242, 242, 242), null);
            case 5:
                return computeStyleCode(doc, 1, new Color(242, 242, 242), null);
            case 6:
                return computeStyleCode(doc, 1, new Color(242, 242, 242), null);
            // Backgrounds run in blocks of seven in a fixed color order: (204,204,204),
            // (222,234,246), (251,228,213), (237,237,237), (255,242,204), (217,226,243),
            // (226,239,217). Blocks 14–20, 21–27, 28–34, 42–48, 49–55, 56–62, 63–69, 77–83, 91–97
            // and 98–104 repeat this order exactly. Changing one color in a single block makes
            // that block differ from the rest.
            case 14:
                return computeStyleCode(doc, 1, new Color(204, 204, 204), null);
            case 15:
                return computeStyleCode(doc, 1, new Color(222, 234, 246), null);
            case 16:
                return computeStyleCode(doc, 1, new Color(251, 228, 213), null);
            case 17:
                return computeStyleCode(doc, 1, new Color(237, 237, 237), null);
            case 18:
                return computeStyleCode(doc, 1, new Color(255, 242, 204), null);
            case 19:
                return computeStyleCode(doc, 1, new Color(217, 226, 243), null);
            case 20:
                return computeStyleCode(doc, 1, new Color(226, 239, 217), null);
            case 21:
                return computeStyleCode(doc, 1, new Color(204, 204, 204), null);
            case 22:
                return computeStyleCode(doc, 1, new Color(222, 234, 246), null);
            case 23:
                return computeStyleCode(doc, 1, new Color(251, 228, 213), null);
            case 24:
                return computeStyleCode(doc, 1, new Color(237, 237, 237), null);
            case 25:
                return computeStyleCode(doc, 1, new Color(255, 242, 204), null);
            case 26:
                return computeStyleCode(doc, 1, new Color(217, 226, 243), null);
            case 27:
                return computeStyleCode(doc, 1, new Color(226, 239, 217), null);
            case 28:
                return computeStyleCode(doc, 1, new Color(204, 204, 204), null);
            case 29:
                return computeStyleCode(doc, 1, new Color(222, 234, 246), null);
            case 30:
                return computeStyleCode(doc, 1, new Color(251, 228, 213), null);
            case 31:
                return computeStyleCode(doc, 1, new Color(237, 237, 237), null);
            case 32:
                return computeStyleCode(doc, 1, new Color(255, 242, 204), null);
            case 33:
                return computeStyleCode(doc, 1, new Color(217, 226, 243), null);
            case 34:
                return computeStyleCode(doc, 1, new Color(226, 239, 217), null);
            // Block 35 to 41 is the only one with a deeper shade of each color. For example, it
            // uses (153,153,153) in place of (204,204,204) and (189,214,238) in place of
            // (222,234,246).
            case 35:
                return computeStyleCode(doc, 1, new Color(153, 153, 153), null);
            case 36:
                return computeStyleCode(doc, 1, new Color(189, 214, 238), null);
            case 37:
                return computeStyleCode(doc, 1, new Color(247, 202, 172), null);
            case 38:
                return computeStyleCode(doc, 1, new Color(219, 219, 219), null);
            case 39:
                return computeStyleCode(doc, 1, new Color(255, 229, 153), null);
            case 40:
                return computeStyleCode(doc, 1, new Color(180, 198, 231), null);
            case 41:
                return computeStyleCode(doc, 1, new Color(197, 224, 179), null);
            case 42:
                return computeStyleCode(doc, 1, new Color(204, 204, 204), null);
            case 43:
                return computeStyleCode(doc, 1, new Color(222, 234, 246), null);
            case 44:
                return computeStyleCode(doc, 1, new Color(251, 228, 213), null);
            case 45:
                return computeStyleCode(doc, 1, new Color(237, 237, 237), null);
            case 46:
                return computeStyleCode(doc, 1, new Color(255, 242, 204), null);
            case 47:
                return computeStyleCode(doc, 1, new Color(217, 226, 243), null);
            case 48:
                return computeStyleCode(doc, 1, new Color(226, 239, 217), null);
            case 49:
                return computeStyleCode(doc, 1, new Color(204, 204, 204), null);
            case 50:
                return computeStyleCode(doc, 1, new Color(222, 234, 246), null);
            case 51:
                return computeStyleCode(doc, 1, new Color(251, 228, 213), null);
            case 52:
                return computeStyleCode(doc, 1, new Color(237, 237, 237), null);
            case 53:
                return computeStyleCode(doc, 1, new Color(255, 242, 204), null);
            case 54:
                return computeStyleCode(doc, 1, new Color(217, 226, 243), null);
            case 55:
                return computeStyleCode(doc, 1, new Color(226, 239, 217), null);
            case 56:
                return computeStyleCode(doc, 1, new Color(204, 204, 204), null);
            case 57:
                return computeStyleCode(doc, 1, new Color(222, 234, 246), null);
            case 58:
                return computeStyleCode(doc, 1, new Color(251, 228, 213), null);
            case 59:
                return computeStyleCode(doc, 1, new Color(237, 237, 237), null);
            case 60:
                return computeStyleCode(doc, 1, new Color(255, 242, 204), null);
            case 61:
                return computeStyleCode(doc, 1, new Color(217, 226, 243), null);
            case 62:
                return computeStyleCode(doc, 1, new Color(226, 239, 217), null);
            case 63:
                return computeStyleCode(doc, 1, new Color(204, 204, 204), null);
            case 64:
                return computeStyleCode(doc, 1, new Color(222, 234, 246), null);
            case 65:
                return computeStyleCode(doc, 1, new Color(251, 228, 213), null);
            case 66:
                return computeStyleCode(doc, 1, new Color(237, 237, 237), null);
            case 67:
                return computeStyleCode(doc, 1, new Color(255, 242, 204), null);
            case 68:
                return computeStyleCode(doc, 1, new Color(217, 226, 243), null);
            case 69:
                return computeStyleCode(doc, 1, new Color(226, 239, 217), null);
            case 77:
                return computeStyleCode(doc, 1, new Color(204, 204, 204), null);
            case 78:
                return computeStyleCode(doc, 1, new Color(222, 234, 246), null);
            case 79:
                return computeStyleCode(doc, 1, new Color(251, 228, 213), null);
            case 80:
                return computeStyleCode(doc, 1, new Color(237, 237, 237), null);
            case 81:
                return computeStyleCode(doc, 1, new Color(255, 242, 204), null);
            case 82:
                return computeStyleCode(doc, 1, new Color(217, 226, 243), null);
            case 83:
                return computeStyleCode(doc, 1, new Color(226, 239, 217), null);
            // Codes 84 to 90 use the same colors, in the same order, as the lines of codes 70 to
            // 76 in applyStyle.
            case 84:
                return computeStyleCode(doc, 1, new Color(0, 0, 0), null);
            case 85:
                return computeStyleCode(doc, 1, new Color(91, 155, 213), null);
            case 86:
                return computeStyleCode(doc, 1, new Color(237, 125, 49), null);
            case 87:
                return computeStyleCode(doc, 1, new Color(165, 165, 165), null);
            case 88:
                return computeStyleCode(doc, 1, new Color(255, 192, 0), null);
            case 89:
                return computeStyleCode(doc, 1, new Color(68, 114, 196), null);
            case 90:
                return computeStyleCode(doc, 1, new Color(112, 173, 71), null);
            case 91:
                return computeStyleCode(doc, 1, new Color(204, 204, 204), null);
            case 92:
                return computeStyleCode(doc, 1, new Color(222, 234, 246), null);
            case 93:
                return computeStyleCode(doc, 1, new Color(251, 228, 213), null);
            case 94:
                return computeStyleCode(doc, 1, new Color(237, 237, 237), null);
            case 95:
                return computeStyleCode(doc, 1, new Color(255, 242, 204), null);
            case 96:
                return computeStyleCode(doc, 1, new Color(217, 226, 243), null);
            case 97:
                return computeStyleCode(doc, 1, new Color(226, 239, 217), null);
            case 98:
                return computeStyleCode(doc, 1, new Color(204, 204, 204), null);
            case 99:
                return computeStyleCode(doc, 1, new Color(222, 234, 246), null);
            case 100:
                return computeStyleCode(doc, 1, new Color(251, 228, 213), null);
            case 101:
                return computeStyleCode(doc, 1, new Color(237, 237, 237), null);
            case 102:
                return computeStyleCode(doc, 1, new Color(255, 242, 204), null);
            case 103:
                return computeStyleCode(doc, 1, new Color(217, 226, 243), null);
            case 104:
                return computeStyleCode(doc, 1, new Color(226, 239, 217), null);
            // Codes 0, 1, 3, 7 to 13 and 70 to 76 land here, as do negative codes and anything
            // above 104.
            default:
                return Integer.MIN_VALUE;
        }
    }

}
