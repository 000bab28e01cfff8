/*
 * Maps an integer style id, mostly 1 to 104, to cell formatting through static switch tables that
 * keep no state between calls. One group of methods writes line style, width and color fields into
 * a caller's CellStyle and returns that same object. A second group turns an id into one or two
 * colors and passes them to computeStyleCode, which forwards them to
 * CellAttributes3.encodeEffectSimple. A third group returns a three-element Vector of two Booleans
 * and a Color. No call order is required, but when two methods write the same CellStyle field for
 * one id, the later call decides the value.
 */
package app.style;

import java.awt.Color;
import app.format2.CellStyle;
import java.util.Vector;
import app.doc.model.DocumentModel;
import game.commonkit.CellAttributes3;
import app.attrs.CellHelper;

/*
 * 单元格样式：按样式编号取颜色、线条等设置
 *
 * CellStyles — style application and style-code resolution for cells.
 * Resolves style integers against the document model with per-cell background colors.
 *
 * Static lookup tables that turn a style index into border settings on a CellStyle. Both methods
 * write into the object passed in and return that same instance, so the caller's CellStyle changes
 * even if the return value is ignored.
 */
// Style-mapping lookups: pick a style code, theme flags and cell border values for a given style id.
/*
 * Helpers for cell styling: apply border settings to a CellStyle, build style
 * flag vectors, and compute an effect style code for a document.
 */
public class CellStyles {

