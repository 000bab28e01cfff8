package app.style;

import java.awt.Color;
import java.util.Vector;
import app.doc.model.DocumentModel;
import app.format2.CellStyle;

/*
 * 单元格样式：按样式编号取颜色、线条等设置
 */
public class CellStyles {

    /**
     * 按样式编号计算样式代码（只给主颜色），未知编号返回 Integer.MIN_VALUE
     */
    public static int fontStyleColors(DocumentModel model, int styleType) {
        // Ids with no case here (1, 3, 7–13, 70–76, anything above 104) fall through to
        // Integer.MIN_VALUE, so callers must test for that value before using the result as a
        // style code. Every call passes 1 and leaves the second colour null; only
        // borderStyleColors supplies one.
        switch (styleType) {
            // Ids 2, 4, 5 and 6 all map to the same grey. Id 3 is absent here and is handled only
            // in applyThemeStyle.
            case 2: return computeStyleCode(model, 1, new Color(242, 242, 242), null);

            case 4: return computeStyleCode(model, 1, new Color(242, 242, 242), null);
            case 5: return computeStyleCode(model, 1, new Color(242, 242, 242), null);
            case 6: return computeStyleCode(model, 1, new Color(242, 242, 242), null);

            // From 14 onward ids come in runs of seven that repeat the same colour order, e.g. 14,
            // 21, 28, 42 and 91 all start with (204, 204, 204). A new run has to keep that order
            // to line up with the other methods.
            case 14: return computeStyleCode(model, 1, new Color(204, 204, 204), null);
            case 15: return computeStyleCode(model, 1, new Color(222, 234, 246), null);
            case 16: return computeStyleCode(model, 1, new Color(251, 228, 213), null);
            case 17: return computeStyleCode(model, 1, new Color(237, 237, 237), null);
            case 18: return computeStyleCode(model, 1, new Color(255, 242, 204), null);
            case 19: return computeStyleCode(model, 1, new Color(217, 226, 243), null);
            case 20: return computeStyleCode(model, 1, new Color(226, 239, 217), null);

            case 21: return computeStyleCode(model, 1, new Color(204, 204, 204), null);
            case 22: return computeStyleCode(model, 1, new Color(222, 234, 246), null);
            case 23: return computeStyleCode(model, 1, new Color(251, 228, 213), null);
            case 24: return computeStyleCode(model, 1, new Color(237, 237, 237), null);
            case 25: return computeStyleCode(model, 1, new Color(255, 242, 204), null);
            case 26: return computeStyleCode(model, 1, new Color(217, 226, 243), null);
            case 27: return computeStyleCode(model, 1, new Color(226, 239, 217), null);

            case 28: return computeStyleCode(model, 1, new Color(204, 204, 204), null);
            case 29: return computeStyleCode(model, 1, new Color(222, 234, 246), null);
            case 30: return computeStyleCode(model, 1, new Color(251, 228, 213), null);
            case 31: return computeStyleCode(model, 1, new Color(237, 237, 237), null);
            case 32: return computeStyleCode(model, 1, new Color(255, 242, 204), null);
            case 33: return computeStyleCode(model, 1, new Color(217, 226, 243), null);
            case 34: return computeStyleCode(model, 1, new Color(226, 239, 217), null);

            // This run uses darker shades than the surrounding runs. It also differs from
            // borderStyleColors for the same ids: 35 is (153, 153, 153) here but (204, 204, 204)
            // there.
            case 35: return computeStyleCode(model, 1, new Color(153, 153, 153), null);
            case 36: return computeStyleCode(model, 1, new Color(189, 214, 238), null);
            case 37: return computeStyleCode(model, 1, new Color(247, 202, 172), null);
            case 38: return computeStyleCode(model, 1, new Color(219, 219, 219), null);
            case 39: return computeStyleCode(model, 1, new Color(255, 229, 153), null);
            case 40: return computeStyleCode(model, 1, new Color(180, 198, 231), null);
            case 41: return computeStyleCode(model, 1, new Color(197, 224, 179), null);

            case 42: return computeStyleCode(model, 1, new Color(204, 204, 204), null);
            case 43: return computeStyleCode(model, 1, new Color(222, 234, 246), null);
            case 44: return computeStyleCode(model, 1, new Color(251, 228, 213), null);
            case 45: return computeStyleCode(model, 1, new Color(237, 237, 237), null);
            case 46: return computeStyleCode(model, 1, new Color(255, 242, 204), null);
            case 47: return computeStyleCode(model, 1, new Color(217, 226, 243), null);
            case 48: return computeStyleCode(model, 1, new Color(226, 239, 217), null);

            case 49: return computeStyleCode(model, 1, new Color(204, 204, 204), null);
            case 50: return computeStyleCode(model, 1, new Color(222, 234, 246), null);
            case 51: return computeStyleCode(model, 1, new Color(251, 228, 213), null);
            case 52: return computeStyleCode(model, 1, new Color(237, 237, 237), null);
            case 53: return computeStyleCode(model, 1, new Color(255, 242, 204), null);
            case 54: return computeStyleCode(model, 1, new Color(217, 226, 243), null);
            case 55: return computeStyleCode(model, 1, new Color(226, 239, 217), null);

            case 56: return computeStyleCode(model, 1, new Color(204, 204, 204), null);
            case 57: return computeStyleCode(model, 1, new Color(222, 234, 246), null);
            case 58: return computeStyleCode(model, 1, new Color(251, 228, 213), null);
            case 59: return computeStyleCode(model, 1, new Color(237, 237, 237), null);
            case 60: return computeStyleCode(model, 1, new Color(255, 242, 204), null);
            case 61: return computeStyleCode(model, 1, new Color(217, 226, 243), null);
            case 62: return computeStyleCode(model, 1, new Color(226, 239, 217), null);

            case 63: return computeStyleCode(model, 1, new Color(204, 204, 204), null);
            case 64: return computeStyleCode(model, 1, new Color(222, 234, 246), null);
            case 65: return computeStyleCode(model, 1, new Color(251, 228, 213), null);
            case 66: return computeStyleCode(model, 1, new Color(237, 237, 237), null);
            case 67: return computeStyleCode(model, 1, new Color(255, 242, 204), null);
            case 68: return computeStyleCode(model, 1, new Color(217, 226, 243), null);
            case 69: return computeStyleCode(model, 1, new Color(226, 239, 217), null);

            // Ids 70–76 are skipped here; they appear only in applyThemeStyle.
            case 77: return computeStyleCode(model, 1, new Color(204, 204, 204), null);
            case 78: return computeStyleCode(model, 1, new Color(222, 234, 246), null);
            case 79: return computeStyleCode(model, 1, new Color(251, 228, 213), null);
            case 80: return computeStyleCode(model, 1, new Color(237, 237, 237), null);
            case 81: return computeStyleCode(model, 1, new Color(255, 242, 204), null);
            case 82: return computeStyleCode(model, 1, new Color(217, 226, 243), null);
            case 83: return computeStyleCode(model, 1, new Color(226, 239, 217), null);

            // Ids 84–90 use the strong colours. styleFlagsAndColor and applyThemeStyle pair these
            // ids with white, so a change to this run usually needs matching changes there.
            case 84: return computeStyleCode(model, 1, new Color(0, 0, 0), null);
            case 85: return computeStyleCode(model, 1, new Color(91, 155, 213), null);
            case 86: return computeStyleCode(model, 1, new Color(237, 125, 49), null);
            case 87: return computeStyleCode(model, 1, new Color(165, 165, 165), null);
            case 88: return computeStyleCode(model, 1, new Color(255, 192, 0), null);
            case 89: return computeStyleCode(model, 1, new Color(68, 114, 196), null);
            case 90: return computeStyleCode(model, 1, new Color(112, 173, 71), null);

            case 91: return computeStyleCode(model, 1, new Color(204, 204, 204), null);
            case 92: return computeStyleCode(model, 1, new Color(222, 234, 246), null);
            case 93: return computeStyleCode(model, 1, new Color(251, 228, 213), null);
            case 94: return computeStyleCode(model, 1, new Color(237, 237, 237), null);
            case 95: return computeStyleCode(model, 1, new Color(255, 242, 204), null);
            case 96: return computeStyleCode(model, 1, new Color(217, 226, 243), null);
            case 97: return computeStyleCode(model, 1, new Color(226, 239, 217), null);

            case 98: return computeStyleCode(model, 1, new Color(204, 204, 204), null);
            case 99: return computeStyleCode(model, 1, new Color(222, 234, 246), null);
            case 100: return computeStyleCode(model, 1, new Color(251, 228, 213), null);
            case 101: return computeStyleCode(model, 1, new Color(237, 237, 237), null);
            case 102: return computeStyleCode(model, 1, new Color(255, 242, 204), null);
            case 103: return computeStyleCode(model, 1, new Color(217, 226, 243), null);
            case 104: return computeStyleCode(model, 1, new Color(226, 239, 217), null);
        }
        return Integer.MIN_VALUE;
    }


