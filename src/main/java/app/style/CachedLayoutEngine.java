package app.style;

import java.awt.Color;
import java.util.Vector;
import app.format2.CellStyle;
import app.doc.model.DocumentModel;

public class CachedLayoutEngine {

    /**
     * comp is changed in place and the same reference is returned, so the caller's object already
     * carries the change. Ids with no case, such as 5 or 21, return comp unchanged. A null comp is
     * returned as is for those ids but throws NullPointerException for the matched ones.
     */
    public static CellStyle applyLineStyle(int buttonId, CellStyle comp) {
        
        switch (buttonId) {
            // Id 4 is the only case with a 0.5 line; every other matched id uses 1.5.
            case 4:
                comp.leftOffset = 0;
                comp.lineWidth = 0.5f;
                comp.lineColor = new Color(0x7F, 0x7F, 0x7F);  // #7f7f7f
                break;
            // Ids 14 to 20 and 42 to 48 form two runs of seven with the same color at the same
            // position. For example, 15 and 43 both use 0x9C,0xC2,0xE5. Changing one color without
            // its partner makes the two runs differ.
            case 14:
                comp.leftOffset = 0;
                comp.lineWidth = 1.5f;
                comp.lineColor = new Color(0x66, 0x66, 0x66);
                break;
            case 15:
                comp.leftOffset = 0;
                comp.lineWidth = 1.5f;
                comp.lineColor = new Color(0x9C, 0xC2, 0xE5);
                break;
            case 16:
                comp.leftOffset = 0;
                comp.lineWidth = 1.5f;
                comp.lineColor = new Color(0xF4, 0xB0, 0x83);
                break;
            case 17:
                comp.leftOffset = 0;
                comp.lineWidth = 1.5f;
                comp.lineColor = new Color(0xC9, 0xC9, 0xC9);
                break;
            case 18:
                comp.leftOffset = 0;
                comp.lineWidth = 1.5f;
                comp.lineColor = new Color(0xFF, 0xD9, 0x66);
                break;
            case 19:
                comp.leftOffset = 0;
                comp.lineWidth = 1.5f;
                comp.lineColor = new Color(0x8E, 0xAA, 0xDB);
                break;
            case 20:
                comp.leftOffset = 0;
                comp.lineWidth = 1.5f;
                comp.lineColor = new Color(0xA8, 0xD0, 0x8D);
                break;
            case 42:
                comp.leftOffset = 0;
                comp.lineWidth = 1.5f;
                comp.lineColor = new Color(0x66, 0x66, 0x66);
                break;
            case 43:
                comp.leftOffset = 0;
                comp.lineWidth = 1.5f;
                comp.lineColor = new Color(0x9C, 0xC2, 0xE5);
                break;
            case 44:
                comp.leftOffset = 0;
                comp.lineWidth = 1.5f;
                comp.lineColor = new Color(0xF4, 0xB0, 0x83);
                break;
            case 45:
                comp.leftOffset = 0;
                comp.lineWidth = 1.5f;
                comp.lineColor = new Color(0xC9, 0xC9, 0xC9);
                break;
            case 46:
                comp.leftOffset = 0;
                comp.lineWidth = 1.5f;
                comp.lineColor = new Color(0xFF, 0xD9, 0x66);
                break;
            case 47:
                comp.leftOffset = 0;
                comp.lineWidth = 1.5f;
                comp.lineColor = new Color(0x8E, 0xAA, 0xDB);
                break;
            case 48:
                comp.leftOffset = 0;
                comp.lineWidth = 1.5f;
                comp.lineColor = new Color(0xA8, 0xD0, 0x8D);
                break;
        }
        
        return comp;
    }

    /**
     * Only ids 4 and 14 to 20 match here. Ids 42 to 48 get the same line widths and colors from
     * applyLineStyle but keep their offsets. Any other id returns comp untouched. comp is changed
     * in place and the same reference is returned.
     */
    public static CellStyle clearOffsets(int buttonId, CellStyle comp) {
        switch (buttonId) {
            case 4:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                // These four -2 values overwrite any offsets set before, including the leftOffset
                // of 0 that applyLineStyle writes. Order matters: calling applyLineStyle after
                // this for id 4 puts leftOffset back to 0 while right, top and bottom stay at -2.
                comp.leftOffset = -2;
                comp.rightOffset = -2;
                comp.topOffset = -2;
                comp.bottomOffset = -2;
                break;
        }
        return comp;
    }

