package app.style;

import java.awt.Color;
import app.format2.CellStyle;

/**
 * Border presets, picked by a numeric id, applied to a CellStyle. Each preset sets one border kind
 * per edge: top, bottom, left, right, inside horizontal and inside vertical. Kind 0 comes with a
 * width and a colour. Kind -2 comes with neither, so the width and colour fields of that edge keep
 * whatever s already held. Reusing one CellStyle across presets can therefore carry widths and
 * colours from an earlier preset into edges that have no line.
 */
public class CellStyles {

    /**
     * Sets the borders of the preset with the given id on s and returns it;
     * returns null for an unknown id. A border of -2 is left without a line.
     */
    public static CellStyle applyPreset(int id, CellStyle s, int[] style) {
        // This is the border kind written to the top edge by presets 21–27 and 49–55. Every other
        // preset writes its top kind as a literal.
        int topBorder = 0;
        if (style[0] >= 21 && style[0] <= 27 || style[0] >= 49 && style[0] <= 55) {
            int requestedBorder = style[1];
        }
        // style is read before the id is looked at. Even an unknown id needs a non-null style with
        // at least one element, and two elements when style[0] is in 21–27 or 49–55. Otherwise
        // this throws instead of returning null.
        switch (id) {
            // Ids 1 and 2 produce identical settings. All six edges get kind 0 at width 0.5 in
            // gray (191, 191, 191). Changing one does not change the other.
            case 1:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(191, 191, 191);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(191, 191, 191);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(191, 191, 191);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(191, 191, 191);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(191, 191, 191);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(191, 191, 191);
                return  s;
            // Identical to id 1, with all six edges at 0.5 in gray (191, 191, 191).
            case 2:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(191, 191, 191);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(191, 191, 191);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(191, 191, 191);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(191, 191, 191);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(191, 191, 191);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(191, 191, 191);
                return  s;
            // Only the top and bottom edges get a line, 0.5 in gray (127, 127, 127). The four
            // other edges are -2, so their widths and colours are not written.
            case 3:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(127, 127, 127);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(127, 127, 127);
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            // Ids 4, 5 and 6 set every edge to -2 and write no widths or colours. The result keeps
            // whatever widths and colours s had before.
            case 4:
                s.topBorder = -2;
                s.bottomBorder = -2;
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            // Same as id 4: all edges -2, nothing else written.
            case 5:
                s.topBorder = -2;
                s.bottomBorder = -2;
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            // Same as id 4: all edges -2, nothing else written.
            case 6:
                s.topBorder = -2;
                s.bottomBorder = -2;
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            // Ids 7–13 form one group of seven. All six edges get kind 0 at width 0.5, and one
            // colour per preset is used on every edge. Ids 7 to 13 take, in order, (153, 153,
            // 153), (189, 214, 238), (247, 202, 172), (219, 219, 219), (255, 229, 153), (180, 198,
            // 231) and (197, 224, 179).
            case 7:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(153, 153, 153);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(153, 153, 153);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(153, 153, 153);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(153, 153, 153);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(153, 153, 153);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(153, 153, 153);
                return  s;
            // Second of the 7–13 group, with every edge in (189, 214, 238).
            case 8:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(189, 214, 238);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(189, 214, 238);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(189, 214, 238);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(189, 214, 238);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(189, 214, 238);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(189, 214, 238);
                return  s;
            // Third of the 7–13 group, with every edge in (247, 202, 172).
            case 9:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(247, 202, 172);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(247, 202, 172);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(247, 202, 172);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(247, 202, 172);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(247, 202, 172);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(247, 202, 172);
                return  s;
            // Fourth of the 7–13 group, with every edge in (219, 219, 219).
            case 10:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(219, 219, 219);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(219, 219, 219);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(219, 219, 219);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(219, 219, 219);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(219, 219, 219);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(219, 219, 219);
                return  s;
            // Fifth of the 7–13 group, with every edge in (255, 229, 153).
            case 11:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 229, 153);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 229, 153);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 229, 153);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 229, 153);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 229, 153);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(255, 229, 153);
                return  s;
            // Sixth of the 7–13 group, with every edge in (180, 198, 231).
            case 12:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(180, 198, 231);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(180, 198, 231);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(180, 198, 231);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(180, 198, 231);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(180, 198, 231);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(180, 198, 231);
                return  s;
            // Last of the 7–13 group, with every edge in (197, 224, 179).
            case 13:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(197, 224, 179);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(197, 224, 179);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(197, 224, 179);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(197, 224, 179);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(197, 224, 179);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(197, 224, 179);
                return  s;
            // Ids 14–20 are the only presets with width 0.25. Top, bottom and both inside edges
            // get a line. Left and right are -2, so their widths and colours are not written. The
            // colours follow the seven-colour sequence that many later groups reuse in the same
            // order: (102, 102, 102), (156, 194, 229), (244, 176, 131), (201, 201, 201), (255,
            // 217, 102), (142, 170, 219), (168, 208, 141).
            case 14:
                s.topBorder = 0;
                s.topWidth = 0.25f;
                s.topColor = new Color(102, 102, 102);
                s.bottomBorder = 0;
                s.bottomWidth = 0.25f;
                s.bottomColor = new Color(102, 102, 102);
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = 0;
                s.insideHWidth = 0.25f;
                s.insideHColor = new Color(102, 102, 102);
                s.insideVBorder = 0;
                s.insideVWidth = 0.25f;
                s.insideVColor = new Color(102, 102, 102);
                return  s;
            // Second of the 14–20 group, in (156, 194, 229).
            case 15:
                s.topBorder = 0;
                s.topWidth = 0.25f;
                s.topColor = new Color(156, 194, 229);
                s.bottomBorder = 0;
                s.bottomWidth = 0.25f;
                s.bottomColor = new Color(156, 194, 229);
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = 0;
                s.insideHWidth = 0.25f;
                s.insideHColor = new Color(156, 194, 229);
                s.insideVBorder = 0;
                s.insideVWidth = 0.25f;
                s.insideVColor = new Color(156, 194, 229);
                return  s;
            // Third of the 14–20 group, in (244, 176, 131).
            case 16:
                s.topBorder = 0;
                s.topWidth = 0.25f;
                s.topColor = new Color(244, 176, 131);
                s.bottomBorder = 0;
                s.bottomWidth = 0.25f;
                s.bottomColor = new Color(244, 176, 131);
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = 0;
                s.insideHWidth = 0.25f;
                s.insideHColor = new Color(244, 176, 131);
                s.insideVBorder = 0;
                s.insideVWidth = 0.25f;
                s.insideVColor = new Color(244, 176, 131);
                return  s;
            // Fourth of the 14–20 group, in (201, 201, 201).
            case 17:
                s.topBorder = 0;
                s.topWidth = 0.25f;
                s.topColor = new Color(201, 201, 201);
                s.bottomBorder = 0;
                s.bottomWidth = 0.25f;
                s.bottomColor = new Color(201, 201, 201);
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = 0;
                s.insideHWidth = 0.25f;
                s.insideHColor = new Color(201, 201, 201);
                s.insideVBorder = 0;
                s.insideVWidth = 0.25f;
                s.insideVColor = new Color(201, 201, 201);
                return  s;
            // Fifth of the 14–20 group, in (255, 217, 102).
            case 18:
                s.topBorder = 0;
                s.topWidth = 0.25f;
                s.topColor = new Color(255, 217, 102);
                s.bottomBorder = 0;
                s.bottomWidth = 0.25f;
                s.bottomColor = new Color(255, 217, 102);
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = 0;
                s.insideHWidth = 0.25f;
                s.insideHColor = new Color(255, 217, 102);
                s.insideVBorder = 0;
                s.insideVWidth = 0.25f;
                s.insideVColor = new Color(255, 217, 102);
                return  s;
            // Sixth of the 14–20 group, in (142, 170, 219).
            case 19:
                s.topBorder = 0;
                s.topWidth = 0.25f;
                s.topColor = new Color(142, 170, 219);
                s.bottomBorder = 0;
                s.bottomWidth = 0.25f;
                s.bottomColor = new Color(142, 170, 219);
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = 0;
                s.insideHWidth = 0.25f;
                s.insideHColor = new Color(142, 170, 219);
                s.insideVBorder = 0;
                s.insideVWidth = 0.25f;
                s.insideVColor = new Color(142, 170, 219);
                return  s;
            // Last of the 14–20 group, in (168, 208, 141).
            case 20:
                s.topBorder = 0;
                s.topWidth = 0.25f;
                s.topColor = new Color(168, 208, 141);
                s.bottomBorder = 0;
                s.bottomWidth = 0.25f;
                s.bottomColor = new Color(168, 208, 141);
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = 0;
                s.insideHWidth = 0.25f;
                s.insideHColor = new Color(168, 208, 141);
                s.insideVBorder = 0;
                s.insideVWidth = 0.25f;
                s.insideVColor = new Color(168, 208, 141);
                return  s;
            // Ids 21–27 line all six edges at 0.5 in the seven-colour sequence. Their top border
            // kind comes from the local topBorder rather than a literal. Apart from that they
            // match ids 28–34 and 42–48 setting for setting.
            case 21:
                // The top width and colour are written even if this kind is not 0. A later change
                // to topBorder does not need to touch them.
                s.topBorder = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(102, 102, 102);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(102, 102, 102);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(102, 102, 102);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(102, 102, 102);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(102, 102, 102);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(102, 102, 102);
                return  s;
            // Second of the 21–27 group, in (156, 194, 229), with the top kind from topBorder.
            case 22:
                s.topBorder = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(156, 194, 229);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(156, 194, 229);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(156, 194, 229);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(156, 194, 229);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(156, 194, 229);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(156, 194, 229);
                return  s;
            // Third of the 21–27 group, in (244, 176, 131), with the top kind from topBorder.
            case 23:
                s.topBorder = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(244, 176, 131);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(244, 176, 131);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(244, 176, 131);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(244, 176, 131);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(244, 176, 131);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(244, 176, 131);
                return  s;
            // Fourth of the 21–27 group, in (201, 201, 201), with the top kind from topBorder.
            case 24:
                s.topBorder = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(201, 201, 201);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(201, 201, 201);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(201, 201, 201);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(201, 201, 201);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(201, 201, 201);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(201, 201, 201);
                return  s;
            // Fifth of the 21–27 group, in (255, 217, 102), with the top kind from topBorder.
            case 25:
                s.topBorder = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 217, 102);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 217, 102);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 217, 102);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 217, 102);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 217, 102);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(255, 217, 102);
                return  s;
            // Sixth of the 21–27 group, in (142, 170, 219), with the top kind from topBorder.
            case 26:
                s.topBorder = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(142, 170, 219);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(142, 170, 219);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(142, 170, 219);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(142, 170, 219);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(142, 170, 219);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(142, 170, 219);
                return  s;
            // Last of the 21–27 group, in (168, 208, 141), with the top kind from topBorder.
            case 27:
                s.topBorder = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(168, 208, 141);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(168, 208, 141);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(168, 208, 141);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(168, 208, 141);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(168, 208, 141);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(168, 208, 141);
                return  s;
            // Ids 28–34 line all six edges at 0.5 in the seven-colour sequence, with a literal 0
            // on top. Ids 42–48 repeat exactly these settings, so an edit to one group is not
            // reflected in the other.
            case 28:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(102, 102, 102);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(102, 102, 102);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(102, 102, 102);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(102, 102, 102);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(102, 102, 102);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(102, 102, 102);
                return  s;
            case 29:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(156, 194, 229);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(156, 194, 229);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(156, 194, 229);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(156, 194, 229);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(156, 194, 229);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(156, 194, 229);
                return  s;
            case 30:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(244, 176, 131);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(244, 176, 131);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(244, 176, 131);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(244, 176, 131);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(244, 176, 131);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(244, 176, 131);
                return  s;
            case 31:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(201, 201, 201);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(201, 201, 201);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(201, 201, 201);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(201, 201, 201);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(201, 201, 201);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(201, 201, 201);
                return  s;
            case 32:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 217, 102);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 217, 102);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 217, 102);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 217, 102);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 217, 102);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(255, 217, 102);
                return  s;
            case 33:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(142, 170, 219);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(142, 170, 219);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(142, 170, 219);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(142, 170, 219);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(142, 170, 219);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(142, 170, 219);
                return  s;
            case 34:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(168, 208, 141);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(168, 208, 141);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(168, 208, 141);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(168, 208, 141);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(168, 208, 141);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(168, 208, 141);
                return  s;
            // Ids 35–41 are seven identical presets. Every edge is white (255, 255, 255), and each
            // preset builds its own Color objects.
            case 35:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 255, 255);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 255, 255);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 255, 255);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 255, 255);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 255, 255);
                s.insideVBorder = 0;
                // The inside vertical edge is 0.6 wide while the other five are 0.5. This holds
                // for each of ids 35–41.
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(255, 255, 255);
                return  s;
            case 36:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 255, 255);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 255, 255);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 255, 255);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 255, 255);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 255, 255);
                s.insideVBorder = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(255, 255, 255);
                return  s;
            case 37:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 255, 255);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 255, 255);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 255, 255);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 255, 255);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 255, 255);
                s.insideVBorder = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(255, 255, 255);
                return  s;
            case 38:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 255, 255);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 255, 255);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 255, 255);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 255, 255);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 255, 255);
                s.insideVBorder = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(255, 255, 255);
                return  s;
            case 39:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 255, 255);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 255, 255);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 255, 255);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 255, 255);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 255, 255);
                s.insideVBorder = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(255, 255, 255);
                return  s;
            case 40:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 255, 255);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 255, 255);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 255, 255);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 255, 255);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 255, 255);
                s.insideVBorder = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(255, 255, 255);
                return  s;
            case 41:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 255, 255);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 255, 255);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 255, 255);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 255, 255);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 255, 255);
                s.insideVBorder = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(255, 255, 255);
                return  s;
            // Ids 42–48 match ids 28–34 edge for edge, in the same seven-colour order.
            case 42:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(102, 102, 102);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(102, 102, 102);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(102, 102, 102);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(102, 102, 102);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(102, 102, 102);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(102, 102, 102);
                return  s;
            case 43:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(156, 194, 229);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(156, 194, 229);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(156, 194, 229);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(156, 194, 229);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(156, 194, 229);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(156, 194, 229);
                return  s;
            case 44:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(244, 176, 131);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(244, 176, 131);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(244, 176, 131);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(244, 176, 131);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(244, 176, 131);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(244, 176, 131);
                return  s;
            case 45:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(201, 201, 201);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(201, 201, 201);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(201, 201, 201);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(201, 201, 201);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(201, 201, 201);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(201, 201, 201);
                return  s;
            case 46:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 217, 102);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 217, 102);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 217, 102);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 217, 102);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 217, 102);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(255, 217, 102);
                return  s;
            case 47:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(142, 170, 219);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(142, 170, 219);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(142, 170, 219);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(142, 170, 219);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(142, 170, 219);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(142, 170, 219);
                return  s;
            case 48:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(168, 208, 141);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(168, 208, 141);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(168, 208, 141);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(168, 208, 141);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(168, 208, 141);
                s.insideVBorder = 0;
                s.insideVWidth = 0.5f;
                s.insideVColor = new Color(168, 208, 141);
                return  s;
            // Ids 49–55 repeat ids 21–27, including the top kind from topBorder. The only
            // difference is an inside vertical width of 0.6 instead of 0.5.
            case 49:
                s.topBorder = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(102, 102, 102);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(102, 102, 102);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(102, 102, 102);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(102, 102, 102);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(102, 102, 102);
                s.insideVBorder = 0;
                // A width of 0.6 on the inside vertical edge is what separates this group from ids
                // 21–27.
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(102, 102, 102);
                return  s;
            case 50:
                s.topBorder = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(156, 194, 229);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(156, 194, 229);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(156, 194, 229);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(156, 194, 229);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(156, 194, 229);
                s.insideVBorder = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(156, 194, 229);
                return  s;
            case 51:
                s.topBorder = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(244, 176, 131);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(244, 176, 131);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(244, 176, 131);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(244, 176, 131);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(244, 176, 131);
                s.insideVBorder = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(244, 176, 131);
                return  s;
            case 52:
                s.topBorder = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(201, 201, 201);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(201, 201, 201);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(201, 201, 201);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(201, 201, 201);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(201, 201, 201);
                s.insideVBorder = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(201, 201, 201);
                return  s;
            case 53:
                s.topBorder = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 217, 102);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 217, 102);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 217, 102);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 217, 102);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 217, 102);
                s.insideVBorder = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(255, 217, 102);
                return  s;
            case 54:
                s.topBorder = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(142, 170, 219);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(142, 170, 219);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(142, 170, 219);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(142, 170, 219);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(142, 170, 219);
                s.insideVBorder = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(142, 170, 219);
                return  s;
            case 55:
                s.topBorder = topBorder;
                s.topWidth = 0.5f;
                s.topColor = new Color(168, 208, 141);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(168, 208, 141);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(168, 208, 141);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(168, 208, 141);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(168, 208, 141);
                s.insideVBorder = 0;
                s.insideVWidth = 0.6f;
                s.insideVColor = new Color(168, 208, 141);
                return  s;
            // Ids 56–62 set every edge to -2 and write no widths or colours, the same as ids 4–6
            // and 98–104.
            case 56:
                s.topBorder = -2;
                s.bottomBorder = -2;
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 57:
                s.topBorder = -2;
                s.bottomBorder = -2;
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 58:
                s.topBorder = -2;
                s.bottomBorder = -2;
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 59:
                s.topBorder = -2;
                s.bottomBorder = -2;
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 60:
                s.topBorder = -2;
                s.bottomBorder = -2;
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 61:
                s.topBorder = -2;
                s.bottomBorder = -2;
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 62:
                s.topBorder = -2;
                s.bottomBorder = -2;
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            // Ids 63–69 draw top and bottom at 0.5 plus inside horizontal lines at 0.6, in the
            // seven-colour sequence. Left, right and inside vertical are -2, so their widths and
            // colours are not written.
            case 63:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(102, 102, 102);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(102, 102, 102);
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = 0;
                // The inside horizontal line is 0.6 wide, heavier than the 0.5 top and bottom.
                s.insideHWidth = 0.6f;
                s.insideHColor = new Color(102, 102, 102);
                s.insideVBorder = -2;
                return  s;
            case 64:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(156, 194, 229);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(156, 194, 229);
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = 0;
                s.insideHWidth = 0.6f;
                s.insideHColor = new Color(156, 194, 229);
                s.insideVBorder = -2;
                return  s;
            case 65:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(244, 176, 131);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(244, 176, 131);
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = 0;
                s.insideHWidth = 0.6f;
                s.insideHColor = new Color(244, 176, 131);
                s.insideVBorder = -2;
                return  s;
            case 66:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(201, 201, 201);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(201, 201, 201);
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = 0;
                s.insideHWidth = 0.6f;
                s.insideHColor = new Color(201, 201, 201);
                s.insideVBorder = -2;
                return  s;
            case 67:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 217, 102);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 217, 102);
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = 0;
                s.insideHWidth = 0.6f;
                s.insideHColor = new Color(255, 217, 102);
                s.insideVBorder = -2;
                return  s;
            case 68:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(142, 170, 219);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(142, 170, 219);
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = 0;
                s.insideHWidth = 0.6f;
                s.insideHColor = new Color(142, 170, 219);
                s.insideVBorder = -2;
                return  s;
            case 69:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(168, 208, 141);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(168, 208, 141);
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = 0;
                s.insideHWidth = 0.6f;
                s.insideHColor = new Color(168, 208, 141);
                s.insideVBorder = -2;
                return  s;
            // Ids 70–76 draw only the outer four edges at 0.5, with both inside edges -2. Their
            // colours form a second sequence: (0, 0, 0), (91, 155, 213), (237, 125, 49), (165,
            // 165, 165), (255, 192, 0), (68, 114, 196), (112, 173, 71). Ids 84–90 repeat this
            // group exactly.
            case 70:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(0, 0, 0);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(0, 0, 0);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(0, 0, 0);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(0, 0, 0);
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 71:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(91, 155, 213);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(91, 155, 213);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(91, 155, 213);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(91, 155, 213);
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 72:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(237, 125, 49);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(237, 125, 49);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(237, 125, 49);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(237, 125, 49);
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 73:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(165, 165, 165);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(165, 165, 165);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(165, 165, 165);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(165, 165, 165);
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 74:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 192, 0);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 192, 0);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 192, 0);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 192, 0);
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 75:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(68, 114, 196);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(68, 114, 196);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(68, 114, 196);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(68, 114, 196);
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 76:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(112, 173, 71);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(112, 173, 71);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(112, 173, 71);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(112, 173, 71);
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            // Ids 77–83 draw the outer four edges and the inside horizontal edge at 0.5 in the
            // first seven-colour sequence. Only the inside vertical edge is -2.
            case 77:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(102, 102, 102);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(102, 102, 102);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(102, 102, 102);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(102, 102, 102);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(102, 102, 102);
                s.insideVBorder = -2;
                return  s;
            case 78:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(156, 194, 229);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(156, 194, 229);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(156, 194, 229);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(156, 194, 229);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(156, 194, 229);
                s.insideVBorder = -2;
                return  s;
            case 79:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(244, 176, 131);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(244, 176, 131);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(244, 176, 131);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(244, 176, 131);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(244, 176, 131);
                s.insideVBorder = -2;
                return  s;
            case 80:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(201, 201, 201);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(201, 201, 201);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(201, 201, 201);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(201, 201, 201);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(201, 201, 201);
                s.insideVBorder = -2;
                return  s;
            case 81:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 217, 102);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 217, 102);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 217, 102);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 217, 102);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(255, 217, 102);
                s.insideVBorder = -2;
                return  s;
            case 82:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(142, 170, 219);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(142, 170, 219);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(142, 170, 219);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(142, 170, 219);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(142, 170, 219);
                s.insideVBorder = -2;
                return  s;
            case 83:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(168, 208, 141);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(168, 208, 141);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(168, 208, 141);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(168, 208, 141);
                s.insideHBorder = 0;
                s.insideHWidth = 0.5f;
                s.insideHColor = new Color(168, 208, 141);
                s.insideVBorder = -2;
                return  s;
            // Ids 84–90 match ids 70–76 edge for edge, in the same colour order.
            case 84:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(0, 0, 0);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(0, 0, 0);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(0, 0, 0);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(0, 0, 0);
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 85:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(91, 155, 213);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(91, 155, 213);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(91, 155, 213);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(91, 155, 213);
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 86:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(237, 125, 49);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(237, 125, 49);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(237, 125, 49);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(237, 125, 49);
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 87:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(165, 165, 165);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(165, 165, 165);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(165, 165, 165);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(165, 165, 165);
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 88:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 192, 0);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 192, 0);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(255, 192, 0);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(255, 192, 0);
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 89:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(68, 114, 196);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(68, 114, 196);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(68, 114, 196);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(68, 114, 196);
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 90:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(112, 173, 71);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(112, 173, 71);
                s.leftBorder = 0;
                s.leftWidth = 0.5f;
                s.leftColor = new Color(112, 173, 71);
                s.rightBorder = 0;
                s.rightWidth = 0.5f;
                s.rightColor = new Color(112, 173, 71);
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            // Ids 91–97 draw only the top and bottom edges at 0.5, in the second colour sequence
            // starting with (0, 0, 0). The other four edges are -2.
            case 91:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(0, 0, 0);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(0, 0, 0);
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 92:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(91, 155, 213);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(91, 155, 213);
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 93:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(237, 125, 49);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(237, 125, 49);
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 94:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(165, 165, 165);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(165, 165, 165);
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 95:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(255, 192, 0);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(255, 192, 0);
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 96:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(68, 114, 196);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(68, 114, 196);
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 97:
                s.topBorder = 0;
                s.topWidth = 0.5f;
                s.topColor = new Color(112, 173, 71);
                s.bottomBorder = 0;
                s.bottomWidth = 0.5f;
                s.bottomColor = new Color(112, 173, 71);
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            // Ids 98–104 set every edge to -2 and write no widths or colours. The highest id
            // handled is 104. Anything above it reaches the default branch and returns null.
            case 98:
                s.topBorder = -2;
                s.bottomBorder = -2;
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 99:
                s.topBorder = -2;
                s.bottomBorder = -2;
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 100:
                s.topBorder = -2;
                s.bottomBorder = -2;
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 101:
                s.topBorder = -2;
                s.bottomBorder = -2;
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 102:
                s.topBorder = -2;
                s.bottomBorder = -2;
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 103:
                s.topBorder = -2;
                s.bottomBorder = -2;
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            case 104:
                s.topBorder = -2;
                s.bottomBorder = -2;
                s.leftBorder = -2;
                s.rightBorder = -2;
                s.insideHBorder = -2;
                s.insideVBorder = -2;
                return  s;
            // Any id outside 1–104, including zero and negatives, falls here. s is left unchanged
            // and null comes back, so callers must check the result before using it.
            default:
                // Only this branch returns something other than the s passed in. Every known id
                // mutates s in place and returns the same object.
                return null;
        }
    }
}