    //按样式编号计算样式代码（主颜色 + 白色），未知编号返回 Integer.MIN_VALUE
    public static int borderStyleColors(DocumentModel model, int styleType) {
        // Only ids 35–41 and 84–90 have a second colour. Every other id returns Integer.MIN_VALUE,
        // including ids that fontStyleColors accepts, so a miss here does not mean the id is
        // unknown elsewhere.
        switch (styleType) {
            // The second colour is white for every listed id.
            case 35: return computeStyleCode(model, 1, new Color(204, 204, 204), new Color(255, 255, 255));
            case 36: return computeStyleCode(model, 1, new Color(222, 234, 246), new Color(255, 255, 255));
            case 37: return computeStyleCode(model, 1, new Color(251, 228, 213), new Color(255, 255, 255));
            case 38: return computeStyleCode(model, 1, new Color(237, 237, 237), new Color(255, 255, 255));
            case 39: return computeStyleCode(model, 1, new Color(255, 242, 204), new Color(255, 255, 255));
            case 40: return computeStyleCode(model, 1, new Color(217, 226, 243), new Color(255, 255, 255));
            case 41: return computeStyleCode(model, 1, new Color(226, 239, 217), new Color(255, 255, 255));

            case 84: return computeStyleCode(model, 1, new Color(0, 0, 0), new Color(255, 255, 255));
            case 85: return computeStyleCode(model, 1, new Color(91, 155, 213), new Color(255, 255, 255));
            case 86: return computeStyleCode(model, 1, new Color(237, 125, 49), new Color(255, 255, 255));
            case 87: return computeStyleCode(model, 1, new Color(165, 165, 165), new Color(255, 255, 255));
            case 88: return computeStyleCode(model, 1, new Color(255, 192, 0), new Color(255, 255, 255));
            case 89: return computeStyleCode(model, 1, new Color(68, 114, 196), new Color(255, 255, 255));
            case 90: return computeStyleCode(model, 1, new Color(112, 173, 71), new Color(255, 255, 255));
        }
        return Integer.MIN_VALUE;
    }