    /** Returns the style code for the given button, or Integer.MIN_VALUE when it has none. */
    public static int computeFontValue(DocumentModel model,int buttonId) {
        
        switch (buttonId) {
            case 6:
                // Only the first Color argument varies between ids; the second is white for every
                // case. Ids 6, 14 to 27, 49 to 55 and 98 to 104 pass white for both.
                return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 14:
                return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 15:
                return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 16:
                return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 17:
                return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 18:
                return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 19:
                return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 20:
                return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 21:
                return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 22:
                return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 23:
                return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 24:
                return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 25:
                return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 26:
                return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 27:
                return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 28:
                // Ids 28 to 34, 35 to 41, 70 to 76, 77 to 83 and 84 to 90 repeat the same seven
                // first colors in the same order: black, (91,155,213), (237,125,49),
                // (165,165,165), (255,192,0), (68,114,196), (112,173,71). For example, 29, 36, 71,
                // 78 and 85 all pass (91,155,213).
                return computeStyleCode(model,1, new Color(0,0,0), new Color(255,255,255));
            case 29:
                return computeStyleCode(model,1, new Color(91,155,213), new Color(255,255,255));
            case 30:
                return computeStyleCode(model,1, new Color(237,125,49), new Color(255,255,255));
            case 31:
                return computeStyleCode(model,1, new Color(165,165,165), new Color(255,255,255));
            case 32:
                return computeStyleCode(model,1, new Color(255,192,0), new Color(255,255,255));
            case 33:
                return computeStyleCode(model,1, new Color(68,114,196), new Color(255,255,255));
            case 34:
                return computeStyleCode(model,1, new Color(112,173,71), new Color(255,255,255));
            case 35:
                return computeStyleCode(model,1, new Color(0,0,0), new Color(255,255,255));
            case 36:
                return computeStyleCode(model,1, new Color(91,155,213), new Color(255,255,255));
            case 37:
                return computeStyleCode(model,1, new Color(237,125,49), new Color(255,255,255));
            case 38:
                return computeStyleCode(model,1, new Color(165,165,165), new Color(255,255,255));
            case 39:
                return computeStyleCode(model,1, new Color(255,192,0), new Color(255,255,255));
            case 40:
                return computeStyleCode(model,1, new Color(68,114,196), new Color(255,255,255));
            case 41:
                return computeStyleCode(model,1, new Color(112,173,71), new Color(255,255,255));
            case 49:
                return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 50:
                return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 51:
                return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 52:
                return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 53:
                return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 54:
                return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 55:
                return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
            case 70:
                return computeStyleCode(model,1, new Color(0,0,0), new Color(255,255,255));
            case 71:
                return computeStyleCode(model,1, new Color(91,155,213), new Color(255,255,255));
            case 72:
                return computeStyleCode(model,1, new Color(237,125,49), new Color(255,255,255));
            case 73:
                return computeStyleCode(model,1, new Color(165,165,165), new Color(255,255,255));
            case 74:
                return computeStyleCode(model,1, new Color(255,192,0), new Color(255,255,255));
            case 75:
                return computeStyleCode(model,1, new Color(68,114,196), new Color(255,255,255));
            case 76:
                return computeStyleCode(model,1, new Color(112,173,71), new Color(255,255,255));
            case 77:
                return computeStyleCode(model,1, new Color(0,0,0), new Color(255,255,255));
            case 78:
                return computeStyleCode(model,1, new Color(91,155,213), new Color(255,255,255));
            case 79:
                return computeStyleCode(model,1, new Color(237,125,49), new Color(255,255,255));
            case 80:
                return computeStyleCode(model,1, new Color(165,165,165), new Color(255,255,255));
            case 81:
                return computeStyleCode(model,1, new Color(255,192,0), new Color(255,255,255));
            case 82:
                return computeStyleCode(model,1, new Color(68,114,196), new Color(255,255,255));
            case 83:
                return computeStyleCode(model,1, new Color(112,173,71), new Color(255,255,255));
            case 84:
                return computeStyleCode(model,1, new Color(0,0,0), new Color(255,255,255));
            case 85:
                return computeStyleCode(model,1, new Color(91,155,213), new Color(255,255,255));
            case 86:
                return computeStyleCode(model,1, new Color(237,125,49), new Color(255,255,255));
            case 87:
                return computeStyleCode(model,1, new Color(165,165,165), new Color(255,255,255));
            case 88:
                return computeStyleCode(model,1, new Color(255,192,0), new Color(255,255,255));
            case 89:
                return computeStyleCode(model,1, new Color(68,114,196), new Color(255,255,255));
            case 90:
                return computeStyleCode(model,1, new Color(112,173,71), new Color(255,255,255));
            case 98:
                return computeStyleCode(model,1, new Color(255, 255, 255), new Color(255,255,255));
            case 99:
                return computeStyleCode(model,1, new Color(255, 255, 255), new Color(255,255,255));
            case 100:
                return computeStyleCode(model,1, new Color(255, 255, 255), new Color(255,255,255));
            case 101:
                return computeStyleCode(model,1, new Color(255, 255, 255), new Color(255,255,255));
            case 102:
                return computeStyleCode(model,1, new Color(255, 255, 255), new Color(255,255,255));
            case 103:
                return computeStyleCode(model,1, new Color(255, 255, 255), new Color(255,255,255));
            case 104:
                return computeStyleCode(model,1, new Color(255, 255, 255), new Color(255,255,255));

            default:
                break;
        }
        // Reached for any id without a case, such as 2 to 5, 7 to 13, 42 to 48, 56 to 69 or 91 to
        // 97. Callers have to compare the result with Integer.MIN_VALUE before using it as a code.
        return Integer.MIN_VALUE;

    }