    /**
     * Sets the borders of the preset with the given id on s and returns it;
     * returns null for an unknown id. A border of -2 is left without a line.
     */
    public static CellStyle applyPreset(int id, CellStyle s, int[] style) {
        // topBorder starts at 0 and nothing below assigns it again. So every case that writes
        // s.topStyle = topBorder (21 to 27 and 49 to 55) stores 0, the same value the neighbouring
        // cases write as a literal.
        int topBorder = 0;
        // This condition reads style[0] on every call, and reads style[1] when style[0] is in 21
        // to 27 or 49 to 55. The array therefore needs those elements, or the call throws before
        // any field of s is written. A null array throws NullPointerException here, whatever the
        // id.
        if (style[0] >= 21 && style[0] <= 27 || style[0] >= 49 && style[0] <= 55) {
            int requestedBorder = style[1];
        }
        // Ids come in runs of seven that share one edge layout and step through a fixed color
        // sequence. For example, 21 to 27 and 49 to 55 both use (102,102,102), (156,194,229),
        // (244,176,131), (201,201,201), (255,217,102), (142,170,219) and (168,208,141) in that
        // order. Each case writes some subset of the six edges: top, bottom, left, right, insideH
        // and insideV. Any field a case does not name keeps the value s already held.
        switch (id) {
            // Ids 1 and 2 leave s in exactly the same state: all six edges at style 0, width 0.5
            // and color (191,191,191). Each assignment builds its own Color object, so no Color
            // instance is shared between fields or between calls.
            case 1:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(191, 191, 191);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(191, 191, 191);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(191, 191, 191);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(191, 191, 191);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(191, 191, 191);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(191, 191, 191);
                return  s;
            case 2:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(191, 191, 191);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(191, 191, 191);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(191, 191, 191);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(191, 191, 191);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(191, 191, 191);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(191, 191, 191);
                return  s;
            // Only the top and bottom edges get a style, width and color here. The other four
            // edges have only their style set to -2. Their width and color fields are not written,
            // so they keep whatever values s carried before the call.
            case 3:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(127, 127, 127);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(127, 127, 127);
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            // Ids 4, 5 and 6 write only the six style fields, each to -2, and touch no width or
            // color. The runs 56 to 62 and 98 to 104 do exactly the same. All seventeen of these
            // ids therefore leave s in the same state.
            case 4:
                s.topStyle = -2;
                s.bottomStyle = -2;
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 5:
                s.topStyle = -2;
                s.bottomStyle = -2;
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 6:
                s.topStyle = -2;
                s.bottomStyle = -2;
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            // Ids 7 to 13 give all six edges width 0.5 in a second seven-color sequence:
            // (153,153,153), (189,214,238), (247,202,172), (219,219,219), (255,229,153),
            // (180,198,231), (197,224,179). fontStyleColors and resolveStyle map ids 35 to 41 to
            // these same seven colors in the same order.
            case 7:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(153, 153, 153);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(153, 153, 153);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(153, 153, 153);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(153, 153, 153);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(153, 153, 153);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(153, 153, 153);
                return  s;
            case 8:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(189, 214, 238);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(189, 214, 238);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(189, 214, 238);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(189, 214, 238);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(189, 214, 238);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(189, 214, 238);
                return  s;
            case 9:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(247, 202, 172);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(247, 202, 172);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(247, 202, 172);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(247, 202, 172);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(247, 202, 172);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(247, 202, 172);
                return  s;
            case 10:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(219, 219, 219);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(219, 219, 219);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(219, 219, 219);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(219, 219, 219);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(219, 219, 219);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(219, 219, 219);
                return  s;
            case 11:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 229, 153);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 229, 153);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 229, 153);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 229, 153);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 229, 153);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(255, 229, 153);
                return  s;
            case 12:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(180, 198, 231);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(180, 198, 231);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(180, 198, 231);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(180, 198, 231);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(180, 198, 231);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(180, 198, 231);
                return  s;
            case 13:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(197, 224, 179);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(197, 224, 179);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(197, 224, 179);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(197, 224, 179);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(197, 224, 179);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(197, 224, 179);
                return  s;
            // Ids 14 to 20 use width 0.25 rather than 0.5 for top, bottom and both inside edges.
            // They set left and right to -2 without any width or color. Colors follow the same
            // sequence as 21 to 27, so id 14 + k and id 21 + k share a color for k from 0 to 6.
            case 14:
                s.topStyle = 0;
                s.topWidth = 0.25f;
                s.topColor = new Color(102, 102, 102);
                s.bottomStyle = 0;
                s.bottomWidth = 0.25f;
                s.bottomColor = new Color(102, 102, 102);
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = 0;
                s.insideHWidth = 0.25f;
                s.insideHColor = new Color(102, 102, 102);
                s.insideVStyle = 0;
                s.insideVWidth = 0.25f;
                s.insideVColor = new Color(102, 102, 102);
                return  s;
            case 15:
                s.topStyle = 0;
                s.topWidth = 0.25f;
                s.topColor = new Color(156, 194, 229);
                s.bottomStyle = 0;
                s.bottomWidth = 0.25f;
                s.bottomColor = new Color(156, 194, 229);
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = 0;
                s.insideHWidth = 0.25f;
                s.insideHColor = new Color(156, 194, 229);
                s.insideVStyle = 0;
                s.insideVWidth = 0.25f;
                s.insideVColor = new Color(156, 194, 229);
                return  s;
            case 16:
                s.topStyle = 0;
                s.topWidth = 0.25f;
                s.topColor = new Color(244, 176, 131);
                s.bottomStyle = 0;
                s.bottomWidth = 0.25f;
                s.bottomColor = new Color(244, 176, 131);
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = 0;
                s.insideHWidth = 0.25f;
                s.insideHColor = new Color(244, 176, 131);
                s.insideVStyle = 0;
                s.insideVWidth = 0.25f;
                s.insideVColor = new Color(244, 176, 131);
                return  s;
            case 17:
                s.topStyle = 0;
                s.topWidth = 0.25f;
                s.topColor = new Color(201, 201, 201);
                s.bottomStyle = 0;
                s.bottomWidth = 0.25f;
                s.bottomColor = new Color(201, 201, 201);
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = 0;
                s.insideHWidth = 0.25f;
                s.insideHColor = new Color(201, 201, 201);
                s.insideVStyle = 0;
                s.insideVWidth = 0.25f;
                s.insideVColor = new Color(201, 201, 201);
                return  s;
            case 18:
                s.topStyle = 0;
                s.topWidth = 0.25f;
                s.topColor = new Color(255, 217, 102);
                s.bottomStyle = 0;
                s.bottomWidth = 0.25f;
                s.bottomColor = new Color(255, 217, 102);
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = 0;
                s.insideHWidth = 0.25f;
                s.insideHColor = new Color(255, 217, 102);
                s.insideVStyle = 0;
                s.insideVWidth = 0.25f;
                s.insideVColor = new Color(255, 217, 102);
                return  s;
            case 19:
                s.topStyle = 0;
                s.topWidth = 0.25f;
                s.topColor = new Color(142, 170, 219);
                s.bottomStyle = 0;
                s.bottomWidth = 0.25f;
                s.bottomColor = new Color(142, 170, 219);
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = 0;
                s.insideHWidth = 0.25f;
                s.insideHColor = new Color(142, 170, 219);
                s.insideVStyle = 0;
                s.insideVWidth = 0.25f;
                s.insideVColor = new Color(142, 170, 219);
                return  s;
            case 20:
                s.topStyle = 0;
                s.topWidth = 0.25f;
                s.topColor = new Color(168, 208, 141);
                s.bottomStyle = 0;
                s.bottomWidth = 0.25f;
                s.bottomColor = new Color(168, 208, 141);
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = 0;
                s.insideHWidth = 0.25f;
                s.insideHColor = new Color(168, 208, 141);
                s.insideVStyle = 0;
                s.insideVWidth = 0.25f;
                s.insideVColor = new Color(168, 208, 141);
                return  s;
            // Ids 21 to 27 differ from 28 to 34 only in how topStyle is written: here it takes
            // topBorder, there the literal 0. Because topBorder is 0 when the switch runs, id 21 +
            // k leaves s in the same state as id 28 + k.
            case 21:
                s.topStyle = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(102, 102, 102);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(102, 102, 102);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(102, 102, 102);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(102, 102, 102);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(102, 102, 102);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(102, 102, 102);
                return  s;
            case 22:
                s.topStyle = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(156, 194, 229);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(156, 194, 229);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(156, 194, 229);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(156, 194, 229);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(156, 194, 229);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(156, 194, 229);
                return  s;
            case 23:
                s.topStyle = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(244, 176, 131);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(244, 176, 131);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(244, 176, 131);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(244, 176, 131);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(244, 176, 131);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(244, 176, 131);
                return  s;
            case 24:
                s.topStyle = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(201, 201, 201);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(201, 201, 201);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(201, 201, 201);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(201, 201, 201);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(201, 201, 201);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(201, 201, 201);
                return  s;
            case 25:
                s.topStyle = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 217, 102);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 217, 102);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 217, 102);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 217, 102);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 217, 102);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(255, 217, 102);
                return  s;
            case 26:
                s.topStyle = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(142, 170, 219);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(142, 170, 219);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(142, 170, 219);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(142, 170, 219);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(142, 170, 219);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(142, 170, 219);
                return  s;
            case 27:
                s.topStyle = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(168, 208, 141);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(168, 208, 141);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(168, 208, 141);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(168, 208, 141);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(168, 208, 141);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(168, 208, 141);
                return  s;
            // Ids 28 to 34 and 42 to 48 write identical fields and values. Every one of the six
            // edges gets style 0 and width 0.5, in the seven-step sequence that starts at
            // (102,102,102). Id 28 + k and id 42 + k are therefore interchangeable here.
            case 28:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(102, 102, 102);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(102, 102, 102);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(102, 102, 102);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(102, 102, 102);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(102, 102, 102);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(102, 102, 102);
                return  s;
            case 29:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(156, 194, 229);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(156, 194, 229);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(156, 194, 229);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(156, 194, 229);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(156, 194, 229);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(156, 194, 229);
                return  s;
            case 30:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(244, 176, 131);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(244, 176, 131);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(244, 176, 131);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(244, 176, 131);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(244, 176, 131);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(244, 176, 131);
                return  s;
            case 31:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(201, 201, 201);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(201, 201, 201);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(201, 201, 201);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(201, 201, 201);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(201, 201, 201);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(201, 201, 201);
                return  s;
            case 32:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 217, 102);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 217, 102);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 217, 102);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 217, 102);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 217, 102);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(255, 217, 102);
                return  s;
            case 33:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(142, 170, 219);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(142, 170, 219);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(142, 170, 219);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(142, 170, 219);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(142, 170, 219);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(142, 170, 219);
                return  s;
            case 34:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(168, 208, 141);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(168, 208, 141);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(168, 208, 141);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(168, 208, 141);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(168, 208, 141);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(168, 208, 141);
                return  s;
            // Ids 35 to 41 are seven identical cases. Every edge is (255,255,255) at width 0.5,
            // except insideV, which is 0.6. The color does not vary across the run. The id's own
            // color appears only in the other tables, such as fontStyleColors, borderStyleColors
            // and resolveStyle3.
            case 35:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 255, 255);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 255, 255);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 255, 255);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 255, 255);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 255, 255);
                s.insideVStyle = 0;
                // insideVWidth is 0.6 here, while every other width in this case is 0.5. The same
                // 0.6 value appears for insideV in 49 to 55, and for insideH in 63 to 69.
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(255, 255, 255);
                return  s;
            case 36:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 255, 255);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 255, 255);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 255, 255);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 255, 255);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 255, 255);
                s.insideVStyle = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(255, 255, 255);
                return  s;
            case 37:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 255, 255);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 255, 255);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 255, 255);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 255, 255);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 255, 255);
                s.insideVStyle = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(255, 255, 255);
                return  s;
            case 38:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 255, 255);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 255, 255);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 255, 255);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 255, 255);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 255, 255);
                s.insideVStyle = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(255, 255, 255);
                return  s;
            case 39:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 255, 255);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 255, 255);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 255, 255);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 255, 255);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 255, 255);
                s.insideVStyle = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(255, 255, 255);
                return  s;
            case 40:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 255, 255);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 255, 255);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 255, 255);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 255, 255);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 255, 255);
                s.insideVStyle = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(255, 255, 255);
                return  s;
            case 41:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 255, 255);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 255, 255);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 255, 255);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 255, 255);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 255, 255);
                s.insideVStyle = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(255, 255, 255);
                return  s;
            case 42:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(102, 102, 102);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(102, 102, 102);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(102, 102, 102);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(102, 102, 102);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(102, 102, 102);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(102, 102, 102);
                return  s;
            case 43:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(156, 194, 229);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(156, 194, 229);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(156, 194, 229);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(156, 194, 229);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(156, 194, 229);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(156, 194, 229);
                return  s;
            case 44:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(244, 176, 131);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(244, 176, 131);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(244, 176, 131);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(244, 176, 131);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(244, 176, 131);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(244, 176, 131);
                return  s;
            case 45:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(201, 201, 201);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(201, 201, 201);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(201, 201, 201);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(201, 201, 201);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(201, 201, 201);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(201, 201, 201);
                return  s;
            case 46:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 217, 102);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 217, 102);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 217, 102);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 217, 102);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 217, 102);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(255, 217, 102);
                return  s;
            case 47:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(142, 170, 219);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(142, 170, 219);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(142, 170, 219);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(142, 170, 219);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(142, 170, 219);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(142, 170, 219);
                return  s;
            case 48:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(168, 208, 141);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(168, 208, 141);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(168, 208, 141);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(168, 208, 141);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(168, 208, 141);
                s.insideVStyle = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(168, 208, 141);
                return  s;
            // Ids 49 to 55 match 21 to 27 field for field, including topStyle = topBorder, except
            // that insideVWidth is 0.6 instead of 0.5. Worked case: id 50 gives every edge the
            // color (156,194,229), five widths of 0.5, and an insideV width of 0.6.
            case 49:
                s.topStyle = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(102, 102, 102);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(102, 102, 102);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(102, 102, 102);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(102, 102, 102);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(102, 102, 102);
                s.insideVStyle = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(102, 102, 102);
                return  s;
            case 50:
                s.topStyle = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(156, 194, 229);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(156, 194, 229);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(156, 194, 229);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(156, 194, 229);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(156, 194, 229);
                s.insideVStyle = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(156, 194, 229);
                return  s;
            case 51:
                s.topStyle = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(244, 176, 131);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(244, 176, 131);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(244, 176, 131);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(244, 176, 131);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(244, 176, 131);
                s.insideVStyle = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(244, 176, 131);
                return  s;
            case 52:
                s.topStyle = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(201, 201, 201);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(201, 201, 201);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(201, 201, 201);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(201, 201, 201);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(201, 201, 201);
                s.insideVStyle = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(201, 201, 201);
                return  s;
            case 53:
                s.topStyle = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 217, 102);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 217, 102);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 217, 102);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 217, 102);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 217, 102);
                s.insideVStyle = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(255, 217, 102);
                return  s;
            case 54:
                s.topStyle = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(142, 170, 219);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(142, 170, 219);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(142, 170, 219);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(142, 170, 219);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(142, 170, 219);
                s.insideVStyle = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(142, 170, 219);
                return  s;
            case 55:
                s.topStyle = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(168, 208, 141);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(168, 208, 141);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(168, 208, 141);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(168, 208, 141);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(168, 208, 141);
                s.insideVStyle = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(168, 208, 141);
                return  s;
            // Ids 56 to 62 write nothing but -2 styles here. fontStyleColors and resolveStyle
            // still return a code with a fill color for them, so for one id the border preset and
            // the color code come from separate tables.
            case 56:
                s.topStyle = -2;
                s.bottomStyle = -2;
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 57:
                s.topStyle = -2;
                s.bottomStyle = -2;
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 58:
                s.topStyle = -2;
                s.bottomStyle = -2;
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 59:
                s.topStyle = -2;
                s.bottomStyle = -2;
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 60:
                s.topStyle = -2;
                s.bottomStyle = -2;
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 61:
                s.topStyle = -2;
                s.bottomStyle = -2;
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 62:
                s.topStyle = -2;
                s.bottomStyle = -2;
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            // Ids 63 to 69 keep top and bottom at width 0.5 and draw insideH at 0.6. Left, right
            // and insideV get -2. Compared with 14 to 20, insideV is no longer drawn and the
            // widths grow from 0.25 to 0.5 and 0.6.
            case 63:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(102, 102, 102);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(102, 102, 102);
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = 0;
                s.insideHWidth = 0.6f;
                s.insideHColor = new Color(102, 102, 102);
                s.insideVStyle = -2;
                return  s;
            case 64:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(156, 194, 229);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(156, 194, 229);
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = 0;
                s.insideHWidth = 0.6f;
                s.insideHColor = new Color(156, 194, 229);
                s.insideVStyle = -2;
                return  s;
            case 65:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(244, 176, 131);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(244, 176, 131);
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = 0;
                s.insideHWidth = 0.6f;
                s.insideHColor = new Color(244, 176, 131);
                s.insideVStyle = -2;
                return  s;
            case 66:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(201, 201, 201);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(201, 201, 201);
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = 0;
                s.insideHWidth = 0.6f;
                s.insideHColor = new Color(201, 201, 201);
                s.insideVStyle = -2;
                return  s;
            case 67:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 217, 102);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 217, 102);
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = 0;
                s.insideHWidth = 0.6f;
                s.insideHColor = new Color(255, 217, 102);
                s.insideVStyle = -2;
                return  s;
            case 68:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(142, 170, 219);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(142, 170, 219);
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = 0;
                s.insideHWidth = 0.6f;
                s.insideHColor = new Color(142, 170, 219);
                s.insideVStyle = -2;
                return  s;
            case 69:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(168, 208, 141);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(168, 208, 141);
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = 0;
                s.insideHWidth = 0.6f;
                s.insideHColor = new Color(168, 208, 141);
                s.insideVStyle = -2;
                return  s;
            // Ids 70 to 76 outline only the four outer edges, then set both inside edges to -2.
            // They use a third seven-color sequence: (0,0,0), (91,155,213), (237,125,49),
            // (165,165,165), (255,192,0), (68,114,196), (112,173,71). Ids 84 to 90 repeat these
            // cases exactly.
            case 70:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(0, 0, 0);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(0, 0, 0);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(0, 0, 0);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(0, 0, 0);
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 71:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(91, 155, 213);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(91, 155, 213);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(91, 155, 213);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(91, 155, 213);
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 72:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(237, 125, 49);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(237, 125, 49);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(237, 125, 49);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(237, 125, 49);
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 73:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(165, 165, 165);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(165, 165, 165);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(165, 165, 165);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(165, 165, 165);
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 74:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 192, 0);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 192, 0);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 192, 0);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 192, 0);
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 75:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(68, 114, 196);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(68, 114, 196);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(68, 114, 196);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(68, 114, 196);
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 76:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(112, 173, 71);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(112, 173, 71);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(112, 173, 71);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(112, 173, 71);
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            // Ids 77 to 83 draw the four outer edges plus insideH at width 0.5 and set only
            // insideV to -2. Colors follow the sequence that starts at (102,102,102), as in 28 to
            // 34.
            case 77:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(102, 102, 102);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(102, 102, 102);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(102, 102, 102);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(102, 102, 102);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(102, 102, 102);
                s.insideVStyle = -2;
                return  s;
            case 78:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(156, 194, 229);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(156, 194, 229);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(156, 194, 229);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(156, 194, 229);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(156, 194, 229);
                s.insideVStyle = -2;
                return  s;
            case 79:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(244, 176, 131);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(244, 176, 131);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(244, 176, 131);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(244, 176, 131);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(244, 176, 131);
                s.insideVStyle = -2;
                return  s;
            case 80:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(201, 201, 201);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(201, 201, 201);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(201, 201, 201);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(201, 201, 201);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(201, 201, 201);
                s.insideVStyle = -2;
                return  s;
            case 81:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 217, 102);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 217, 102);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 217, 102);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 217, 102);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 217, 102);
                s.insideVStyle = -2;
                return  s;
            case 82:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(142, 170, 219);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(142, 170, 219);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(142, 170, 219);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(142, 170, 219);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(142, 170, 219);
                s.insideVStyle = -2;
                return  s;
            case 83:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(168, 208, 141);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(168, 208, 141);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(168, 208, 141);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(168, 208, 141);
                s.insideHStyle = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(168, 208, 141);
                s.insideVStyle = -2;
                return  s;
            case 84:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(0, 0, 0);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(0, 0, 0);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(0, 0, 0);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(0, 0, 0);
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            // Ids 84 to 90 write the same fields and values as 70 to 76, with id 84 + k matching
            // id 70 + k. For example, 85 and 71 both outline the outer edges in (91,155,213) and
            // leave the inside edges at -2.
            case 85:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(91, 155, 213);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(91, 155, 213);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(91, 155, 213);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(91, 155, 213);
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 86:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(237, 125, 49);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(237, 125, 49);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(237, 125, 49);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(237, 125, 49);
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 87:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(165, 165, 165);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(165, 165, 165);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(165, 165, 165);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(165, 165, 165);
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 88:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 192, 0);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 192, 0);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 192, 0);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 192, 0);
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 89:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(68, 114, 196);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(68, 114, 196);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(68, 114, 196);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(68, 114, 196);
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 90:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(112, 173, 71);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(112, 173, 71);
                s.leftStyle = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(112, 173, 71);
                s.rightStyle = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(112, 173, 71);
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            // Ids 91 to 97 draw top and bottom only, at width 0.5, in the sequence that starts at
            // (0,0,0). Left, right and both inside edges are set to -2, with no width or color.
            case 91:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(0, 0, 0);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(0, 0, 0);
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 92:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(91, 155, 213);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(91, 155, 213);
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 93:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(237, 125, 49);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(237, 125, 49);
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 94:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(165, 165, 165);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(165, 165, 165);
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 95:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 192, 0);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 192, 0);
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 96:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(68, 114, 196);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(68, 114, 196);
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 97:
                s.topStyle = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(112, 173, 71);
                s.bottomStyle = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(112, 173, 71);
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            // Ids 98 to 104 end the table with the all -2 layout also used by 4 to 6 and 56 to 62.
            // Any id outside 1 to 104 reaches the default below.
            case 98:
                s.topStyle = -2;
                s.bottomStyle = -2;
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 99:
                s.topStyle = -2;
                s.bottomStyle = -2;
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 100:
                s.topStyle = -2;
                s.bottomStyle = -2;
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 101:
                s.topStyle = -2;
                s.bottomStyle = -2;
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 102:
                s.topStyle = -2;
                s.bottomStyle = -2;
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 103:
                s.topStyle = -2;
                s.bottomStyle = -2;
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            case 104:
                s.topStyle = -2;
                s.bottomStyle = -2;
                s.leftStyle = -2;
                s.rightStyle = -2;
                s.insideHStyle = -2;
                s.insideVStyle = -2;
                return  s;
            // This path is reached for 0, for negatives and for anything above 104. s is not
            // touched here, so its fields stay exactly as the caller left them, and the null
            // result is the only sign that the id had no entry.
            default:
                return null;
        }
    }

    /**
     * 按样式编号计算样式代码（只给主颜色），未知编号返回 Integer.MIN_VALUE
     */
    public static int fontStyleColors(DocumentModel model, int styleType) {
        // Each case builds one color and passes it to computeStyleCode with create 1 and a null
        // second color, so the result depends only on model and that color. Ids 2, 4, 5 and 6
        // share (242,242,242). Most other runs of seven step through (204,204,204), (222,234,246),
        // (251,228,213), (237,237,237), (255,242,204), (217,226,243) and (226,239,217).
        switch (styleType) {
            // Ids 1, 3, 7 to 13 and 70 to 76 have no case and fall through to Integer.MIN_VALUE,
            // even though the three-argument applyPreset defines borders for all of them.
            case 2: return computeStyleCode(model, 1, new Color(242, 242, 242), null);

            case 4: return computeStyleCode(model, 1, new Color(242, 242, 242), null);
            case 5: return computeStyleCode(model, 1, new Color(242, 242, 242), null);
            case 6: return computeStyleCode(model, 1, new Color(242, 242, 242), null);

            // The run 14 to 20 is the first to use the pale seven-color sequence. Runs 21 to 34,
            // 42 to 69, 77 to 83 and 91 to 104 reuse it, so id 14 + k, 21 + k, 28 + k and so on
            // all send the same color.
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

            // The run 35 to 41 uses the seven colors that the three-argument applyPreset draws on
            // every edge for ids 7 to 13, not the pale set of the neighbouring runs.
            // borderStyleColors gives these same ids the pale set instead.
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

            case 77: return computeStyleCode(model, 1, new Color(204, 204, 204), null);
            case 78: return computeStyleCode(model, 1, new Color(222, 234, 246), null);
            case 79: return computeStyleCode(model, 1, new Color(251, 228, 213), null);
            case 80: return computeStyleCode(model, 1, new Color(237, 237, 237), null);
            case 81: return computeStyleCode(model, 1, new Color(255, 242, 204), null);
            case 82: return computeStyleCode(model, 1, new Color(217, 226, 243), null);
            case 83: return computeStyleCode(model, 1, new Color(226, 239, 217), null);

            // Ids 84 to 90 pass the strong sequence, from (0,0,0) to (112,173,71), rather than a
            // pale one. These match the edge colors that the three-argument applyPreset writes for
            // 70 to 76 and 84 to 90.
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
        // Integer.MIN_VALUE serves as the not-found result. A caller has to compare against it
        // before treating the value as a style code.
        return Integer.MIN_VALUE;
    }

    //按样式编号计算样式代码（主颜色 + 白色），未知编号返回 Integer.MIN_VALUE
    public static int borderStyleColors(DocumentModel model, int styleType) {
        // Only ids 35 to 41 and 84 to 90 are mapped. Each passes a first color plus white
        // (255,255,255) as the second color to computeStyleCode. Worked case: id 85 sends
        // (91,155,213) and white, while fontStyleColors sends (91,155,213) and null. For 84 to 90
        // the two methods differ only in that second argument.
        switch (styleType) {
            // For 35 to 41 the first color comes from the pale set (204,204,204), (222,234,246)
            // and so on. fontStyleColors and resolveStyle pass (153,153,153) and its sequence for
            // these ids, and resolveStyle3 passes the strong set, so three different colors reach
            // computeStyleCode depending on which method is used.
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
        // Any other id, including the 70 to 76 run that the neighbouring tables use, ends here
        // without calling computeStyleCode.
        return Integer.MIN_VALUE;
    }

    //返回 [两个标志（均为 false）, 颜色]，未列出的编号用黑色
    public static Vector styleFlagsAndColor(int styleId) {
        boolean hasLine  = false;
        boolean hasFill  = false;
        Color color = Color.BLACK;

        // Ids 42, 49, 91 and 98 keep the black default through an empty case. Each run of seven
        // (42 to 48, 49 to 55, 91 to 97, 98 to 104) uses the dark sequence: black, (46,116,181),
        // (196,89,17), (123,123,123), (191,143,0), (47,84,150), (83,129,53). Ids 84 to 90 use
        // white.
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

            // Color.WHITE has RGB (255,255,255), so these entries are equal under Color.equals to
            // the new Color(255,255,255) that themeFlags stores for the same ids. They are not the
            // same object, so == between the two results is false.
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

        // The two booleans are autoboxed into Boolean objects at indexes 0 and 1, and the Color
        // sits at index 2. The Vector's declared type is raw, so code that reads it has to cast
        // each element to the right type. A new Vector is built on each call, so changing one
        // result does not affect later calls.
        Vector v = new Vector<>();
        v.add(hasLine);
        v.add(hasFill);
        v.add(color);
        return v;
    }

    //按样式编号设置线条类型、宽度和颜色，返回同一对象；未列出的编号不作修改
    public static CellStyle applyThemeStyle(int styleId, CellStyle s) {
        // Three groups write the primary and secondary line fields with style 0, width 0.5 and one
        // color shared by both lines. Id 3 uses (127,127,127), 70 to 76 use the strong seven-color
        // sequence, and 84 to 90 use white. Ids 77 to 83 instead write only the tertiary fields,
        // in the pale sequence, and leave primary and secondary as they were.
        switch (styleId) {
            // Id 3's (127,127,127) is the same color that the three-argument applyPreset writes on
            // the top and bottom edges for id 3, and that applyStyle uses for both of its lines.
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
            // These seven tertiary cases are the only code in the class that writes the
            // tertiaryLine fields. applyStyle has no counterpart for 77 to 83.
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

            // From 84 to 90 the color no longer follows the id: every case writes white to both
            // lines. The two-argument applyPreset also uses white, on the right edge only, for
            // these ids.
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

        // There is no default branch, and this method never returns null. s is dereferenced only
        // inside a case, so a null s paired with an unlisted id is returned as null without an
        // exception.
        return s;
    }

    /** Sets the line and alternate line of a CellStyle for the given style code; other codes leave it unchanged. */
    public static CellStyle applyStyle(int paramValue, CellStyle style) {
        // This covers ids 3, 70 to 76 and 84 to 90 with exactly the style, width and colors that
        // applyThemeStyle uses for them. It writes the line and alt fields instead of the primary
        // and secondary ones. Calling both methods for one id sets two independent pairs of fields
        // on the same style.
        switch(paramValue) {

            case 3:
                style.lineStyle = 0;
                style.lineWidth = 0.5f;
                style.lineColor = new Color(127,127,127); // #7f7f7f
                style.altStyle = 0;
                style.altWidth = 0.5f;
                style.altColor = new Color(127,127,127); // #7f7f7f
                break;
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
            // All seven ids from 84 to 90 write identical values, so which id in this run is
            // passed makes no difference to the result.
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
            default:
                break;
        }
        // style is only dereferenced inside a case, so a null style with an unlisted id returns
        // null rather than throwing. An unlisted id with a real style returns that same object
        // untouched.
        return style;
    }

    /** Resolves a style code through computeStyleCode with the code's background color; Integer.MIN_VALUE for unknown codes. */
    public static int resolveStyle(DocumentModel doc, int paramValue) {
        // For each id this table gives the same color as fontStyleColors, with null as the second
        // color, so both methods return the same value for the same document and id. Ids 1, 3, 7
        // to 13 and 70 to 76 have no case.
        switch(paramValue) {
            case 2:
                return computeStyleCode(doc, 1, new Color(242, 242, 242), null);
            // Ids 2, 4, 5 and 6 all send (242,242,242). It is the only color in this table used by
            // just four ids instead of being one step in a run of seven.
            case 4:
                return computeStyleCode(doc, 1, new Color(242, 242, 242), null);
            case 5:
                return computeStyleCode(doc, 1, new Color(242, 242, 242), null);
            case 6:
                return computeStyleCode(doc, 1, new Color(242, 242, 242), null);
            case 14:
                return computeStyleCode(doc, 1, new Color(204, 204, 204), null);
            case 15:
                // Worked case: id 15 sends (222,234,246). So do 22, 29, 43, 50, 57, 64, 78, 92 and
                // 99, the second member of each pale run. All of them get the same code for a
                // given doc.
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
            // The run 35 to 41 is the only one in this table that uses the (153,153,153) sequence.
            // The three-argument applyPreset uses the same sequence for the borders of ids 7 to
            // 13.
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
            // The run 84 to 90 is the only one here with the strong colors. Its first entry,
            // (0,0,0), is the only black color this table passes.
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
            // Any id with no case, including 0, negatives and values above 104, returns
            // Integer.MIN_VALUE without calling computeStyleCode.
            default:
                return Integer.MIN_VALUE;
        }
    }

    /** Applies the border preset with the given index to the style; unknown indices leave it unchanged. */
    public static CellStyle applyPreset(int index, CellStyle style) {
        // Unlike the three-argument overload, this one never writes the inside edges and never
        // returns null; it changes only the outer top, bottom, left and right fields. Ids 1, 2, 5
        // and 63 to 76 have no case and leave style as it was.
        switch (index) {
            case 3: {
                // Cases that write only rightStyle, rightColor and rightWidth leave the top, bottom
                // and left fields as they were, including any -2 left there by an earlier preset.
                style.rightStyle = 0;
                // 0X7F7F7F passed to the Color(int) constructor splits into red 0x7F, green 0x7F
                // and blue 0x7F, that is (127,127,127). That is the same grey the three-argument
                // applyPreset uses for id 3.
                style.rightColor = new Color(0X7F7F7F);
                style.rightWidth = 0.5f;
                break;
            }
            // Case 4 adds left = -2 to the right edge of case 3, and case 6 also adds bottom = -2.
            // All three keep the same (127,127,127) right line at width 0.5.
            case 4: {
                style.rightStyle = 0;
                style.rightColor = new Color(0X7F7F7F);
                style.rightWidth = 0.5f;
                style.leftStyle = -2;
                break;
            }
            case 6: {
                style.rightStyle = 0;
                style.rightColor = new Color(0X7F7F7F);
                style.rightWidth = 0.5f;
                style.leftStyle = -2;
                style.bottomStyle = -2;
                break;
            }
            // Ids 7 to 13 and 42 to 48 write the same right edge: style 0 and width 1.5, in the
            // seven-color sequence given here in hex. For example, 0X9CC2E5 at ids 8 and 43 splits
            // into red 156, green 194, blue 229.
            case 7: {
                style.rightStyle = 0;
                style.rightColor = new Color(0X666666);
                style.rightWidth = 1.5f;
                break;
            }
            case 8: {
            style.rightStyle = 0;
                style.rightColor = new Color(0X9CC2E5);
                style.rightWidth = 1.5f;
                break;
            }
            case 9: {
            style.rightStyle = 0;
                style.rightColor = new Color(0XF4B083);
                style.rightWidth = 1.5f;
                break;
            }
            case 10: {
            style.rightStyle = 0;
                style.rightColor = new Color(0XC9C9C9);
                style.rightWidth = 1.5f;
                break;
            }
            case 11: {
            style.rightStyle = 0;
                style.rightColor = new Color(0XFFD966);
                style.rightWidth = 1.5f;
                break;
            }
            case 12: {
            style.rightStyle = 0;
                style.rightColor = new Color(0X8EAADB);
                style.rightWidth = 1.5f;
                break;
            }
            case 13: {
            style.rightStyle = 0;
                style.rightColor = new Color(0XA8D08D);
                style.rightWidth = 1.5f;
                break;
            }
            // Cases 14 to 20 differ from 21 to 27 only in rightWidth, 1.5 against 0.5. Cases 49 to
            // 55 write the same fields and values as 21 to 27 in another order. Order inside a
            // case has no effect because each line sets a separate field.
            case 14: {
            style.rightStyle = 0;
                style.rightColor = new Color(0X666666);
                style.rightWidth = 1.5f;
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                break;
            }
            case 15: {
            style.rightStyle = 0;
                style.rightColor = new Color(0X9CC2E5);
                style.rightWidth = 1.5f;
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                break;
            }
            case 16: {
            style.rightStyle = 0;
                style.rightColor = new Color(0XF4B083);
                style.rightWidth = 1.5f;
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                break;
            }
            case 17: {
            style.rightStyle = 0;
                style.rightColor = new Color(0XC9C9C9);
                style.rightWidth = 1.5f;
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                break;
            }
            case 18: {
            style.rightStyle = 0;
                style.rightColor = new Color(0XFFD966);
                style.rightWidth = 1.5f;
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                break;
            }
            case 19: {
            style.rightStyle = 0;
                style.rightColor = new Color(0X8EAADB);
                style.rightWidth = 1.5f;
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                break;
            }
            case 20: {
            style.rightStyle = 0;
                style.rightColor = new Color(0XA8D08D);
                style.rightWidth = 1.5f;
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                break;
            }
            case 21: {
            style.rightStyle = 0;
                style.rightColor = new Color(0X666666);
                style.rightWidth = 0.5f;
                style.topStyle = -2;
                style.leftStyle = -2;
                style.bottomStyle = -2;
                break;
            }
            case 22: {
            style.rightStyle = 0;
                style.rightColor = new Color(0X9CC2E5);
                style.rightWidth = 0.5f;
                style.topStyle = -2;
                style.leftStyle = -2;
                style.bottomStyle = -2;
                break;
            }
            case 23: {
            style.rightStyle = 0;
                style.rightColor = new Color(0XF4B083);
                style.rightWidth = 0.5f;
                style.topStyle = -2;
                style.leftStyle = -2;
                style.bottomStyle = -2;
                break;
            }
            case 24: {
            style.rightStyle = 0;
                style.rightColor = new Color(0XC9C9C9);
                style.rightWidth = 0.5f;
                style.topStyle = -2;
                style.leftStyle = -2;
                style.bottomStyle = -2;
                break;
            }
            case 25: {
            style.rightStyle = 0;
                style.rightColor = new Color(0XFFD966);
                style.rightWidth = 0.5f;
                style.topStyle = -2;
                style.leftStyle = -2;
                style.bottomStyle = -2;
                break;
            }
            case 26: {
            style.rightStyle = 0;
                style.rightColor = new Color(0X8EAADB);
                style.rightWidth = 0.5f;
                style.topStyle = -2;
                style.leftStyle = -2;
                style.bottomStyle = -2;
                break;
            }
            case 27: {
            style.rightStyle = 0;
                style.rightColor = new Color(0XA8D08D);
                style.rightWidth = 0.5f;
                style.topStyle = -2;
                style.leftStyle = -2;
                style.bottomStyle = -2;
                break;
            }
            // Ids 28 to 34 and 77 to 83 both outline all four outer edges at 0.5 in the strong
            // sequence, from 0X000000 at 28 and 77 to 0X70AD47 at 34 and 83. 0X5B9BD5 splits into
            // (91,155,213), the triple the three-argument applyPreset uses for ids 71 and 85.
            case 28: {
                style.topStyle = 0;
                style.topColor = new Color(0X000000);
                style.topWidth = 0.5f;
                style.rightStyle = 0;
                style.rightColor = new Color(0X000000);
            style.rightWidth = 0.5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0X000000);
                style.bottomWidth = 0.5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0X000000);
                // .5f and 0.5f are the same float literal, so the mixed spellings across these
                // cases do not change any width.
                style.leftWidth = .5f;
                break;
            }
            case 29: {
                style.topStyle = 0;
                style.topColor = new Color(0X5B9BD5);
                style.topWidth = .5f;
                style.rightStyle = 0;
                style.rightColor = new Color(0X5B9BD5);
                style.rightWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0X5B9BD5);
                style.bottomWidth =  .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0X5B9BD5);
                style.leftWidth = .5f;
                break;
            }
            case 30: {
                style.topStyle = 0;
                style.topColor = new Color(0XED7D31);
                 style.topWidth = .5f;
                style.rightStyle = 0;
                style.rightColor = new Color(0XED7D31);
                style.rightWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0XED7D31);
                style.bottomWidth = .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0XED7D31);
                style.leftWidth = .5f;
                break;
            }
            case 31: {
                style.topStyle = 0;
                style.topColor = new Color(0XA5A5A5);
                 style.topWidth = .5f;
                style.rightStyle = 0;
                style.rightColor = new Color(0XA5A5A5);
                style.rightWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0XA5A5A5);
                style.bottomWidth = .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0XA5A5A5);
                style.leftWidth = .5f;
                break;
            }
            case 32: {
                style.topStyle = 0;
                style.topColor = new Color(0XFFC000);
                style.topWidth = .5f;
                style.rightStyle = 0;
                style.rightColor = new Color(0XFFC000);
                style.rightWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0XFFC000);
                style.bottomWidth = .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0XFFC000);
                style.leftWidth = .5f;
                break;
            }
            case 33: {
                style.topStyle = 0;
                style.topColor = new Color(0X4472C4);
                style.topWidth = .5f;
                style.rightStyle = 0;
                style.rightColor = new Color(0X4472C4);
                style.rightWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0X4472C4);
                style.bottomWidth = .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0X4472C4);
                style.leftWidth = .5f;
                break;
            }
            case 34: {
                style.topStyle = 0;
                style.topColor = new Color(0X70AD47);
                style.topWidth = .5f;
                style.rightStyle = 0;
                style.rightColor = new Color(0X70AD47);
                style.rightWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0X70AD47);
                style.bottomWidth = .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0X70AD47);
                style.leftWidth = .5f;
                break;
            }
            // Cases 35 to 41 set top, bottom and left to -2 and also give those edges colors and
            // widths. They never touch rightStyle, rightColor or rightWidth, so those keep whatever
            // value the style already had.
            case 35: {
                // Worked case: after id 36, the top, bottom and left edges have style -2, color
                // 0X5B9BD5 and width 0.5. The right edge keeps exactly the style, color and width
                // it arrived with.
                style.topStyle = -2;
                style.topColor = new Color(0X000000);
                style.topWidth = .5f;
                style.bottomStyle = -2;
                style.bottomColor = new Color(0X000000);
                style.bottomWidth = .5f;
                style.leftStyle = -2;
                style.leftColor = new Color(0X000000);
                style.leftWidth = .5f;
                break;
            }
            case 36: {
                style.topStyle = -2;
                style.topColor = new Color(0X5B9BD5);
                style.topWidth = .5f;
                style.bottomStyle = -2;
                style.bottomColor = new Color(0X5B9BD5);
                style.bottomWidth = .5f;
                style.leftStyle =-2;
                style.leftColor = new Color(0X5B9BD5);
                style.leftWidth = .5f;
                break;
            }
            case 37: {
                style.topStyle = -2;
                style.topColor = new Color(0XED7D31);
                style.topWidth = .5f;
                style.bottomStyle = -2;
                style.bottomColor = new Color(0XED7D31);
                style.bottomWidth = .5f;
                style.leftStyle = -2;
                style.leftColor = new Color(0XED7D31);
                style.leftWidth = .5f;
                break;
            }
            case 38: {
                style.topStyle = -2;
                style.topColor = new Color(0XA5A5A5);
                style.topWidth = .5f;
                style.bottomStyle = -2;
                style.bottomColor = new Color(0XA5A5A5);
                style.bottomWidth = .5f;
                style.leftStyle = -2;
                style.leftColor = new Color(0XA5A5A5);
                style.leftWidth = .5f;
                break;
            }
            case 39: {
                style.topStyle = -2;
                style.topColor = new Color(0XFFC000);
                style.topWidth = .5f;
                style.bottomStyle = -2;
                style.bottomColor = new Color(0XFFC000);
                style.bottomWidth = .5f;
                style.leftStyle = -2;
                style.leftColor = new Color(0XFFC000);
                style.leftWidth = .5f;
                break;
            }
            case 40: {
                style.topStyle = -2;
                style.topColor = new Color(0X4472C4);
                style.topWidth = .5f;
                style.bottomStyle = -2;
                style.bottomColor = new Color(0X4472C4);
                style.bottomWidth = .5f;
                style.leftStyle = -2;
                style.leftColor = new Color(0X4472C4);
                style.leftWidth = .5f;
                break;
            }
            case 41: {
                style.topStyle = -2;
                style.topColor = new Color(0X70AD47);
                style.topWidth = .5f;
                style.bottomStyle = -2;
                style.bottomColor = new Color(0X70AD47);
                style.bottomWidth = .5f;
                style.leftStyle = -2;
                style.leftColor = new Color(0X70AD47);
                style.leftWidth = .5f;
                break;
            }
            case 42: {
                style.rightStyle = 0;
                style.rightColor = new Color(0X666666);
                style.rightWidth = 1.5f;
                break;
            }
            case 43: {
                style.rightStyle = 0;
                style.rightColor = new Color(0X9CC2E5);
                style.rightWidth = 1.5f;
                break;
            }
            case 44: {
                style.rightStyle = 0;
                style.rightColor = new Color(0XF4B083);
                style.rightWidth = 1.5f;
                break;
            }
            case 45: {
                style.rightStyle = 0;
                style.rightColor = new Color(0XC9C9C9);
                style.rightWidth = 1.5f;
                break;
            }
            case 46: {
                style.rightStyle = 0;
                style.rightColor = new Color(0XFFD966);
                style.rightWidth = 1.5f;
                break;
            }
            case 47: {
                style.rightStyle = 0;
                style.rightColor = new Color(0X8EAADB);
                style.rightWidth = 1.5f;
                break;
            }
            case 48: {
                style.rightStyle = 0;
                style.rightColor = new Color(0XA8D08D);
                style.rightWidth = 1.5f;
                break;
            }
            case 49: {
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                style.rightStyle = 0;
                style.rightColor = new Color(0X666666);
                style.rightWidth = 0.5f;
                break;
            }
            case 50: {
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                style.rightStyle = 0;
                style.rightColor = new Color(0X9CC2E5);
                style.rightWidth = 0.5f;
                break;
            }
            case 51: {
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                style.rightStyle = 0;
                style.rightColor = new Color(0XF4B083);
                style.rightWidth = 0.5f;
                break;
            }
            case 52: {
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                style.rightStyle = 0;
                // 0xC9C9C9 uses a lowercase x. Java reads 0x and 0X alike, so this is the same
                // (201,201,201) as 0XC9C9C9 in case 24.
                style.rightColor = new Color(0xC9C9C9);
                style.rightWidth = 0.5f;
                break;
            }
            case 53: {
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                style.rightStyle = 0;
                style.rightColor = new Color(0XFFD966);
                style.rightWidth = 0.5f;
                break;
            }
            case 54: {
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                style.rightStyle = 0;
                style.rightColor = new Color(0X8EAADB);
                style.rightWidth = 0.5f;
                break;
            }
            case 55: {
                style.topStyle = -2;
                style.bottomStyle = -2;
                style.leftStyle = -2;
                style.rightStyle = 0;
                style.rightColor = new Color(0XA8D08D);
                style.rightWidth = 0.5f;
                break;
            }

            // Ids 56 to 62 write the right edge with the same values as 21 to 27 and 49 to 55, but
            // leave top, bottom and left untouched. Any -2 an earlier call left on those edges
            // therefore stays in place.
            case 56: {

                style.rightStyle = 0;
                style.rightColor = new Color(0X666666);
                style.rightWidth = 0.5f;
                break;
            }
            case 57: {

                style.rightStyle = 0;
                style.rightColor = new Color(0X9CC2E5);
                style.rightWidth = 0.5f;
                break;
            }
            case 58: {

                style.rightStyle = 0;
                style.rightColor = new Color(0XF4B083);
                style.rightWidth = 0.5f;
                break;
            }
            case 59: {

                style.rightStyle = 0;
                style.rightColor = new Color(0xC9C9C9);
                style.rightWidth = 0.5f;
                break;
            }
            case 60: {

                style.rightStyle = 0;
                style.rightColor = new Color(0XFFD966);
                style.rightWidth = 0.5f;
                break;
            }
            case 61: {
                style.rightStyle = 0;
                style.rightColor = new Color(0X8EAADB);
                style.rightWidth = 0.5f;
                break;
            }
            case 62: {
                style.rightStyle = 0;
                style.rightColor = new Color(0XA8D08D);
                style.rightWidth = 0.5f;
                break;
            }
            case 77: {
                style.topStyle = 0;
                style.topColor = new Color(0X000000);
                style.topWidth = .5f;
                style.rightStyle = 0;
                style.rightColor = new Color(0X000000);
                style.rightWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0X000000);
                style.bottomWidth = .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0X000000);
                style.leftWidth = .5f;
                break;
            }
            case 78: {
                style.topStyle = 0;
                style.topColor = new Color(0X5B9BD5);
                style.topWidth = .5f;
                style.rightStyle = 0;
                style.rightColor = new Color(0X5B9BD5);
                style.rightWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0X5B9BD5);
                style.bottomWidth = .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0X5B9BD5);
                style.leftWidth = .5f;
                break;
            }
            case 79: {
                style.topStyle = 0;
                style.topColor = new Color(0XED7D31);
                style.topWidth = .5f;
                style.rightStyle = 0;
                style.rightColor = new Color(0XED7D31);
                style.rightWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0XED7D31);
                style.bottomWidth = .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0XED7D31);
                style.leftWidth = .5f;
                break;
            }
            case 80: {
                style.topStyle = 0;
                style.topColor = new Color(0XA5A5A5);
                style.topWidth = .5f;
                style.rightStyle = 0;
                style.rightColor = new Color(0XA5A5A5);
                style.rightWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0XA5A5A5);
                style.bottomWidth = .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0XA5A5A5);
                style.leftWidth = .5f;
                break;
            }
            case 81: {
                style.topStyle = 0;
                style.topColor = new Color(0XFFC000);
                style.topWidth = .5f;
                style.rightStyle = 0;
                style.rightColor = new Color(0XFFC000);
                style.rightWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0XFFC000);
                style.bottomWidth = .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0XFFC000);
                style.leftWidth = .5f;
                break;
            }
            case 82: {
                style.topStyle = 0;
                style.topColor = new Color(0X4472C4);
                style.topWidth = .5f;
                style.rightStyle = 0;
                style.rightColor = new Color(0X4472C4);
                style.rightWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0X4472C4);
                style.bottomWidth = .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0X4472C4);
                style.leftWidth = .5f;
                break;
            }
            case 83: {
                style.topStyle = 0;
                style.topColor = new Color(0X70AD47);
                style.topWidth = .5f;
                style.rightStyle = 0;
                style.rightColor = new Color(0X70AD47);
                style.rightWidth = .5f;
                style.bottomStyle = 0;
                style.bottomColor = new Color(0X70AD47);
                style.bottomWidth = .5f;
                style.leftStyle = 0;
                style.leftColor = new Color(0X70AD47);
                style.leftWidth = .5f;
                break;
            }
            // Ids 84 to 90 draw only a white right edge. At 2.25 it is the largest width written
            // anywhere in this class. The 0xffffff in case 85 is the same value as 0XFFFFFF.
            case 84: {
                style.rightStyle = 0;
                style.rightColor = new Color(0XFFFFFF);
                style.rightWidth = 2.25f;
                break;
            }
            case 85: {
                style.rightStyle = 0;
                style.rightColor = new Color(0xffffff);
                style.rightWidth = 2.25f;
                break;
            }
            case 86: {
                style.rightStyle = 0;
                style.rightColor = new Color(0XFFFFFF);
                style.rightWidth = 2.25f;
                break;
            }
            case 87: {
                style.rightStyle = 0;
                style.rightColor = new Color(0XFFFFFF);
                style.rightWidth = 2.25f;
                break;
            }
            case 88: {
                style.rightStyle = 0;
                style.rightColor = new Color(0XFFFFFF);
                style.rightWidth = 2.25f;
                break;
            }
            case 89: {
                style.rightStyle = 0;
                style.rightColor = new Color(0XFFFFFF);
                style.rightWidth = 2.25f;
                break;
            }
            case 90: {
                style.rightStyle = 0;
                style.rightColor = new Color(0XFFFFFF);
                style.rightWidth = 2.25f;
                break;
            }
            // Ids 91 to 97 and 98 to 104 write the same right edge at width 0.5 in the strong
            // sequence. For example, 0xed7d31 in cases 93 and 100 splits into (237,125,49).
            case 91: {
                style.rightStyle = 0;
                style.rightColor = new Color(0x000000);
                style.rightWidth = 0.5f;
                break;
            }
            case 92: {
                style.rightStyle = 0;
                style.rightColor = new Color(0X5B9BD5);
                style.rightWidth = 0.5f;
                break;
            }
            case 93: {
                style.rightStyle = 0;
                style.rightColor = new Color(0xed7d31);
                style.rightWidth = 0.5f;
                break;
            }
            case 94: {
                style.rightStyle = 0;
                style.rightColor = new Color(0xa5a5a5);
                style.rightWidth = 0.5f;
                break;
            }
            case 95: {
                style.rightStyle = 0;
                style.rightColor = new Color(0xFFC000);
                style.rightWidth = 0.5f;
                break;
            }
            case 96: {
                style.rightStyle = 0;
                style.rightColor = new Color(0x4472c4);
                style.rightWidth = 0.5f;
                break;
            }
            case 97: {
                style.rightStyle = 0;
                style.rightColor = new Color(0X70AD47);
                style.rightWidth = 0.5f;
                break;
            }
            case 98: {
            style.rightStyle = 0;
                style.rightColor = new Color(0x000000);
                style.rightWidth = 0.5f;
                break;
            }
            case 99: {
            style.rightStyle = 0;
                style.rightColor = new Color(0X5B9BD5);
                style.rightWidth = 0.5f;
                break;
            }
            case 100: {
                style.rightStyle = 0;
                style.rightColor = new Color(0xed7d31);
                style.rightWidth = 0.5f;
                break;
            }
            case 101: {
                style.rightStyle = 0;
                style.rightColor = new Color(0xa5a5a5);
                style.rightWidth = 0.5f;
                break;
            }
            case 102: {
            style.rightStyle = 0;
                style.rightColor = new Color(0xFFC000);
                style.rightWidth = 0.5f;
                break;
            }
            case 103: {
            style.rightStyle = 0;
                style.rightColor = new Color(0x4472c4);
                style.rightWidth = 0.5f;
                break;
            }
            case 104: {
            style.rightStyle = 0;
                style.rightColor = new Color(0X70AD47);
                style.rightWidth = 0.5f;
                break;
            }
        }
        // Every path, listed or not, returns the same style object that came in.
        return style;
    }

	// 이부분을 인덱싱 처리해서 엑셀 스타일 대로 적용.
	public static CellStyle applyStyle2(int c, CellStyle cs) {
		// This writes the four numbered border slots, first through fourth, which are fields
		// separate from the top, bottom, left and right fields that the other presets use. The
		// first slot gets style 0 or 6 depending on the id. The other slots are only ever set to
		// -2, except in 35 to 41, where the second slot gets a white line and the first is not
		// touched.
		switch (c) {
		// Id 2 is the only entry that uses (191,191,191). The three-argument applyPreset uses that
		// color on all edges for ids 1 and 2.
		case 2:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(191,191,191);
				return cs;
		case 3:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(127,127,127);
					return cs;
		// Case 6 sets the third and fourth slots to -2 but leaves the second slot alone. In 14 to
		// 27 the second, third and fourth slots are all set.
		case 6:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(127,127,127);
				cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		// Ids 7 to 13 and 14 to 20 both give the first slot style 6 at width 0.25 in the sequence
		// from (102,102,102). Only 14 to 20 also set the other three slots to -2.
		case 7:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(102,102,102);
					return cs;
		case 8:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(156,194,229);
					return cs;
		case 9:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(244,176,131);
					return cs;
		case 10:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(201,201,201);
					return cs;
		case 11:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(255,217,102);
					return cs;
		case 12:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(142,170,219);
					return cs;
		case 13:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(168,208,141);
					return cs;
		// The -2 written to secondBorderStyle here is replaced if applyBorderStyle(c, cs) runs
		// afterwards for the same id in 14 to 20, because that method sets secondBorderStyle to 6.
		// In the opposite order the -2 stays.
		case 14:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(102,102,102);
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 15:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(156,194,229);
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 16:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(244,176,131);
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 17:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(201,201,201);
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 18:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(255,217,102);
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 19:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(142,170,219);
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 20:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(168,208,141);
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		// Ids 21 to 27 and 49 to 55 leave cs in the same state: the first slot at style 0 and
		// width 0.5 in the sequence from (102,102,102), and the other three slots at -2. Only the
		// order of the assignments differs, and that has no effect because each assignment writes
		// a different field.
		case 21:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(102,102,102);
				cs.secondBorderStyle=-2;cs.fourthBorderStyle=-2;cs.thirdBorderStyle=-2;
					return cs;
		case 22:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(156,194,229);
				cs.secondBorderStyle=-2;cs.fourthBorderStyle=-2;cs.thirdBorderStyle=-2;
					return cs;
		case 23:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(244,176,131);
				cs.secondBorderStyle=-2;cs.fourthBorderStyle=-2;cs.thirdBorderStyle=-2;
					return cs;
		case 24:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(201,201,201);
				cs.secondBorderStyle=-2;cs.fourthBorderStyle=-2;cs.thirdBorderStyle=-2;
					return cs;
		case 25:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,217,102);
				cs.secondBorderStyle=-2;cs.fourthBorderStyle=-2;cs.thirdBorderStyle=-2;
					return cs;
		case 26:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(142,170,219);
				cs.secondBorderStyle=-2;cs.fourthBorderStyle=-2;cs.thirdBorderStyle=-2;
					return cs;
		case 27:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(168,208,141);
				cs.secondBorderStyle=-2;cs.fourthBorderStyle=-2;cs.thirdBorderStyle=-2;
					return cs;
		// Ids 28 to 34, 70 to 76 and 91 to 97 all give the first slot style 6 and width 0.5 in the
		// strong sequence from (0,0,0). Ids 28 + k, 70 + k and 91 + k therefore produce the same
		// cs.
		case 28:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(0,0,0);
					return cs;
		case 29:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(91,155,213);
					return cs;
		case 30:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(237,125,49);
					return cs;
		case 31:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(165,165,165);
					return cs;
		case 32:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,192,0);
					return cs;
		case 33:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(68,114,196);
					return cs;
		case 34:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(112,173,71);
					return cs;
		// Ids 35 to 41 write the same white second slot whatever the id. The first slot keeps any
		// value set before the call.
		case 35:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(255,255,255);
				cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 36:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(255,255,255);
				cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 37:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(255,255,255);
				cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 38:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(255,255,255);
				cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 39:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(255,255,255);
				cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 40:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(255,255,255);
				cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 41:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(255,255,255);
				cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		// Ids 42 to 48 and 77 to 83 write identical values: the first slot at style 6 and width
		// 0.5 in the sequence from (102,102,102).
		case 42:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(102,102,102);
					return cs;
		case 43:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(156,194,229);
					return cs;
		case 44:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(244,176,131);
					return cs;
		case 45:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(201,201,201);
					return cs;
		case 46:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,217,102);
					return cs;
		case 47:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(142,170,219);
					return cs;
		case 48:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(168,208,141);
					return cs;
		case 49:
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(102,102,102);
					return cs;
		case 50:
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(156,194,229);
					return cs;
		case 51:
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(244,176,131);
					return cs;
		case 52:
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(201,201,201);
					return cs;
		case 53:
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,217,102);
					return cs;
		case 54:
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(142,170,219);
					return cs;
		case 55:
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(168,208,141);
					return cs;
		// Ids 56 to 62 differ from 21 to 27 only in not setting the second, third and fourth slots
		// to -2.
		case 56:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(102,102,102);
					return cs;
		case 57:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(156,194,229);
					return cs;
		case 58:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(244,176,131);
					return cs;
		case 59:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(201,201,201);
					return cs;
		case 60:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,217,102);
					return cs;
		case 61:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(142,170,219);
					return cs;
		case 62:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(168,208,141);
					return cs;
		case 70:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(0,0,0);
					return cs;
		case 71:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(91,155,213);
					return cs;
		case 72:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(237,125,49);
					return cs;
		case 73:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(165,165,165);
					return cs;
		case 74:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,192,0);
					return cs;
		case 75:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(68,114,196);
					return cs;
		case 76:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(112,173,71);
					return cs;
		case 77:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(102,102,102);
					return cs;
		case 78:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(156,194,229);
					return cs;
		case 79:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(244,176,131);
					return cs;
		case 80:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(201,201,201);
					return cs;
		case 81:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,217,102);
					return cs;
		case 82:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(142,170,219);
					return cs;
		case 83:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(168,208,141);
					return cs;
		// Ids 84 to 90 write a white first slot with style 0 and width 0.5, identical for every id
		// in the run.
		case 84:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,255,255);
					return cs;
		case 85:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,255,255);
					return cs;
		case 86:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,255,255);
					return cs;
		case 87:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,255,255);
					return cs;
		case 88:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,255,255);
					return cs;
		case 89:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,255,255);
					return cs;
		case 90:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,255,255);
					return cs;
		case 91:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(0,0,0);
					return cs;
		case 92:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(91,155,213);
					return cs;
		case 93:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(237,125,49);
					return cs;
		case 94:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(165,165,165);
					return cs;
		case 95:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,192,0);
					return cs;
		case 96:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(68,114,196);
					return cs;
		case 97:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(112,173,71);
					return cs;
		// Ids 98 to 104 use style 0 where 91 to 97 use 6; the widths and colors are the same.
		case 98:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(0,0,0);
					return cs;
		case 99:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(91,155,213);
					return cs;
		case 100:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(237,125,49);
					return cs;
		case 101:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(165,165,165);
					return cs;
		case 102:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,192,0);
					return cs;
		case 103:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(68,114,196);
					return cs;
		case 104:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(112,173,71);
					return cs;
		}
		// Ids 1, 4, 5 and 63 to 69 have no case and return cs unchanged. applyBorderStyle(c, cs)
		// returns null when it has no entry for an id.
		return cs;
	}

	// Returns null for an index without a second-border style.
	public static CellStyle applyBorderStyle(int c, CellStyle cs) {
		// Only three runs write the second slot. 14 to 20 use style 6 and width 0.25, and 56 to 62
		// use style 0 and width 0.5, both in the sequence from (102,102,102). 91 to 97 use style 6
		// and width 0.5 in the strong sequence from (0,0,0).
		switch (c) {
		case 14:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.25f;cs.secondBorderColor=new Color(102,102,102);
					return cs;
		case 15:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.25f;cs.secondBorderColor=new Color(156,194,229);
					return cs;
		case 16:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.25f;cs.secondBorderColor=new Color(244,176,131);
					return cs;
		case 17:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.25f;cs.secondBorderColor=new Color(201,201,201);
					return cs;
		case 18:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.25f;cs.secondBorderColor=new Color(255,217,102);
					return cs;
		case 19:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.25f;cs.secondBorderColor=new Color(142,170,219);
					return cs;
		case 20:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.25f;cs.secondBorderColor=new Color(168,208,141);
					return cs;
		// For 56 to 62 the second slot gets the same style, width and color that applyStyle2
		// writes to the first slot for these ids. Calling both methods leaves the two slots
		// matching.
		case 56:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(102,102,102);
					return cs;
		case 57:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(156,194,229);
					return cs;
		case 58:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(244,176,131);
					return cs;
		case 59:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(201,201,201);
					return cs;
		case 60:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(255,217,102);
					return cs;
		case 61:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(142,170,219);
					return cs;
		case 62:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(168,208,141);
					return cs;
		// Ids 91 to 97 mirror applyStyle2's first slot for the same ids: style 6, width 0.5, same
		// color.
		case 91:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(0,0,0);
					return cs;
		case 92:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(91,155,213);
					return cs;
		case 93:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(237,125,49);
					return cs;
		case 94:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(165,165,165);
					return cs;
		case 95:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(255,192,0);
					return cs;
		case 96:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(68,114,196);
					return cs;
		case 97:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(112,173,71);
					return cs;
		}
		// cs is not modified on this path, so the caller's own reference still holds its earlier
		// values even though the return is null.
		return null;
	}

	/**
	 * Works like resolveStyle, but every listed id passes white (255,255,255) as the second color.
	 * The first color is also white, except for 35 to 41 and 84 to 90, which use the strong
	 * sequence from (0,0,0). Unlisted ids such as 2 or 14 return Integer.MIN_VALUE.
	 */
	public static int resolveStyle3(DocumentModel model,int styleid)
	{
		switch(styleid)
		{
		
			// Ids 6, 21 to 27, 49 to 55, 70 to 76 and 98 to 104 pass white for both colors. All of
			// these ids get the same code for a given model.
			case 6:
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
				
			// Ids 35 + k and 84 + k get the same pair; for example, 36 and 85 both send
			// (91,155,213) and white. borderStyleColors sends that pair for 85, but a pale first
			// color for 36.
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
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 71:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 72:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 73:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 74:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 75:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 76:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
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
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 99:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 100:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 101:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 102:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 103:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 104:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
		}
		
		// Any id with no case reaches this sentinel without calling computeStyleCode.
		return Integer.MIN_VALUE;
	}

	/**
	 * Returns blnfor, blnback and a color as a raw Vector. For every id from 2 to 104 exactly one
	 * of the two flags is true. Any other id, such as 0, 1 or 105, gets false, false and black.
	 */
	public static Vector themeFlags(int styleid)
	{
		boolean blnfor=false;
		boolean blnback=false;
		Color col = new Color(0,0,0);
		
		switch(styleid)
		{
			case 2:
				blnfor=true;
				break;
			case 3:
				blnfor=true;
				break;
			case 4:
				blnfor=true;
				break;
			case 5:
				blnfor=true;
				break;
			// Id 6 is the first that sets blnback instead of blnfor. The full blnback set is 6, 21
			// to 27, 49 to 55 and 98 to 104; every other listed id sets blnfor.
			case 6:
				blnback=true;
				break;
			case 7:
				blnfor=true;
				break;
			case 8:
				blnfor=true;
				break;
			case 9:
				blnfor=true;
				break;
			case 10:
				blnfor=true;
				break;
			case 11:
				blnfor=true;
				break;
			case 12:
				blnfor=true;
				break;
			case 13:
				blnfor=true;
				break;
			case 14:
				blnfor=true;
				break;
			case 15:
				blnfor=true;
				break;
			case 16:
				blnfor=true;
				break;
			case 17:
				blnfor=true;
				break;
			case 18:
				blnfor=true;
				break;
			case 19:
				blnfor=true;
				break;
			case 20:
				blnfor=true;
				break;
			// The blnback ids match the ids for which resolveStyle3 passes white as both colors,
			// except 70 to 76. resolveStyle3 treats those ids that way, but this method marks them
			// with blnfor.
			case 21:
				blnback=true;
				break;
			case 22:
				blnback=true;
				break;
			case 23:
				blnback=true;
				break;
			case 24:
				blnback=true;
				break;
			case 25:
				blnback=true;
				break;
			case 26:
				blnback=true;
				break;
			case 27:
				blnback=true;
				break;
			case 28:
				blnfor=true;
				break;
			case 29:
				blnfor=true;
				break;
			case 30:
				blnfor=true;
				break;
			case 31:
				blnfor=true;
				break;
			case 32:
				blnfor=true;
				break;
			case 33:
				blnfor=true;
				break;
			case 34:
				blnfor=true;
				break;
			// Ids 35 to 41 set col to white. styleFlagsAndColor has no case for these ids and
			// gives them black, so the two methods return different colors here.
			case 35:
					blnfor=true;
					col=new Color(255,255,255);
					break;
			case 36:
					blnfor=true;
					col=new Color(255,255,255);
					break;
			case 37:
					blnfor=true;
					col=new Color(255,255,255);
					break;
			case 38:
					blnfor=true;
					col=new Color(255,255,255);
					break;
			case 39:
					blnfor=true;
					col=new Color(255,255,255);
					break;
			case 40:
					blnfor=true;
					col=new Color(255,255,255);
					break;
			case 41:
					blnfor=true;
					col=new Color(255,255,255);
					break;
			// Id 42 assigns (0,0,0), which equals the default, so the assignment does not change
			// the result. Ids 43 to 48 follow the dark sequence that styleFlagsAndColor also uses.
			case 42:
				blnfor=true;
				col=new Color(0,0,0);
				break;
			case 43:
				blnfor=true;
				col=new Color(46,116,181);
				break;
			case 44:
				blnfor=true;
				col=new Color(196,89,17);
				break;
			case 45:
				blnfor=true;
				col=new Color(123,123,123);
				break;
			case 46:
				blnfor=true;
				col=new Color(191,143,0);
				break;
			case 47:
				blnfor=true;
				col=new Color(47,84,150);
				break;
			case 48:
				blnfor=true;
				col=new Color(83,129,53);
				break;
			// Ids 49 to 55 pair blnback with the dark sequence. getCellFlags and its three sibling
			// methods put the same colors in their third element for these ids.
			case 49:
				blnback=true;
				col=new Color(0,0,0);
				break;
			case 50:
				blnback=true;
				col=new Color(46,116,181);
				break;
			case 51:
				blnback=true;
				col=new Color(196,89,17);
				break;
			case 52:
				blnback=true;
				col=new Color(123,123,123);
				break;
			case 53:
				blnback=true;
				col=new Color(191,143,0);
				break;
			case 54:
				blnback=true;
				col=new Color(47,84,150);
				break;
			case 55:
				blnback=true;
				col=new Color(83,129,53);
				break;
			case 56:
				blnfor=true;
				break;	 
			case 57:
				blnfor=true;
				break;	 
			case 58:
				blnfor=true;
				break;	 
			case 59:
				blnfor=true;
				break;	 
			case 60:
				blnfor=true;
				break;	 
			case 61:
				blnfor=true;
				break;	 
			case 62:
				blnfor=true;
				break;	 
			case 63:
				blnfor=true;
				break;	 
			case 64:
				blnfor=true;
				break;	 
			case 65:
				blnfor=true;
				break;	 
			case 66:
				blnfor=true;
				break;	 
			case 67:
				blnfor=true;
				break;	 
			case 68:
				blnfor=true;
				break;	 
			case 69:
				blnfor=true;
				break;	 
			case 70:
				blnfor=true;
				break;	 
			case 71:
				blnfor=true;
				break;	 
			case 72:
				blnfor=true;
				break;	 
			case 73:
				blnfor=true;
				break;	 
			case 74:
				blnfor=true;
				break;	 
			case 75:
				blnfor=true;
				break;	 
			case 76:
				blnfor=true;
				break;	 
			case 77:
				blnfor=true;
				break;	 
			case 78:
				blnfor=true;
				break;	 
			case 79:
				blnfor=true;
				break;	 
			case 80:
				blnfor=true;
				break;	 
			case 81:
				blnfor=true;
				break;	 
			case 82:
				blnfor=true;
				break;	 
			case 83:
				blnfor=true;
				break;	 
			// Ids 84 to 90 set the color before the flag, the reverse of the other cases. The
			// order has no effect because the two writes go to different variables.
			case 84:
				col=new Color(255,255,255);
				blnfor=true;
				break;
			case 85:
				col=new Color(255,255,255);
				blnfor=true;
				break;
			case 86:
				col=new Color(255,255,255);
				blnfor=true;
				break;
			case 87:
				col=new Color(255,255,255);
				blnfor=true;
				break;
			case 88:
				col=new Color(255,255,255);
				blnfor=true;
				break;
			case 89:
				col=new Color(255,255,255);
				blnfor=true;
				break;
			case 90:
				col=new Color(255,255,255);
				blnfor=true;
				break;
			case 91:
				blnfor=true;
				col=new Color(0,0,0);
				break;
			case 92:
				blnfor=true;
				col=new Color(46,116,181);
				break;
			case 93:
				blnfor=true;
				col=new Color(196,89,17);
				break;
			case 94:
				blnfor=true;
				col=new Color(123,123,123);
				break;
			case 95:
				blnfor=true;
				col=new Color(191,143,0);
				break;
			case 96:
				blnfor=true;
				col=new Color(47,84,150);
				break;
			case 97:
				blnfor=true;
				col=new Color(83,129,53);
				break;
			case 98:
				blnback=true;
				col=new Color(0,0,0);
				break;
			case 99:
				blnback=true;
				col=new Color(46,116,181);
				break;
			case 100:
				blnback=true;
				col=new Color(196,89,17);
				break;
			case 101:
				blnback=true;
				col=new Color(123,123,123);
				break;
			case 102:
				blnback=true;
				col=new Color(191,143,0);
				break;
			case 103:
				blnback=true;
				col=new Color(47,84,150);
				break;
			case 104:
				blnback=true;
				col=new Color(83,129,53);
				break;
		}
		
		// blnfor and blnback are autoboxed to Boolean at indexes 0 and 1, and col is stored at
		// index 2. A new Vector is built on every call.
		Vector vec = new Vector();
		vec.add(blnfor);
		vec.add(blnback);
		vec.add(col);
		return vec;
		
	}

	/**
	 * Adjusts the outer top, bottom, left and right fields for a subset of ids and returns style
	 * on every path, so an unlisted id comes back unchanged rather than null. Most entries only
	 * set styles to -2. The entries that draw a line are 6, 35 to 40, 84 to 90 and 98 to 104.
	 */
	public static CellStyle applyThemeStyle2(int styleid,CellStyle style)
	{
		
		switch(styleid)
		{
			
			// Case 3 writes only topStyle; bottom, left and right stay as the caller set them.
			case 3:
				
				style.topStyle = -2;
				return style;
				
			case 6:
				
				style.bottomStyle = 0;
				style.bottomWidth = 0.5f;
				style.bottomColor = new Color(127,127,127);
				return style;
				
			// Ids 21 to 27 and 49 to 55 set the same three fields, top, left and right, to -2 and
			// leave the bottom edge as it was.
			case 21:
				
				style.topStyle = -2;
				style.leftStyle = -2;
				style.rightStyle = -2;
				return style;
				
			case 22:
				
				style.topStyle = -2;
				style.leftStyle = -2;
				style.rightStyle = -2;
				return style;
				
			case 23:
				
				style.topStyle = -2;
				style.leftStyle = -2;
				style.rightStyle = -2;
				return style;
				
			case 24:
				
				style.topStyle = -2;
				style.leftStyle = -2;
				style.rightStyle = -2;
				return style;
				
			case 25:
				
				style.topStyle = -2;
				style.leftStyle = -2;
				style.rightStyle = -2;
				return style;
				
			case 26:
				
				style.topStyle = -2;
				style.leftStyle = -2;
				style.rightStyle = -2;
				return style;
				
			case 27:
				
				style.topStyle = -2;
				style.leftStyle = -2;
				style.rightStyle = -2;
				return style;
				
			// Worked case: after id 36, the left, right and top edges each have style 0, width 0.5
			// and white. The bottom edge keeps its previous style, width and color.
			case 35:
				
				style.leftStyle = 0;
				style.leftWidth = 0.5f;
				style.leftColor = new Color(255,255,255);
				style.rightStyle = 0;
				style.rightWidth = 0.5f;
				style.rightColor = new Color(255,255,255);
				style.topStyle = 0;
				style.topWidth = 0.5f;
				style.topColor = new Color(255,255,255);
				return style;
				
			case 36:
				
				style.leftStyle = 0;
				style.leftWidth = 0.5f;
				style.leftColor = new Color(255,255,255);
				style.rightStyle = 0;
				style.rightWidth = 0.5f;
				style.rightColor = new Color(255,255,255);
				style.topStyle = 0;
				style.topWidth = 0.5f;
				style.topColor = new Color(255,255,255);
				return style;
				
			case 37:
				
				style.leftStyle = 0;
				style.leftWidth = 0.5f;
				style.leftColor = new Color(255,255,255);
				style.rightStyle = 0;
				style.rightWidth = 0.5f;
				style.rightColor = new Color(255,255,255);
				style.topStyle = 0;
				style.topWidth = 0.5f;
				style.topColor = new Color(255,255,255);
				return style;
				
			case 38:
				
				style.leftStyle = 0;
				style.leftWidth = 0.5f;
				style.leftColor = new Color(255,255,255);
				style.rightStyle = 0;
				style.rightWidth = 0.5f;
				style.rightColor = new Color(255,255,255);
				style.topStyle = 0;
				style.topWidth = 0.5f;
				style.topColor = new Color(255,255,255);
				return style;
				
			case 39:
				
				style.leftStyle = 0;
				style.leftWidth = 0.5f;
				style.leftColor = new Color(255,255,255);
				style.rightStyle = 0;
				style.rightWidth = 0.5f;
				style.rightColor = new Color(255,255,255);
				style.topStyle = 0;
				style.topWidth = 0.5f;
				style.topColor = new Color(255,255,255);
				return style;
				
			case 40:
				
				style.leftStyle = 0;
				style.leftWidth = 0.5f;
				style.leftColor = new Color(255,255,255);
				style.rightStyle = 0;
				style.rightWidth = 0.5f;
				style.rightColor = new Color(255,255,255);
				style.topStyle = 0;
				style.topWidth = 0.5f;
				style.topColor = new Color(255,255,255);
				return style;
				
			case 49:
				
				style.leftStyle = -2;
				style.rightStyle = -2;
				style.topStyle = -2;
				return style;
				
			case 50:
				
				style.leftStyle = -2;
				style.rightStyle = -2;
				style.topStyle = -2;
				return style;
				
			case 51:
				
				style.leftStyle = -2;
				style.rightStyle = -2;
				style.topStyle = -2;
				return style;
				
			case 52:
				
				style.leftStyle = -2;
				style.rightStyle = -2;
				style.topStyle = -2;
				return style;
				
			case 53:
				
				style.leftStyle = -2;
				style.rightStyle = -2;
				style.topStyle = -2;
				return style;
				
			case 54:
				
				style.leftStyle = -2;
				style.rightStyle = -2;
				style.topStyle = -2;
				return style;
				
			case 55:
				
				style.leftStyle = -2;
				style.rightStyle = -2;
				style.topStyle = -2;
				return style;
				
			// Ids 70 to 76 set only bottomStyle to -2. The bottom edge's width and color stay as
			// they were.
			case 70:
				
				style.bottomStyle = -2;
				return style;
				
			case 71:
				
				style.bottomStyle = -2;
				return style;
				
			case 72:
				
				style.bottomStyle = -2;
				return style;
				
			case 73:
				
				style.bottomStyle = -2;
				return style;
				
			case 74:
				
				style.bottomStyle = -2;
				return style;
				
			case 75:
				
				style.bottomStyle = -2;
				return style;
				
			case 76:
				
				style.bottomStyle = -2;
				return style;
				
			case 84:
				
				style.bottomStyle = 0;
				style.bottomWidth = 0.5f;
				style.bottomColor = new Color(255,255,255);
				return style;
				
			case 85:
				
				style.bottomStyle = 0;
				style.bottomWidth = 0.5f;
				style.bottomColor = new Color(255,255,255);
				return style;
				
			case 86:
				
				style.bottomStyle = 0;
				style.bottomWidth = 0.5f;
				style.bottomColor = new Color(255,255,255);
				return style;
				
			case 87:
				
				style.bottomStyle = 0;
				style.bottomWidth = 0.5f;
				style.bottomColor = new Color(255,255,255);
				return style;
				
			case 88:
				
				style.bottomStyle = 0;
				style.bottomWidth = 0.5f;
				style.bottomColor = new Color(255,255,255);
				return style;
				
			case 89:
				
				style.bottomStyle = 0;
				style.bottomWidth = 0.5f;
				style.bottomColor = new Color(255,255,255);
				return style;
				
			case 90:
				
				style.bottomStyle = 0;
				style.bottomWidth = 0.5f;
				style.bottomColor = new Color(255,255,255);
				return style;
				
			// Ids 98 to 104 draw the bottom edge in the strong sequence. Id 98 + k uses the same
			// color as id 70 + k in the three-argument applyPreset.
			case 98:
				
				style.bottomStyle = 0;
				style.bottomWidth = 0.5f;
				style.bottomColor = new Color(0,0,0);
				return style;
				
			case 99:
				
				style.bottomStyle = 0;
				style.bottomWidth = 0.5f;
				style.bottomColor = new Color(91,155,213);
				return style;
				
			case 100:
				
				style.bottomStyle = 0;
				style.bottomWidth = 0.5f;
				style.bottomColor = new Color(237,125,49);
				return style;
				
			case 101:
				
				style.bottomStyle = 0;
				style.bottomWidth = 0.5f;
				style.bottomColor = new Color(165,165,165);
				return style;
				
			case 102:
				
				style.bottomStyle = 0;
				style.bottomWidth = 0.5f;
				style.bottomColor = new Color(255,192,0);
				return style;
				
			case 103:
				
				style.bottomStyle = 0;
				style.bottomWidth = 0.5f;
				style.bottomColor = new Color(68,114,196);
				return style;
				
			case 104:
				
				style.bottomStyle = 0;
				style.bottomWidth = 0.5f;
				style.bottomColor = new Color(112,173,71);
				return style;
				
		}
		
		// Ids without a case return here with style untouched, and a null style passes through
		// without an exception.
		return style;
	}

    /**
     * Applies left border settings to a CellStyle for a style code; for odd num
     * the top border style is also set to -2. Returns the style, or null if the
     * code is not handled.
     */
    public static CellStyle applyBorderStyle(int excelStyle, CellStyle style, int num) {
        // Java's % keeps the sign of the left operand, so a negative odd num gives -1, not 1, and
        // takes the else branch. Worked case: num = 3 gives 1 and enters this branch, while num =
        // -3 gives -1 and is handled like an even number.
        if (num % 2 == 1) {
            switch (excelStyle) {
            // For 84 to 90, this branch sets topStyle to -2 as well as drawing the 1.5-wide left
            // line that both branches draw.
            case 84:
                style.topStyle = -2;
                style.leftStyle = 0;
                style.leftWidth = 1.5f;
                style.leftColor = new Color(0, 0, 0);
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
            // Ids 98 to 104 set only leftStyle to -2, the same in both branches, so num affects
            // the result only for 84 to 90.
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
            // The default returns null in both branches without touching style.
            default:
                return null;
            }
        } else {
            // This branch writes only the left edge; the top edge stays as the caller set it.
            switch (excelStyle) {
            // Colors run through the strong sequence, from (0,0,0) at 84 to (112,173,71) at 90,
            // and the width is 1.5 for all seven.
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
        // Here the test is == 0, so negative values split cleanly: -4 % 2 is 0 and enters this
        // branch, while -3 % 2 is -1 and goes to the else branch. In applyBorderStyle, by
        // contrast, -3 ends up in the same branch as the even numbers.
        if (num % 2 == 0) {
            switch (excelStyle) {
            // This even branch draws both top and bottom at width 1.5 in the id's color. The odd
            // branch below draws only the bottom and leaves the top untouched.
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
            // Ids 98 to 104 set bottomStyle to -2 in both branches, whatever num is.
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
            default:
                return null;
            }
        } else {
            // The odd branch gives 84 to 90 the same bottom line as the even branch but never
            // writes the top edge.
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
            // This uses == 0 like applyFillStyle, so any negative odd num goes to the else branch.
            // Worked case: num = 2 with id 86 sets top and left to style 0, width 1.5 and color
            // (237,125,49), while num = 1 with id 86 sets only the left edge.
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
            // Ids 98 to 104 set leftStyle to -2 in both branches and nothing else.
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
        } else {
            // This branch writes the same fields and values as the else branch of
            // applyBorderStyle(excelStyle, style, num), for every id, including the null for ids
            // with no case.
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
     * Returns [Boolean, Boolean, Color] for a style code.
     */
    public static Vector getCellFlags(int excel) {
        boolean bold = false;
        boolean italic = false;
        Color barColor = new Color(0, 0, 0);

        // Both flags are always set together, so they are always equal: true for 21 to 27 and 49
        // to 55, false otherwise. barColor stays black for 21 to 27 and for 49, and follows the
        // dark sequence for 50 to 55.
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
        // Id 49 assigns black again, so it ends with the same three values as 21 to 27.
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

        // Boolean.valueOf returns the shared Boolean.TRUE or Boolean.FALSE, the same objects
        // autoboxing would produce.
        Vector v = new Vector();
        v.add(Boolean.valueOf(bold));
        v.add(Boolean.valueOf(italic));
        v.add(barColor);
        return v;
    }

    /**
     * Builds a new Vector on each call. Ids outside 21 to 27 and 49 to 55 get false, false and a
     * black Color.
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
     * The third element is a new Color on every call, even when it is black. Code that compares
     * these colors needs equals, since == between two results is false.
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
     * Indexes 0 and 1 hold Boolean and index 2 holds Color. The raw Vector gives no compile-time
     * check of those types, so a wrong cast shows up only as a ClassCastException at run time.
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
    static int computeStyleCode(DocumentModel book, int create, Color barColor, Color fontColor) {
        // This method has no access modifier, so only code in app.style can call it. Every caller
        // in this class passes create = 1. fontStyleColors and resolveStyle pass null for
        // fontColor, while borderStyleColors and resolveStyle3 always pass white. The document
        // goes through CellHelper.getBook first, and the other arguments are the same on every
        // call, so only book, create and the two colors can change the result.
        return CellAttributes3.encodeEffectSimple(CellHelper.getBook(book), 268435479, -1, create, -1, barColor, -1, fontColor, 0);
    }
}