    //返回 [两个标志（均为 false）, 颜色]，未列出的编号用黑色
    public static Vector styleFlagsAndColor(int styleId) {
        // Neither flag is changed anywhere below, so both entries of the result are always false
        // whatever the id.
        boolean hasLine  = false;
        boolean hasFill  = false;
        // Black is the fallback for every unlisted id. That is why ids 42, 49, 91 and 98 need only
        // a bare break to end up black.
        Color color = Color.BLACK;

        switch (styleId) {
            case 42:
                break;
            case 43:
                color = new Color(46, 116, 181);
                break;
            case 44:
                color = new Color(196, 89, 17);
                break;
            case 45:
                color = new Color(123, 123, 123);
                break;
            case 46:
                color = new Color(191, 143, 0);
                break;
            case 47:
                color = new Color(47, 84, 150);
                break;
            case 48:
                color = new Color(83, 129, 53);
                break;


            case 49:
                break;
            case 50:
                color = new Color(46, 116, 181);
                break;
            case 51:
                color = new Color(196, 89, 17);
                break;
            case 52:
                color = new Color(123, 123, 123);
                break;
            case 53:
                color = new Color(191, 143, 0);
                break;
            case 54:
                color = new Color(47, 84, 150);
                break;
            case 55:
                color = new Color(83, 129, 53);
                break;

            // Ids 84–90 all give white, matching the white lines applyThemeStyle sets for the same
            // ids.
            case 84:
                color = Color.WHITE;
                break;
            case 85:
                color = Color.WHITE;
                break;
            case 86:
                color = Color.WHITE;
                break;
            case 87:
                color = Color.WHITE;
                break;
            case 88:
                color = Color.WHITE;
                break;
            case 89:
                color = Color.WHITE;
                break;
            case 90:
                color = Color.WHITE;
                break;

            case 91:
                break;
            case 92:
                color = new Color(46, 116, 181);
                break;
            case 93:
                color = new Color(196, 89, 17);
                break;
            case 94:
                color = new Color(123, 123, 123);
                break;
            case 95:
                color = new Color(191, 143, 0);
                break;
            case 96:
                color = new Color(47, 84, 150);
                break;
            case 97:
                color = new Color(83, 129, 53);
                break;

            case 98:
                break;
            case 99:
                color = new Color(46, 116, 181);
                break;
            case 100:
                color = new Color(196, 89, 17);
                break;
            case 101:
                color = new Color(123, 123, 123);
                break;
            case 102:
                color = new Color(191, 143, 0);
                break;
            case 103:
                color = new Color(47, 84, 150);
                break;
            case 104:
                color = new Color(83, 129, 53);
                break;
        }

        // Callers read the result by position: index 0 and 1 hold Boolean, and index 2 holds a
        // Color. Changing the add order breaks them. Each call builds a new Vector and new Color
        // objects, so colours must be compared with equals, not ==.
        Vector v = new Vector<>();
        v.add(hasLine);
        v.add(hasFill);
        v.add(color);
        return v;
    }