    /**
     * Returns a three-element Vector in a fixed order: index 0 is the cell flag (Boolean), index 1
     * the table flag (Boolean), index 2 the Color. Callers read it by position, so reordering the
     * adds below breaks them. At most one flag is ever true. An id with no case gives false, false
     * and black.
     */
    public static Vector getStyleFlags(int buttonId) {
        boolean hasCellProperties=false;
        boolean hasTableProperties=false;
        // Black is the result for every id that assigns no color, namely 2 to 27 and 56 to 69, as
        // well as for ids with no case.
        Color c = new Color(0,0,0);
        switch (buttonId) {
            case 2:
                hasCellProperties=true;
                break;
            case 3:
                hasCellProperties=true;
                break;
            case 4:
                hasCellProperties=true;
                break;
            case 5:
                hasCellProperties=true;
                break;
            // Id 6 is the only table-flag id outside 98 to 104 and assigns no color, so index 2
            // stays black.
            case 6:
                hasTableProperties=true;
                break;
            case 7:
                hasCellProperties=true;
                break;
            case 8:
                hasCellProperties=true;
                break;
            case 9:
                hasCellProperties=true;
                break;
            case 10:
                hasCellProperties=true;
                break;
            case 11:
                hasCellProperties=true;
                break;
            case 12:
                hasCellProperties=true;
                break;
            case 13:
                hasCellProperties=true;
                break;
            case 14:
                hasCellProperties=true;
                break;
            case 15:
                hasCellProperties=true;
                break;
            case 16:
                hasCellProperties=true;
                break;
            case 17:
                hasCellProperties=true;
                break;
            case 18:
                hasCellProperties=true;
                break;
            case 19:
                hasCellProperties=true;
                break;
            case 20:
                hasCellProperties=true;
                break;
            case 21:
                hasCellProperties=true;
                break;
            case 22:
                hasCellProperties=true;
                break;
            case 23:
                hasCellProperties=true;
                break;
            case 24:
                hasCellProperties=true;
                break;
            case 25:
                hasCellProperties=true;
                break;
            case 26:
                hasCellProperties=true;
                break;
            case 27:
                hasCellProperties=true;
                break;
            case 28:
                hasCellProperties = true;
                // Ids 28 to 41 and 70 to 90 all give white here, while computeFontValue passes a
                // colored first argument for the same ids. For example, 29 gives white here and
                // (91,155,213) there.
                c = new Color(255,255,255);
                break;
            case 29:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 30:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 31:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 32:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 33:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 34:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 35:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 36:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 37:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 38:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 39:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 40:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 41:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 42:
                hasCellProperties = true;
                // Ids 42 to 48, 49 to 55, 91 to 97 and 98 to 104 each step through the same seven
                // colors in this order: black, (46,116,181), (196,89,17), (123,123,123),
                // (191,143,0), (47,84,150), (83,129,53). For example, 43, 50, 92 and 99 all give
                // (46,116,181). Black is set explicitly here although it matches the default.
                c = new Color(0,0,0);
                break;
            case 43:
                hasCellProperties = true;
                c = new Color(46,116,181);
                break;
            case 44:
                hasCellProperties = true;
                c = new Color(196,89,17);
                break;
            case 45:
                hasCellProperties = true;
                c = new Color(123,123,123);
                break;
            case 46:
                hasCellProperties = true;
                c = new Color(191,143,0);
                break;
            case 47:
                hasCellProperties = true;
                c = new Color(47,84,150);
                break;
            case 48:
                hasCellProperties = true;
                c = new Color(83,129,53);
                break;
            case 49:
                hasCellProperties = true;
                c = new Color(0,0,0);
                break;
            case 50:
                hasCellProperties = true;
                c = new Color(46,116,181);
                break;
            case 51:
                hasCellProperties = true;
                c = new Color(196,89,17);
                break;
            case 52:
                hasCellProperties = true;
                c = new Color(123,123,123);
                break;
            case 53:
                hasCellProperties = true;
                c = new Color(191,143,0);
                break;
            case 54:
                hasCellProperties = true;
                c = new Color(47,84,150);
                break;
            case 55:
                hasCellProperties = true;
                c = new Color(83,129,53);
                break;
            case 56:
                hasCellProperties = true;
                break;
            case 57:
                hasCellProperties = true;
                break;
            case 58:
                hasCellProperties = true;
                break;
            case 59:
                hasCellProperties = true;
                break;
            case 60:
                hasCellProperties = true;
                break;
            case 61:
                hasCellProperties = true;
                break;
            case 62:
                hasCellProperties = true;
                break;
            case 63:
                hasCellProperties = true;
                break;
            case 64:
                hasCellProperties = true;
                break;
            case 65:
                hasCellProperties = true;
                break;
            case 66:
                hasCellProperties = true;
                break;
            case 67:
                hasCellProperties = true;
                break;
            case 68:
                hasCellProperties = true;
                break;
            case 69:
                hasCellProperties = true;
                break;
            case 70:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 71:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 72:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 73:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 74:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 75:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 76:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 77:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 78:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 79:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 80:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 81:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 82:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 83:
                hasCellProperties = true;
                c = new Color(255,255,255);
                break;
            case 84:
                // Here the color is assigned before the flag; for ids 84 to 90 this gives the same
                // result as the reverse order used elsewhere.
                c=new Color(255,255,255);
                hasCellProperties = true;
                break;
            case 85:
                c=new Color(255,255,255);
                hasCellProperties = true;
                break;
            case 86:
                c=new Color(255,255,255);
                hasCellProperties = true;
                break;
            case 87:
                c=new Color(255,255,255);
                hasCellProperties = true;
                break;
            case 88:
                c=new Color(255,255,255);
                hasCellProperties = true;
                break;
            case 89:
                c=new Color(255,255,255);
                hasCellProperties = true;
                break;
            case 90:
                c=new Color(255,255,255);
                hasCellProperties = true;
                break;
            case 91:
                hasCellProperties = true;
                c = new Color(0, 0, 0);
                break;
            case 92:
                hasCellProperties = true;
                c = new Color(46, 116, 181);
                break;
            case 93:
                hasCellProperties = true;
                c = new Color(196, 89, 17);
                break;
            case 94:
                hasCellProperties = true;
                c = new Color(123, 123, 123);
                break;
            case 95:
                hasCellProperties = true;
                c = new Color(191, 143, 0);
                break;
            case 96:
                hasCellProperties = true;
                c = new Color(47, 84, 150);
                break;
            case 97:
                hasCellProperties = true;
                c = new Color(83, 129, 53);
                break;
            case 98:
                // Ids 98 to 104 set the table flag instead of the cell flag, so index 0 stays
                // false for them, and unlike id 6 they carry a color.
                hasTableProperties = true;
                c = new Color(0, 0, 0);
                break;
            case 99:
                hasTableProperties = true;
                c = new Color(46, 116, 181);
                break;
            case 100:
                hasTableProperties = true;
                c = new Color(196, 89, 17);
                break;
            case 101:
                hasTableProperties = true;
                c = new Color(123, 123, 123);
                break;
            case 102:
                hasTableProperties = true;
                c = new Color(191, 143, 0);
                break;
            case 103:
                hasTableProperties = true;
                c = new Color(47, 84, 150);
                break;
            case 104:
                hasTableProperties = true;
                c = new Color(83, 129, 53);
                break;
            default:
                break;
        }

        // [cell flag, table flag, color]
        Vector res=new Vector();
        res.add(Boolean.valueOf(hasCellProperties));
        res.add(Boolean.valueOf(hasTableProperties));
        res.add(c);
        return res;
    }
}