    //按样式编号设置线条类型、宽度和颜色，返回同一对象；未列出的编号不作修改
    public static CellStyle applyThemeStyle(int styleId, CellStyle s) {
        // The given object is changed in place and the same reference is returned. A null s throws
        // NullPointerException for a listed id, but comes back as null for any other id.
        switch (styleId) {
            // Ids 3 and 70–76 set the primary and secondary lines to the same style 0, width 0.5
            // and colour. The tertiary fields are left as they were.
            case 3:
                s.primaryLineStyle = 0;
                s.primaryLineWidth = 0.5f;
                s.primaryLineColor = new Color(127, 127, 127);

                s.secondaryLineStyle = 0;
                s.secondaryLineWidth = 0.5f;
                s.secondaryLineColor = new Color(127, 127, 127);
                break;

            case 70:
                s.primaryLineStyle = 0;
                s.primaryLineWidth = 0.5f;
                s.primaryLineColor = new Color(0, 0, 0);

                s.secondaryLineStyle = 0;
                s.secondaryLineWidth = 0.5f;
                s.secondaryLineColor = new Color(0, 0, 0);
                break;

            case 71:
                s.primaryLineStyle = 0;
                s.primaryLineWidth = 0.5f;
                s.primaryLineColor = new Color(91, 155, 213);

                s.secondaryLineStyle = 0;
                s.secondaryLineWidth = 0.5f;
                s.secondaryLineColor = new Color(91, 155, 213);
                break;

            case 72:
                s.primaryLineStyle = 0;
                s.primaryLineWidth = 0.5f;
                s.primaryLineColor = new Color(237, 125, 49);

                s.secondaryLineStyle = 0;
                s.secondaryLineWidth = 0.5f;
                s.secondaryLineColor = new Color(237, 125, 49);
                break;

            case 73:
                s.primaryLineStyle = 0;
                s.primaryLineWidth = 0.5f;
                s.primaryLineColor = new Color(165, 165, 165);

                s.secondaryLineStyle = 0;
                s.secondaryLineWidth = 0.5f;
                s.secondaryLineColor = new Color(165, 165, 165);
                break;

            case 74:
                s.primaryLineStyle = 0;
                s.primaryLineWidth = 0.5f;
                s.primaryLineColor = new Color(255, 192, 0);

                s.secondaryLineStyle = 0;
                s.secondaryLineWidth = 0.5f;
                s.secondaryLineColor = new Color(255, 192, 0);
                break;
            case 75:
                s.primaryLineStyle = 0;
                s.primaryLineWidth = 0.5f;
                s.primaryLineColor = new Color(68, 114, 196);

                s.secondaryLineStyle = 0;
                s.secondaryLineWidth = 0.5f;
                s.secondaryLineColor = new Color(68, 114, 196);
                break;
            case 76:
                s.primaryLineStyle = 0;
                s.primaryLineWidth = 0.5f;
                s.primaryLineColor = new Color(112, 173, 71);

                s.secondaryLineStyle = 0;
                s.secondaryLineWidth = 0.5f;
                s.secondaryLineColor = new Color(112, 173, 71);
                break;
            // Ids 77–83 set only the tertiary line. Primary and secondary keep whatever s already
            // held, so a reused object keeps lines from an earlier call.
            case 77:
                s.tertiaryLineStyle = 0;
                s.tertiaryLineWidth = 0.5f;
                s.tertiaryLineColor = new Color(204, 204, 204);
                break;
            case 78:
                s.tertiaryLineStyle = 0;
                s.tertiaryLineWidth = 0.5f;
                s.tertiaryLineColor = new Color(222, 234, 246);
                break;
            case 79:
                s.tertiaryLineStyle = 0;
                s.tertiaryLineWidth = 0.5f;
                s.tertiaryLineColor = new Color(251, 228, 213);
                break;
            case 80:
                s.tertiaryLineStyle = 0;
                s.tertiaryLineWidth = 0.5f;
                s.tertiaryLineColor = new Color(237, 237, 237);
                break;
            case 81:
                s.tertiaryLineStyle = 0;
                s.tertiaryLineWidth = 0.5f;
                s.tertiaryLineColor = new Color(255, 242, 204);
                break;
            case 82:
                s.tertiaryLineStyle = 0;
                s.tertiaryLineWidth = 0.5f;
                s.tertiaryLineColor = new Color(217, 226, 243);
                break;
            case 83:
                s.tertiaryLineStyle = 0;
                s.tertiaryLineWidth = 0.5f;
                s.tertiaryLineColor = new Color(226, 239, 217);
                break;

            // Ids 84–90 all set identical white lines, so here the result does not depend on which
            // of these ids is given.
            case 84:
                s.primaryLineStyle = 0;
                s.primaryLineWidth = 0.5f;
                s.primaryLineColor = new Color(255, 255, 255);

                s.secondaryLineStyle = 0;
                s.secondaryLineWidth = 0.5f;
                s.secondaryLineColor = new Color(255, 255, 255);
                break;
            case 85:
                s.primaryLineStyle = 0;
                s.primaryLineWidth = 0.5f;
                s.primaryLineColor = new Color(255, 255, 255);

                s.secondaryLineStyle = 0;
                s.secondaryLineWidth = 0.5f;
                s.secondaryLineColor = new Color(255, 255, 255);
                break;
            case 86:
                s.primaryLineStyle = 0;
                s.primaryLineWidth = 0.5f;
                s.primaryLineColor = new Color(255, 255, 255);

                s.secondaryLineStyle = 0;
                s.secondaryLineWidth = 0.5f;
                s.secondaryLineColor = new Color(255, 255, 255);
                break;
            case 87:
                s.primaryLineStyle = 0;
                s.primaryLineWidth = 0.5f;
                s.primaryLineColor = new Color(255, 255, 255);

                s.secondaryLineStyle = 0;
                s.secondaryLineWidth = 0.5f;
                s.secondaryLineColor = new Color(255, 255, 255);
                break;
            case 88:
                s.primaryLineStyle = 0;
                s.primaryLineWidth = 0.5f;
                s.primaryLineColor = new Color(255, 255, 255);

                s.secondaryLineStyle = 0;
                s.secondaryLineWidth = 0.5f;
                s.secondaryLineColor = new Color(255, 255, 255);
                break;
            case 89:
                s.primaryLineStyle = 0;
                s.primaryLineWidth = 0.5f;
                s.primaryLineColor = new Color(255, 255, 255);

                s.secondaryLineStyle = 0;
                s.secondaryLineWidth = 0.5f;
                s.secondaryLineColor = new Color(255, 255, 255);
                break;
            case 90:
                s.primaryLineStyle = 0;
                s.primaryLineWidth = 0.5f;
                s.primaryLineColor = new Color(255, 255, 255);

                s.secondaryLineStyle = 0;
                s.secondaryLineWidth = 0.5f;
                s.secondaryLineColor = new Color(255, 255, 255);
                break;
        }

        // Any id other than 3 and 70–90 returns s unchanged.
        return s;
    }

}
