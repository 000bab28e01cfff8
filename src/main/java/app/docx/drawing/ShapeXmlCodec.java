/*
 * Converts DrawingML shape properties to and from the integer codes and arrays used elsewhere:
 * line compound and dash types, line caps, alignment names, path-gradient kinds, gradient
 * rectangles, shadow offsets, alpha amounts and preset-shape adjustment values. Most conversions
 * are table lookups with an inverse, and each pair has to stay in step; for example, parseDashType
 * and formatDashType share one 0-7 numbering. Gradient stops are read either from a DOM element or
 * from a pull parser positioned inside gsLst. Both paths feed one shared ColorParser, set and
 * clear its transform flag around each stop, and append to parallel lists. The render methods
 * write fill attributes into the AttrTable's ShortPairBuffer and finish with flushTo.
 * parseShapeAdjustments and toAdjustmentValues convert adjustment values per shape type in
 * opposite directions, between values scaled to 100000 and the internal 10800/21600 ranges.
 */
package app.docx.drawing;

import game.commonkit.DlgUtility;
import emo.doors.AttrTable;
import emo.doors.ShortPairBuffer;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;

import app.numfmt.NumberParser;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.milato.Element;
import org.milato.Node;
import org.kxml2.io.XmlPullParser;

import app.format2.IntList;
import app.office.ooxml.ColorParser;
import app.props.ColorScheme;
import app.shape.connector.PresetShape;
import ooxml.constants.ShapeHelper;

/**
 * DrawingML 形状属性的解析与转换辅助方法。
 */
public class ShapeXmlCodec implements ShapeHelper {

    // ================================================================
    // "colorsToArgb" — Color[] → ARGB
    // ================================================================

    /**
     * 每个 {@code colors[i]} 按 {@code getRGB() & 0xffffff} 打包 RGB,
     * 再按 {@code ((100 - alphas[i]) * 255 / 100) << 24} 合 alpha 通道。
     * 为 null 的颜色保留为 0。
     */
    @Override
    public int[] toARGB(Color[] colors, int[] alphas) {
        // The result has one slot per color, so its size follows colors and not alphas; null
        // entries keep the default 0, with neither RGB nor alpha set.
        int[] color = null;
        int le = colors.length;
        color = new int[le];
        for (int i = 0; i < le; i++) {
            if (colors[i] != null) {
                // Masks off the alpha byte that getRGB carries, so the alpha written below starts
                // from zero.
                color[i] = (colors[i].getRGB()) & 0xffffff;
                // alphas may be shorter than colors; colors past its end keep a high byte of 0.
                if (i < alphas.length) {
                    // alphas[i] is a transparency percentage. 0 gives 100*255/100 = 255 (0xFF), 40
                    // gives 60*255/100 = 153 (0x99), and 100 gives 0. Values are not clamped to
                    // 0-100 before the shift.
                    color[i] |= (((100 - alphas[i]) * 255 / 100) << 24);
                }
            }
        }
        return color;
    }

    // ================================================================
    // "getPresetOffsetWithInc" — shadow preset → shifted offset
    // ================================================================

    /**
     * 按阴影类型对 {@code offset[0,1]} 做位移。
     *
     * @param preset 阴影类型
     * @param offset {@code {x, y}} 原 offset (不修改)
     * @return 新的 {@code {x', y'}}
     */
    @Override
    public int[] shadowOffsetByPreset(int preset, int[] offset) {
        // Works on copies of the first two entries, so the caller's array is left as it is and a
        // new two-element array is returned.
        int x = offset[0];
        int y = offset[1];
        // Each case adds a fixed delta. Presets 0, 8 and 9 shift by (+6,+6), 12 by (+3,+3) and 17
        // by (+1,+1), while 1, 4, 5, 13 and 16 move one or both axes negative. Example: preset 1
        // with {10, 10} gives {4, 16}. Any other preset, such as 2, 3 or 6, returns the offset
        // unchanged.
        switch (preset) {
            case 0:
                x += 6;
                y += 6;
                break;
            case 1:
                x -= 6;
                y += 6;
                break;
            case 4:
                x += 6;
                y -= 6;
                break;
            case 5:
                x -= 6;
                y -= 6;
                break;
            case 8:
                x += 6;
                y += 6;
                break;
            case 9:
                x += 6;
                y += 6;
                break;
            case 12:
                x += 3;
                y += 3;
                break;
            case 13:
                x -= 2;
                y -= 2;
                break;
            case 16:
                x--;
                y--;
                break;
            case 17:
                x++;
                y++;
                break;
            default:
                break;
        }
        return new int[] {x, y};
    }

    // ================================================================
    // "parseCompoundType" — OOX compound string → int
    // ================================================================

    /**
     * {@code a:ln/@cmpd} 属性字符串 → 复合线类型。
     *
     * @param compoundType ln/@cmpd 的属性值
     * @return 1 (dbl) / 2 (thickThin) / 3 (thinThick) / 4 (tri) / -1
     */
    @Override
    public int parseCompoundType(String compoundType) {
        // -1 is the result for null and for any unrecognised value, because equalsIgnoreCase
        // returns false for a null argument.
        int compoundMode = -1;
        // Matching ignores case, so "DBL" also gives 1; formatCompoundType writes back only the
        // canonical spelling.
        if ("dbl".equalsIgnoreCase(compoundType)) {
            compoundMode = 1;
        } else if ("thickThin".equalsIgnoreCase(compoundType)) {
            compoundMode = 2;
        } else if ("thinThick".equalsIgnoreCase(compoundType)) {
            compoundMode = 3;
        } else if ("tri".equalsIgnoreCase(compoundType)) {
            compoundMode = 4;
        }
        return compoundMode;
    }

    /**
     * {@link #parseCompoundType(String)} 的 inverse。
     *
     * @param model 复合线类型
     * @return ln/@cmpd 属性值，不能识别返回 null
     */
    @Override
    public String formatCompoundType(int model) {
        String compoundType = null;
        // The range check comes first, and the chain below covers every value from 1 to 4, so
        // inside the range compoundType is never left null.
        if (model < 1 || model > 4) {
            return null;
        }
        if (model == 1) {
            compoundType = "dbl";
        } else if (model == 2) {
            compoundType = "thickThin";
        } else if (model == 3) {
            compoundType = "thinThick";
        } else if (model == 4) {
            compoundType = "tri";
        }
        return compoundType;
    }

    // ================================================================
    // "parseDashType" — OOX preset dash → int
    // ================================================================

    /**
     * 把 {@code prstDash/@val} 解码为线型 int，不能识别返回 -1。DOM 版本。
     */
    @Override
    public int parseDashType(Element element) {
        // Uses the same 0-7 table as the pull-parser overload and formatDashType, so a new dash
        // type has to be added in all three.
        int dashMode = -1;
        // A missing val attribute leaves dash null, which matches nothing and yields -1.
        String dash = element.attributeValue("val");
        if ("solid".equalsIgnoreCase(dash)) {
            dashMode = 0;
        } else if ("sysDot".equalsIgnoreCase(dash)) {
            dashMode = 1;
        } else if ("sysDash".equalsIgnoreCase(dash)) {
            dashMode = 2;
        } else if ("dash".equalsIgnoreCase(dash)) {
            dashMode = 3;
        } else if ("dashDot".equalsIgnoreCase(dash)) {
            dashMode = 4;
        } else if ("lgDash".equalsIgnoreCase(dash)) {
            dashMode = 5;
        } else if ("lgDashDot".equalsIgnoreCase(dash)) {
            dashMode = 6;
        } else if ("lgDashDotDot".equalsIgnoreCase(dash)) {
            dashMode = 7;
        }
        return dashMode;
    }

    /**
     * pull-parser 版本。
     */
    @Override
    public int parseDashType(XmlPullParser parser) {
        int dashMode = -1;
        // Only the attribute access differs from the DOM overload; the mapping below is identical.
        String dash = parser.getAttributeValueINS("val");
        if ("solid".equalsIgnoreCase(dash)) {
            dashMode = 0;
        } else if ("sysDot".equalsIgnoreCase(dash)) {
            dashMode = 1;
        } else if ("sysDash".equalsIgnoreCase(dash)) {
            dashMode = 2;
        } else if ("dash".equalsIgnoreCase(dash)) {
            dashMode = 3;
        } else if ("dashDot".equalsIgnoreCase(dash)) {
            dashMode = 4;
        } else if ("lgDash".equalsIgnoreCase(dash)) {
            dashMode = 5;
        } else if ("lgDashDot".equalsIgnoreCase(dash)) {
            dashMode = 6;
        } else if ("lgDashDotDot".equalsIgnoreCase(dash)) {
            dashMode = 7;
        }
        return dashMode;
    }

    /**
     * {@link #parseDashType(Element)} 的 inverse。
     *
     * @param model 线型 int
     * @return {@code prstDash/@val} 属性值，不能识别返回 null
     */
    @Override
    public String formatDashType(int model) {
        String dashval = null;
        // 0 maps to "solid"; -1, the parse failure value, and anything above 7 return null, so a
        // caller can leave the attribute out.
        if (model == 0) {
            dashval = "solid";
        } else if (model == 1) {
            dashval = "sysDot";
        } else if (model == 2) {
            dashval = "sysDash";
        } else if (model == 3) {
            dashval = "dash";
        } else if (model == 4) {
            dashval = "dashDot";
        } else if (model == 5) {
            dashval = "lgDash";
        } else if (model == 6) {
            dashval = "lgDashDot";
        } else if (model == 7) {
            dashval = "lgDashDotDot";
        }
        return dashval;
    }

    // ================================================================
    // "loadGradientStops" — gradient stop list
    // ================================================================

    /**
     * DOM 版本。遍历 {@code <gsLst>} 下所有 {@code <gs pos="N">}。
     */
    @Override
    public void loadGradientStops(Element parent, ColorParser colorParser, IntList pos_list,
            ArrayList color_idx, IntList alph_list, IntList trans_list) {
        // Passes null as the original color and -1 as the theme to the full DOM overload.
        loadGradientStops(parent, colorParser, pos_list, color_idx, alph_list, trans_list, null, -1);
    }

    /**
     * pull-parser 版本。
     */
    @Override
    public void loadGradientStops(XmlPullParser parser, ColorParser colorParser, IntList pos_list,
            ArrayList color_idx, IntList alph_list, IntList trans_list) throws Exception {
        // Passes null for the scheme-index and effect lists, a null color, theme -1 and caching
        // off.
        loadGradientStops(parser, colorParser, pos_list, color_idx, null, null, alph_list, trans_list, null, -1, false);
    }

    public void loadGradientStops(Element parent, ColorParser colorParser, IntList pos_list,
            ArrayList color_idx, IntList alph_list, IntList trans_list, Color oriCx, int theme) {
        Node stopNode;
        // Only the direct children of parent are scanned, so parent has to be the gsLst element
        // itself, not an ancestor.
        List stopList = parent.content();
        if (stopList != null) {
            int len = stopList.size();
            for (int index = 0; index < len; index++) {
                stopNode = (Node) (stopList.get(index));
                // Text nodes and element children other than gs are skipped without adding
                // entries. Every list therefore grows by exactly one per gs stop, and index k
                // refers to the same stop in each list.
                if (stopNode.getNodeType() == Element.ELEMENT_NODE &&
                        "gs".equalsIgnoreCase(stopNode.getName())) {
                    // A missing or unparsable pos attribute is recorded with the fallback -1
                    // passed to NumberParser.parseInt, rather than dropping the stop, which keeps
                    // the lists aligned.
                    pos_list.add(NumberParser.parseInt(((Element) stopNode).attributeValue("pos"), -1));
                    // The shared ColorParser tracks transforms only when the caller asks for
                    // transform counts; the flag must be set before parseElement reads the stop.
                    colorParser.setInTransform(trans_list != null);
                    colorParser.parseElement((Element) stopNode, oriCx, theme);
                    color_idx.add(colorParser.getColor());
                    // getColor and getAlpha are read right after parsing, because parsing the next
                    // stop replaces the parser's state.
                    alph_list.add(colorParser.getAlpha());
                    if (trans_list != null) {
                        trans_list.add(colorParser.getTransformCount());
                    }
                    // Clearing the flag after each stop stops it from affecting later uses of the
                    // same ColorParser outside this method.
                    colorParser.setInTransform(false);
                }
            }
        }
    }

    public void loadGradientStops(XmlPullParser parser, ColorParser colorParser, IntList pos_list,
            ArrayList color_idx, IntList schemeArray, ArrayList svgList, IntList alph_list, IntList trans_list,
            Color oriCx, int theme, boolean cache) throws Exception {
        // cnt counts gs stops only and is the stop index handed to the ColorScheme.
        int cnt = 0;
        // The singleton's flag decides whether per-stop effects are collected into one
        // ColorScheme. When it is false, colorList stays null and colorParser keeps whatever
        // effect the last stop left on it.
        boolean useColorScheme = ThemeStyleCache.getInstance().isLineSuppressed();
        ColorScheme colorList = useColorScheme ? new ColorScheme() : null;
        // 3 = 结束标签, 2 = 开始标签
        while (parser.next() != 3 || !parser.equalsName("gsLst")) {
            // Only start tags named gs are handled. The enclosing loop ends at the gsLst end tag,
            // so the parser must already be inside gsLst when this is called.
            if (parser.getEventType() == 2 && parser.equalsName("gs")) {
                // A missing or unparsable pos becomes -1; the same value is stored in pos_list and
                // passed to insertOpInto.
                int pos = NumberParser.parseInt(parser.getAttributeValueINS("pos"), -1);
                pos_list.add(pos);
                colorParser.setInTransform(trans_list != null);
                colorParser.parseColor(parser, oriCx, theme, cache, false);
                color_idx.add(colorParser.getColor());
                // The optional scheme-index and effect lists, when given, also grow once per stop
                // and stay index-aligned with pos_list.
                if (schemeArray != null) {
                    schemeArray.add(colorParser.getSchemeIndex());
                }
                if (svgList != null) {
                    svgList.add(colorParser.getLastEffect());
                }
                if (useColorScheme) {
                    // Records this stop's effect at slot cnt together with its position; the
                    // trailing false is passed as given.
                    colorList.insertOpInto(colorParser.getEffect(), cnt, pos, false);
                }
                alph_list.add(colorParser.getAlpha());
                if (trans_list != null) {
                    trans_list.add(colorParser.getTransformCount());
                }
                colorParser.setInTransform(false);
                cnt++;
            }
        }
        // The parser's effect is replaced with the combined scheme only after all stops are read,
        // so the caller sees one effect covering the whole gradient.
        if (colorList != null) {
            colorParser.setEffect(colorList);
        }
    }

    // ================================================================
    // ActionContext wrappers
    // ================================================================

    /**
     * 写入固定的一组属性后提交。
     */
    @Override
    public int renderWithDefaultFlags(AttrTable brush, int w, int h) {
        // The pairs go into the buffer owned by brush and take effect only through flushTo at the
        // end. The four keys and values are fixed and do not depend on w or h.
        ShortPairBuffer br = brush.getPairBuffer();
        br.putPair(-233, 1);
        br.putPair(-480, 0);
        br.putPair(-231, 0);
        br.putPair(-104, 0);
        // Returns whatever flushTo reports for the given width and height.
        return br.flushTo(w, h);
    }

    /**
     * 写入渐变颜色和位置数组后提交。
     */
    @Override
    public int renderWithArrays(AttrTable brush, int w, int h, int[] gradColor, float[] gradFract) {
        ShortPairBuffer br = brush.getPairBuffer();
        // The colors and the fractions go under separate keys with their own type codes, and both
        // are committed by the single flushTo.
        br.putObject(112, gradColor, 536870967);
        br.putObject(99, gradFract, 536870968);
        return br.flushTo(w, h);
    }

    /**
     * 渐变全量版本。{@code brushData} 和 {@code colorList} 可以为 {@code null}。
     */
    @Override
    public int renderWithArraysAndBrush(AttrTable brush, int w, int h, int[] gradColor, int[] brushData,
                                        ColorScheme colorList, float[] gradFract) {
        ShortPairBuffer br = brush.getPairBuffer();
        br.putObject(112, gradColor, 536870967);
        // Optional parts are skipped when null, so the same call works with or without per-stop
        // brush data or a color scheme.
        if (brushData != null) {
            br.putObject(194, brushData, 536870967);
        }
        if (colorList != null) {
            br.putObject(193, colorList, 536870986);
        }
        // Fractions are written last, after any optional objects, and then everything is flushed
        // together.
        br.putObject(99, gradFract, 536870968);
        return br.flushTo(w, h);
    }

    // ================================================================
    // Gradient rect geometry helpers
    // ================================================================

    /**
     * 按渐变矩形 {@code l/t/r/b} 识别类型 4-8，不符合返回 -1。
     *
     * @param left   rect l
     * @param top    rect t
     * @param right  rect r
     * @param bottom rect b
     * @return 4-8，或 -1
     */
    @Override
    public int classifyRectPreset(int left, int top, int right, int bottom) {
        // Coordinates are compared with the exact values 100000, -100000 and 50000. Only the edges
        // named in a test must match exactly; the others only need to be at most 0.
        int type = -1;
        int width = 100000;
        int negWidth = -width;
        int width2 = width / 2;
        // Example: (100000, 100000, -100000, -100000) gives 4, four 50000s give 6, and (0, 100000,
        // 100000, -3) gives 5. (100000, 0, 0, 0) fails every test and gives -1.
        if (left == width && top == width && right == negWidth && bottom == negWidth) {
            type = 4;
        } else if (top == width && right == width && left <= 0 && bottom <= 0) {
            type = 5;
        } else if (left == width2 && top == width2 && right == width2 && bottom == width2) {
            type = 6;
        } else if (left == width && bottom == width && top <= 0 && right <= 0) {
            type = 7;
        } else if (right == width && bottom == width && left <= 0 && top <= 0) {
            type = 8;
        }
        return type;
    }

    /**
     * {@link #classifyRectPreset(int, int, int, int)} 的 inverse (类型 4-8)。
     *
     * @return {@code [l, t, r, b]}，未知类型返回 {@code {0,0,0,0}}
     */
    @Override
    public int[] gradientRectFromPreset(int type) {
        // The returned array is [l, t, r, b]: position1 is left, position2 top, position3 right
        // and position4 bottom.
        int width = 100000;
        int negWidth = -width;
        int width2 = 50000;
        int position1 = 0;
        int position2 = 0;
        int position3 = 0;
        int position4 = 0;
        // Negative types skip the switch and, like unknown types, give all zeros.
        if (type >= 0) {
            // Each case builds a rectangle that classifyRectPreset maps back to the same type. For
            // example, 5 gives {-100000, 100000, 100000, -100000} and 8 gives {-100000, -100000,
            // 100000, 100000}.
            switch (type) {
                case 4:
                    position2 = width;
                    position1 = width;
                    position4 = negWidth;
                    position3 = negWidth;
                    break;
                case 5:
                    position3 = width;
                    position2 = width;
                    position4 = negWidth;
                    position1 = negWidth;
                    break;
                case 6:
                    position4 = width2;
                    position3 = width2;
                    position2 = width2;
                    position1 = width2;
                    break;
                case 7:
                    position4 = width;
                    position1 = width;
                    position3 = negWidth;
                    position2 = negWidth;
                    break;
                case 8:
                    position4 = width;
                    position3 = width;
                    position2 = negWidth;
                    position1 = negWidth;
                    break;
                default:
                    break;
            }
        }
        return new int[]{position1, position2, position3, position4};
    }

    /**
     * 同 {@link #gradientRectFromPreset(int)}，类型按 0-4 编号。
     *
     * @return {@code [l, t, r, b]}，未知类型返回 {@code {0,0,0,0}}
     */
    @Override
    public int[] gradientRectFromIndex(int type) {
        // Builds the same rectangles as gradientRectFromPreset, shifted by four: index n here
        // equals preset n + 4 there, so index 2 gives four 50000s, like preset 6.
        int width2 = 100000;
        int negWidth = -width2;
        int width3 = 50000;
        int position1 = 0;
        int position2 = 0;
        int position3 = 0;
        int position4 = 0;
        if (type >= 0) {
            switch (type) {
                case 0:
                    position2 = width2;
                    position1 = width2;
                    position4 = negWidth;
                    position3 = negWidth;
                    break;
                case 1:
                    position3 = width2;
                    position2 = width2;
                    position4 = negWidth;
                    position1 = negWidth;
                    break;
                case 2:
                    position4 = width3;
                    position3 = width3;
                    position2 = width3;
                    position1 = width3;
                    break;
                case 3:
                    position4 = width2;
                    position1 = width2;
                    position3 = negWidth;
                    position2 = negWidth;
                    break;
                case 4:
                    position4 = width2;
                    position3 = width2;
                    position2 = negWidth;
                    position1 = negWidth;
                    break;
                default:
                    break;
            }
        }
        return new int[]{position1, position2, position3, position4};
    }

    // ================================================================
    // Rect alignment / alpha helpers
    // ================================================================

    /**
     * 对齐字符串 (tl/t/tr/l/ctr/r/bl/b/br) → 0-8，不能识别返回 -1。
     */
    public int parseRectAlignment(String align) {
        int index = -1;
        // Matching uses equals, so it is case-sensitive and null gives -1.
        if ("tl".equals(align)) {
            index = 0;
        } else if ("t".equals(align)) {
            index = 1;
        } else if ("tr".equals(align)) {
            index = 2;
        } else if ("l".equals(align)) {
            index = 3;
        } else if ("ctr".equals(align)) {
            index = 4;
        } else if ("r".equals(align)) {
            index = 5;
        } else if ("bl".equals(align)) {
            index = 6;
        } else if ("b".equals(align)) {
            index = 7;
        } else if ("br".equals(align)) {
            index = 8;
        }
        return index;
    }

    /**
     * {@link #parseRectAlignment(String)} 的 inverse，不能识别返回 null。
     */
    public String formatRectAlignment(int index) {
        // Uses the same 0-8 table as parseRectAlignment, parseRectAlignmentOrBottom and
        // getRectAlignmentName, so all four have to change together.
        String align = null;
        if (index == 0) {
            align = "tl";
        } else if (index == 1) {
            align = "t";
        } else if (index == 2) {
            align = "tr";
        } else if (index == 3) {
            align = "l";
        } else if (index == 4) {
            align = "ctr";
        } else if (index == 5) {
            align = "r";
        } else if (index == 6) {
            align = "bl";
        } else if (index == 7) {
            align = "b";
        } else if (index == 8) {
            align = "br";
        }
        return align;
    }

    /**
     * Reads amt as a plain number, not as a percent string.
     */
    public int getAlphaModFix(Element element) {
        return getAlphaModFix(element, false);
    }

    /**
     * Pull-parser form of the plain-number read; it consumes events up to the closing blip tag.
     */
    public int getAlphaModFix(XmlPullParser parser) throws Exception {
        return getAlphaModFix(parser, false);
    }

    /**
     * 读取 {@code alphaModFix/@amt} 并换算为透明度百分比。
     * {@code percent} 为 true 时 amt 按带 "%" 后缀的百分比读取。未找到返回 0。
     */
    public int getAlphaModFix(Element element, boolean percent) {
        // Only direct children are inspected, so alphaModFix has to be an immediate child of
        // element.
        List list = element.content();
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Node node = (Node) list.get(i);
                if (node.getNodeType() == Element.ELEMENT_NODE && "alphaModFix".equalsIgnoreCase(node.getName())) {
                    // A plain amt is in thousandths of a percent: 75000 gives (100000 - 75000) /
                    // 1000 = 25, and 100000 gives 0. The first alphaModFix child decides the
                    // result, with 0 as the parse fallback.
                    if (!percent) {
                        return (100000 - NumberParser.parseInt(((Element) node).attributeValue("amt"), 0)) / 1000;
                    }
                    // In percent mode the last character is dropped before parsing, so "75%" gives
                    // 100 - 75 = 25. An alphaModFix without amt moves on to the next child instead
                    // of returning.
                    String amount = ((Element) node).attributeValue("amt");
                    if (amount != null) {
                        return 100 - NumberParser.parseInt(amount.substring(0, amount.length() - 1), 0);
                    }
                }
            }
            // 0 is also what an amt of 100000 produces, so the result cannot tell "no alphaModFix"
            // apart from an amount of 100000.
            return 0;
        }
        return 0;
    }

    /**
     * pull-parser 版本，读到 {@code </blip>} 为止。
     */
    public int getAlphaModFix(XmlPullParser parser, boolean percent) throws Exception {
        // 3 = 结束标签, 2 = 开始标签
        while (parser.next() != 3 || !parser.equalsName("blip")) {
            // Returning here leaves the parser inside blip, before its end tag. Only when no
            // usable alphaModFix is found is the whole blip consumed up to </blip>.
            if (parser.getEventType() == 2 && parser.equalsName("alphaModFix")) {
                if (percent) {
                    // This overload reads amt with getAttributeValue rather than the
                    // getAttributeValueINS used elsewhere in this class.
                    String amount = parser.getAttributeValue("amt");
                    if (amount != null) {
                        return 100 - NumberParser.parseInt(amount.substring(0, amount.length() - 1), 0);
                    }
                    // In percent mode, an alphaModFix without amt is skipped and scanning
                    // continues with the next event.
                    continue;
                }
                // Example: an amt of "30000" gives (100000 - 30000) / 1000 = 70.
                return (100000 - NumberParser.parseInt(parser.getAttributeValue("amt"), 0)) / 1000;
            }
        }
        return 0;
    }

    /**
     * 同 {@link #parseRectAlignment(String)}，不能识别时返回 7 ("b")。
     */
    public int parseRectAlignmentOrBottom(String align) {
        // Starting at 7 makes null and unknown strings fall back to "b" instead of -1; the
        // explicit "b" branch gives the same value.
        int index = 7;
        if ("tl".equals(align)) {
            index = 0;
        } else if ("t".equals(align)) {
            index = 1;
        } else if ("tr".equals(align)) {
            index = 2;
        } else if ("l".equals(align)) {
            index = 3;
        } else if ("ctr".equals(align)) {
            index = 4;
        } else if ("r".equals(align)) {
            index = 5;
        } else if ("bl".equals(align)) {
            index = 6;
        } else if ("b".equals(align)) {
            index = 7;
        } else if ("br".equals(align)) {
            index = 8;
        }
        return index;
    }

    /**
     * 0-8 → 对齐字符串，不能识别返回 null。
     */
    public String getRectAlignmentName(int index) {
        // Returns the same strings as formatRectAlignment, using early returns instead of a
        // variable.
        if (index == 0) {
            return "tl";
        }
        if (index == 1) {
            return "t";
        }
        if (index == 2) {
            return "tr";
        }
        if (index == 3) {
            return "l";
        }
        if (index == 4) {
            return "ctr";
        }
        if (index == 5) {
            return "r";
        }
        if (index == 6) {
            return "bl";
        }
        if (index == 7) {
            return "b";
        }
        if (index == 8) {
            return "br";
        }
        return null;
    }

    /**
     * 路径渐变类型: shape → 3, circle → 1, rect → 2，其他 → 0。
     */
    public int parsePathType(String path) {
        // Starts at 0, so null and unknown names yield 0; matching is case-sensitive.
        int type = 0;
        if ("shape".equals(path)) {
            type = 3;
        } else if ("circle".equals(path)) {
            type = 1;
        } else if ("rect".equals(path)) {
            type = 2;
        }
        return type;
    }

    // ================================================================
    // DrawingMLParser static-helper codecs
    // ================================================================

    /**
     * {@code ln/@cap} 解码: "rnd" → 1, "sq" → 2, "flat" → 0。
     *
     * @param str ln/@cap 属性字符串（区分大小写）
     * @return 上述值，null 或非法值返回 -1
     */
    public int parseLineCap(String str) {
        // Only the exact lowercase spellings match. "flat" maps to 0 and failure gives -1, so 0 is
        // not the failure value here.
        int v = -1;
        if ("rnd".equals(str)) {
            v = 1;
        } else if ("sq".equals(str)) {
            v = 2;
        } else if ("flat".equals(str)) {
            v = 0;
        }
        return v;
    }

    /**
     * 把 45 度倍数的角度 (0-315) 映射为方向值，其他角度返回 -1。
     *
     * @param angle 角度 (度)
     * @return 方向值之一，或 -1
     */
    public int angleToDirection(int angle) {
        // Only the eight exact multiples of 45 from 0 to 315 match. 90 gives 1, while 100 and 360
        // give -1, because negative or larger angles are not normalised.
        int direction = -1;
        switch (angle) {
        case 0:
            direction = 3;
            break;
        case 45:
            direction = 0;
            break;
        case 90:
            direction = 1;
            break;
        case 135:
            direction = 2;
            break;
        case 180:
            direction = 4;
            break;
        case 225:
            direction = 7;
            break;
        case 270:
            direction = 6;
            break;
        case 315:
            direction = 5;
            break;
        default:
            break;
        }
        return direction;
    }

    /**
     * 从 {@code gd[@name="adjN"]/@fmla="val N"} 读出调整值，并按形状类型换算为内部单位。
     *
     * @param shape  形状对象
     * @param head   含 gd 子元素的元素
     * @param width  形状宽
     * @param height 形状高
     * @return 换算后的调整值数组，不适用时为 null
     */
    public int[] parseShapeAdjustments(ISolidObject shape, Element head, int width, int height) {
        // Each gd value is stored at the child's own position in head's content list, not at the N
        // of its adjN name. Any other child leaves a 0 in its slot, and the array length equals
        // the number of children.
        List contents = head.content();
        int[] result = null;
        if (contents != null && contents.size() > 0) {
            // Empty or missing content skips the conversion and falls through to the per-type
            // defaults at the end.
            int shapeType = shape.getShapeType();
            int list_len = contents.size();
            int[] adj = new int[list_len];

            for (int i = 0; i < list_len; i++) {
                Object itemo = contents.get(i);
                if (itemo != null && itemo instanceof Element) {
                    Element item = (Element) itemo;
                    if (item.getName().equals("gd")) {
                        String name = item.attributeValue("name");
                        if (name != null && name.startsWith("adj")) {
                            String formula = item.attributeValue("fmla");
                            // The formula must read "val N". substring(4) skips "val ", so "val
                            // 50000" gives 50000, and a number that fails to parse gives -1.
                            if (formula != null && formula.startsWith("val") && formula.length() >= 5) {
                                adj[i] = NumberParser.parseInt(formula.substring(4), -1);
                            }
                        }
                    }
                }
            }
            // Each case converts fractions of 100000 into the internal range (0-10800 or 0-21600,
            // often inverted) and clamps the result. Types not listed return null, and several
            // cases return null unless width and height are positive or the child count matches.
            switch (shapeType) {
            case 700:
                if (width > 0 && height > 0) {
                    // The value is scaled by the aspect term width / (height / 73490). With width
                    // equal to height that term is 73490, so 36745 becomes 10800 - 5400 = 5400.
                    adj[0] = 10800 - (int) (adj[0] / (width / (height / 73490.0F)) * 10800.0F);
                    if (adj[0] > 10800) {
                        adj[0] = 10800;
                    } else if (adj[0] < 0) {
                        adj[0] = 0;
                    }
                    result = adj;
                }
                return result;
            case 701:
                if (width > 0 && height > 0) {
                    // Example: 50000 gives 10800 - 5400 = 5400, 0 gives 10800, and 150000 gives
                    // -5400, which is clamped to 0.
                    adj[0] = 10800 - (int) (adj[0] / 100000.0F * 10800.0F);
                    if (adj[0] > 10800) {
                        adj[0] = 10800;
                    } else if (adj[0] < 0) {
                        adj[0] = 0;
                    }
                    result = adj;
                }
                return result;
            case 702:
                // Scales directly to 0-21600 without inverting: 25000 gives 5400.
                adj[0] = (int) (adj[0] / 100000.0F * 21600.0F);
                if (adj[0] > 21600) {
                    adj[0] = 21600;
                } else if (adj[0] < 0) {
                    adj[0] = 0;
                }
                return adj;
            case 703:
                // Needs exactly three children. The original first and second values are kept in
                // locals because adj[0] and adj[1] are overwritten before the third result is
                // computed.
                if (list_len == 3) {
                    int first = adj[0];
                    adj[0] = 10800 - (int) (adj[0] / 100000.0F * 10800.0F);
                    if (adj[0] > 10800) {
                        adj[0] = 10800;
                    } else if (adj[0] < 0) {
                        adj[0] = 0;
                    }
                    int second = adj[1];
                    // The new second value comes from the third input, not the second.
                    adj[1] = 10800 - (int) (adj[2] / 100000.0F * 21600.0F);
                    if (adj[1] > 10800) {
                        adj[1] = 10800;
                    } else if (adj[1] < 0) {
                        adj[1] = 0;
                    }
                    // Example: inputs {50000, 20000, 10000} give adj[0] = 10800 - 5400 = 5400,
                    // adj[1] = 10800 - 2160 = 8640, and adj[2] = 10800 - (5400 + 6480) = -1080,
                    // which is clamped to 0.
                    adj[2] = 10800
                            - (int) (first / 100000.0F * 10800.0F + (second + adj[2]) / 100000.0F * 21600.0F);
                    if (adj[2] > 10800) {
                        adj[2] = 10800;
                    } else if (adj[2] < 0) {
                        adj[2] = 0;
                    }
                    result = adj;
                }
                return result;
            case 704:
                if (list_len == 2) {
                    // adj[1] / 2 is integer division on the raw second value before scaling.
                    // {20000, 10000} gives a first value of 10800 - (25000 / 100000 * 21600) =
                    // 5400 and a second of 10800 - 1080 = 9720.
                    adj[0] = 10800 - (int) ((adj[0] + adj[1] / 2) / 100000.0F * 21600.0F);
                    if (adj[0] > 10800) {
                        adj[0] = 10800;
                    } else if (adj[0] < 0) {
                        adj[0] = 0;
                    }
                    adj[1] = 10800 - (int) (adj[1] / 100000.0F * 10800.0F);
                    if (adj[1] > 10800) {
                        adj[1] = 10800;
                    } else if (adj[1] < 0) {
                        adj[1] = 0;
                    }
                    result = adj;
                }
                return result;
            case 705:
                if (list_len == 3) {
                    // The first result combines twice the first input with the third; the second
                    // result is set to 10800 whatever value was read.
                    adj[0] = 10800 - (int) ((adj[0] * 2 + adj[2]) / 100000.0F * 10800.0F);
                    if (adj[0] > 10800) {
                        adj[0] = 10800;
                    } else if (adj[0] < 0) {
                        adj[0] = 0;
                    }
                    adj[1] = 10800;
                    if (adj[1] > 21600) {
                        adj[1] = 21600;
                    } else if (adj[1] < 0) {
                        adj[1] = 0;
                    }
                    adj[2] = 10800 - (int) (adj[2] / 100000.0F * 10800.0F);
                    if (adj[2] > 10800) {
                        adj[2] = 10800;
                    } else if (adj[2] < 0) {
                        adj[2] = 0;
                    }
                    result = adj;
                }
                return result;
            case 709:
            case 710:
                if (list_len == 2) {
                    int second = adj[1];
                    // Swaps the two values while rescaling them from a 60000-per-degree basis to
                    // 65536 per degree: 5400000 becomes 90 * 65536 = 5898240.
                    adj[1] = (int) (adj[0] / 60000.0F * 65536.0F);
                    adj[0] = (int) (second / 60000.0F * 65536.0F);
                    result = adj;
                }
                return result;
            case 711:
                // Maps -100000..100000 onto 0..21600 around 10800; only the lower bound is
                // clamped.
                adj[0] = (int) (adj[0] / 100000.0F * 10800.0F) + 10800;
                if (adj[0] < 0) {
                    adj[0] = 0;
                }
                return adj;
            case 712:
                adj[0] = (int) (adj[0] / 100000.0F * 21600.0F);
                // Zero and negative results become 5 rather than 0, and the upper limit is 10800
                // although the scale is 21600.
                if (adj[0] <= 0) {
                    adj[0] = 5;
                } else if (adj[0] > 10800) {
                    adj[0] = 10800;
                }
                return adj;
            case 713:
                if (list_len == 2) {
                    adj[0] = (int) (adj[0] / 100000.0F * 21600.0F);
                    if (adj[0] < 0) {
                        adj[0] = 0;
                    } else if (adj[0] > 21600) {
                        adj[0] = 21600;
                    }
                    adj[1] = (int) (adj[1] / 100000.0F * 21600.0F);
                    if (adj[1] < 0) {
                        adj[1] = 0;
                    } else if (adj[1] > 21600) {
                        adj[1] = 21600;
                    }
                    result = adj;
                }
                return result;
            case 714:
                if (list_len == 2) {
                    // Inverted: 25000 gives 21600 - 5400 = 16200. The second value has only a
                    // lower bound.
                    adj[0] = 21600 - (int) (adj[0] / 100000.0F * 21600.0F);
                    if (adj[0] < 0) {
                        adj[0] = 0;
                    } else if (adj[0] > 21600) {
                        adj[0] = 21600;
                    }
                    adj[1] = (int) (adj[1] / 100000.0F * 21600.0F);
                    if (adj[1] < 0) {
                        adj[1] = 0;
                    }
                    result = adj;
                }
                return result;
            case 715:
                adj[0] = (int) (adj[0] / 100000.0F * 21600.0F);
                if (adj[0] < 0) {
                    adj[0] = 0;
                } else if (adj[0] > 21600) {
                    adj[0] = 21600;
                }
                return adj;
            case 716:
                adj[0] = 21600 - (int) (adj[0] / 100000.0F * 21600.0F);
                // Results are kept within 10800-21600, so any input above 50000 ends at 10800.
                if (adj[0] < 10800) {
                    adj[0] = 10800;
                } else if (adj[0] > 21600) {
                    adj[0] = 21600;
                }
                return adj;
            case 717:
                if (list_len == 2) {
                    adj[0] = 21600 - (int) (adj[0] / 100000.0F * 21600.0F);
                    if (adj[0] < 10800) {
                        adj[0] = 10800;
                    } else if (adj[0] > 21600) {
                        adj[0] = 21600;
                    }
                    adj[1] = (int) (adj[1] / 100000.0F * 21600.0F);
                    if (adj[1] < 0) {
                        adj[1] = 0;
                    } else if (adj[1] > 10800) {
                        adj[1] = 10800;
                    }
                    result = adj;
                }
                return result;
            case 718:
            case 719:
            case 722:
                if (list_len == 2) {
                    // Same formulas as case 717, but the inputs trade places: the inverted result
                    // comes from the second input and the plain one from the first.
                    int first = adj[0];
                    adj[0] = 21600 - (int) (adj[1] / 100000.0F * 21600.0F);
                    if (adj[0] < 10800) {
                        adj[0] = 10800;
                    } else if (adj[0] > 21600) {
                        adj[0] = 21600;
                    }
                    adj[1] = (int) (first / 100000.0F * 21600.0F);
                    if (adj[1] < 0) {
                        adj[1] = 0;
                    } else if (adj[1] > 10800) {
                        adj[1] = 10800;
                    }
                    result = adj;
                }
                return result;
            case 720:
                adj[0] = 21600 - (int) (adj[0] / 100000.0F * 21600.0F);
                if (adj[0] < 10800) {
                    adj[0] = 10800;
                } else if (adj[0] > 21600) {
                    adj[0] = 21600;
                }
                return adj;
            case 721:
                if (list_len == 2) {
                    adj[0] = 21600 - (int) (adj[0] / 100000.0F * 21600.0F);
                    if (adj[0] < 10800) {
                        adj[0] = 10800;
                    } else if (adj[0] > 21600) {
                        adj[0] = 21600;
                    }
                    adj[1] = (int) (adj[1] / 100000.0F * 21600.0F);
                    if (adj[1] < 0) {
                        adj[1] = 0;
                    } else if (adj[1] > 10800) {
                        adj[1] = 10800;
                    }
                    result = adj;
                }
                return result;
            case 723:
                if (width > 0 && height > 0) {
                    // Uses the same aspect term as case 700, but with 100000. With width equal to
                    // height, 25000 gives 5400; wider shapes shrink the result.
                    adj[0] = (int) (adj[0] / (width / (height / 100000.0F)) * 21600.0F);
                    if (adj[0] < 0) {
                        adj[0] = 0;
                    } else if (adj[0] > 10800) {
                        adj[0] = 10800;
                    }
                    result = adj;
                }
                return result;
            case 724:
            case 725:
            case 726:
            case 727:
                // These four types use a full scale of 50000: 25000 gives 10800 - 5400 = 5400, and
                // 50000 gives 0.
                adj[0] = 10800 - (int) (adj[0] / 50000.0F * 10800.0F);
                if (adj[0] < 0) {
                    adj[0] = 0;
                } else if (adj[0] > 10800) {
                    adj[0] = 10800;
                }
                return adj;
            default:
                return result;
            }
        }
        // 没有调整值时的默认值
        int shapeType = shape.getShapeType();
        // With no children only two types get defaults; every other type returns null.
        if (shapeType == 702) {
            result = new int[] {5080};
        } else if (shapeType == 723 && width > 0 && height > 0) {
            // tw is 100000 for tall or square shapes and grows with width / height otherwise.
            // Width 200 and height 100 give tw = 200000 and a default of 25000 / 200000 * 21600 =
            // 2700, while a square gives 5400.
            float tw = width > height ? width / (height / 100000.0F) : 100000.0F;
            result = new int[] {(int) (25000.0F / tw * 21600.0F)};
        }
        return result;
    }

    /**
     * {@link #parseShapeAdjustments} 的 inverse: 把形状的内部调整值换算回 DrawingML 单位。
     *
     * @param shapeALL 形状对象
     * @return 换算后的调整值数组，不适用时为 null
     */
    @Override
    public int[] toAdjustmentValues(ISolidObject shapeALL) {
        // Returns null when the shape has no pointer shape or no adjust data, for type 731, and
        // when the preset reports no adjusted values.
        IBaseShape shape = shapeALL.getShapeByPointer();
        if (shape != null && shape.getAdj() != null) {
            if (shape.getType() == 731) {
                return null;
            }
            // The cast requires the pointer shape to be a PresetShape whenever it has adjust data
            // and is not type 731.
            int[] adjValues = ((PresetShape) shape).getAdjustedValues();
            if (adjValues == null) {
                return null;
            }
            // Works on a clone, so the clamping and conversion below never alter the shape's own
            // values.
            int[] adj = adjValues.clone();
            int length = adj.length;
            int[] result = null;
            int shapeType = shapeALL.getShapeType();
            // 换算为 EMU
            int width = (int) (shapeALL.getWidth() * 12700.0F / DlgUtility.POINT_TO_PIXEL);
            int height = (int) (shapeALL.getHeight() * 12700.0F / DlgUtility.POINT_TO_PIXEL);
            // width / 9525 is integer division before widening, so both unit counts are whole
            // numbers. minUnits is the smaller side and is used only by case 714.
            float widthUnits = width / 9525;
            float heightUnits = height / 9525;
            float minUnits = widthUnits > heightUnits ? heightUnits : widthUnits;
            // Type 101 bypasses the table: each value is multiplied by 10, and -1 is kept as -1.
            // If height is 0 or either side is -1, the array stays all zeros.
            if (shapeType == 101) {
                result = new int[length];
                for (int i = 0; i < length; i++) {
                    if (width != -1 && height != -1 && height != 0) {
                        result[i] = adj[i] != -1 ? adj[i] * 10 : -1;
                    }
                }
                return result;
            }
            // Each case reverses the matching case of parseShapeAdjustments: it clamps to the
            // internal range first, then rescales to a 100000 basis. Types not listed, and cases
            // whose size or dimension checks fail, return null.
            switch (shapeType) {
                case 700:
                    if (width > 0 && height > 0) {
                        if (adj[0] > 10800) {
                            adj[0] = 10800;
                        } else if (adj[0] < 0) {
                            adj[0] = 0;
                        }
                        // Reverses case 700 of the parser: 5400 on a square shape, where the term
                        // is 73490, gives 0.5 * 73490 = 36745.
                        adj[0] = (int) ((10800 - adj[0]) / 10800.0F * (width / (height / 73490.0F)));
                        result = adj;
                    }
                    break;
                case 701:
                    if (width > 0 && height > 0) {
                        if (adj[0] > 10800) {
                            adj[0] = 10800;
                        } else if (adj[0] < 0) {
                            adj[0] = 0;
                        }
                        // 5400 gives (10800 - 5400) / 10800 * 100000 = 50000.
                        adj[0] = (int) ((10800 - adj[0]) / 10800.0F * 100000.0F);
                        result = adj;
                    }
                    break;
                case 702:
                    if (adj[0] > 21600) {
                        adj[0] = 21600;
                    } else if (adj[0] < 0) {
                        adj[0] = 0;
                    }
                    // 5400 gives 5400 / 21600 * 100000 = 25000.
                    adj[0] = (int) (adj[0] / 21600.0F * 100000.0F);
                    result = adj;
                    break;
                case 703:
                    if (length == 3) {
                        if (adj[0] > 10800) {
                            adj[0] = 10800;
                        } else if (adj[0] < 0) {
                            adj[0] = 0;
                        }
                        // first keeps the clamped first value because adj[0] is overwritten; the
                        // second and third outputs are both computed from the clamped adj[1] and
                        // adj[2].
                        int first = adj[0];
                        adj[0] = (int) ((10800 - adj[0]) / 10800.0F * 100000.0F);
                        if (adj[1] > 10800) {
                            adj[1] = 10800;
                        } else if (adj[1] < 0) {
                            adj[1] = 0;
                        }
                        if (adj[2] > 10800) {
                            adj[2] = 10800;
                        } else if (adj[2] < 0) {
                            adj[2] = 0;
                        }
                        int third = adj[2];
                        // Example: clamped {5400, 8640, 0} gives adj[0] = 50000, adj[2] = (10800 -
                        // 8640) / 21600 * 100000 = 10000, and adj[1] = (8640 + 5400 - 10800 - 0) *
                        // 100000 / 21600 = 15000.
                        adj[2] = (int) ((10800 - adj[1]) / 21600.0F * 100000.0F);
                        adj[1] = (int) ((adj[1] + first - 10800 - third) * 100000.0F / 21600.0F);
                        result = adj;
                    }
                    break;
                case 704:
                    if (length == 2) {
                        if (adj[1] > 10800) {
                            adj[1] = 10800;
                        } else if (adj[1] < 0) {
                            adj[1] = 0;
                        }
                        // The second value is converted first because the first value's formula
                        // subtracts half of the converted second.
                        adj[1] = (int) ((10800 - adj[1]) / 10800.0F * 100000.0F);
                        if (adj[0] > 10800) {
                            adj[0] = 10800;
                        } else if (adj[0] < 0) {
                            adj[0] = 0;
                        }
                        // Example: {5400, 9720} first makes adj[1] = 10000, then adj[0] = 5400 /
                        // 21600 * 100000 - 5000 = 20000.
                        adj[0] = (int) ((10800 - adj[0]) / 21600.0F * 100000.0F - adj[1] / 2);
                        result = adj;
                    }
                    break;
                case 705:
                    if (length == 3) {
                        if (adj[2] > 10800) {
                            adj[2] = 10800;
                        } else if (adj[2] < 0) {
                            adj[2] = 0;
                        }
                        // The third value is converted first because the first value's formula
                        // subtracts it before halving.
                        adj[2] = (int) ((10800 - adj[2]) / 10800.0F * 100000.0F);
                        if (adj[0] > 10800) {
                            adj[0] = 10800;
                        } else if (adj[0] < 0) {
                            adj[0] = 0;
                        }
                        adj[0] = (int) ((10800 - adj[0]) / 10800.0F * 100000.0F - adj[2]) / 2;
                        if (adj[1] > 21600) {
                            adj[1] = 21600;
                        } else if (adj[1] < 0) {
                            adj[1] = 0;
                        }
                        if (adj[1] == 13050) {
                            adj[1] = 6600000;
                        } else {
                            adj[1] = 10800;
                        }
                        result = adj;
                    }
                    break;
                case 709:
                case 710:
                    if (length == 2) {
                        int first = adj[0];
                        // The values swap back and are rescaled from 65536 per degree to 60000 per
                        // degree. Negative angles get 360 added first, so -90 * 65536 becomes 270
                        // * 60000 = 16200000.
                        float startAngle = adj[1] / 65536.0F;
                        if (startAngle < 0.0F) {
                            startAngle += 360.0F;
                        }
                        adj[0] = (int) (startAngle * 60000.0F);
                        float endAngle = first / 65536.0F;
                        if (endAngle < 0.0F) {
                            endAngle += 360.0F;
                        }
                        adj[1] = (int) (endAngle * 60000.0F);
                        result = adj;
                    }
                    break;
                case 711:
                    if (adj[0] < 0) {
                        adj[0] = 0;
                    }
                    // Reverses the mapping centred on 10800: 21600 gives 100000, 10800 gives 0,
                    // and 0 gives -100000.
                    adj[0] = (int) ((adj[0] - 10800) / 10800.0F * 100000.0F);
                    result = adj;
                    break;
                case 712:
                    if (adj[0] < 0) {
                        adj[0] = 0;
                    } else if (adj[0] > 10800) {
                        adj[0] = 10800;
                    }
                    // The value is clamped to 0-10800, so 5400 gives 25000 and the result never
                    // exceeds 50000.
                    adj[0] = (int) (adj[0] / 21600.0F * 100000.0F);
                    result = adj;
                    break;
                case 713:
                    if (length == 2) {
                        if (adj[0] < 0) {
                            adj[0] = 0;
                        } else if (adj[0] > 21600) {
                            adj[0] = 21600;
                        }
                        adj[0] = (int) (adj[0] / 21600.0F * 100000.0F);
                        if (adj[1] < 0) {
                            adj[1] = 0;
                        } else if (adj[1] > 21600) {
                            adj[1] = 21600;
                        }
                        adj[1] = (int) (adj[1] / 21600.0F * 100000.0F);
                        result = adj;
                    }
                    break;
                case 714:
                    if (length == 2) {
                        if (adj[0] < 0) {
                            adj[0] = 0;
                        }
                        // The first result is measured from heightUnits / minUnits * 100000, which
                        // is 100000 when the height is the smaller side; 5400 then gives 100000 -
                        // 25000 = 75000.
                        adj[0] = (int) (heightUnits / minUnits * 100000.0F - adj[0] / 21600.0F * 100000.0F);
                        if (adj[1] < 0) {
                            adj[1] = 0;
                        }
                        adj[1] = (int) (adj[1] / 21600.0F * 100000.0F);
                        result = adj;
                    }
                    break;
                case 715:
                    if (adj[0] < 0) {
                        adj[0] = 0;
                    } else if (adj[0] > 21600) {
                        adj[0] = 21600;
                    }
                    adj[0] = (int) (adj[0] / 21600.0F * 100000.0F);
                    result = adj;
                    break;
                case 716:
                    // The value is clamped to 10800-21600 before inverting, so results stay
                    // between 0 and 50000: 16200 gives 25000.
                    if (adj[0] < 10800) {
                        adj[0] = 10800;
                    } else if (adj[0] > 21600) {
                        adj[0] = 21600;
                    }
                    adj[0] = (int) ((21600 - adj[0]) / 21600.0F * 100000.0F);
                    result = adj;
                    break;
                case 717:
                    if (length == 2) {
                        if (adj[0] < 10800) {
                            adj[0] = 10800;
                        } else if (adj[0] > 21600) {
                            adj[0] = 21600;
                        }
                        adj[0] = (int) ((21600 - adj[0]) / 21600.0F * 100000.0F);
                        if (adj[1] < 0) {
                            adj[1] = 0;
                        } else if (adj[1] > 10800) {
                            adj[1] = 10800;
                        }
                        adj[1] = (int) (adj[1] / 21600.0F * 100000.0F);
                        result = adj;
                    }
                    break;
                case 718:
                case 719:
                case 722:
                    if (length == 2) {
                        if (adj[0] < 10800) {
                            adj[0] = 10800;
                        } else if (adj[0] > 21600) {
                            adj[0] = 21600;
                        }
                        // second holds the raw second value because adj[1] is overwritten first;
                        // the outputs swap back into the order parseShapeAdjustments read them.
                        int second = adj[1];
                        adj[1] = (int) ((21600 - adj[0]) / 21600.0F * 100000.0F);
                        adj[0] = (int) (second / 21600.0F * 100000.0F);
                        result = adj;
                    }
                    break;
                case 720:
                    if (adj[0] < 10800) {
                        adj[0] = 10800;
                    } else if (adj[0] > 21600) {
                        adj[0] = 21600;
                    }
                    adj[0] = (int) ((21600 - adj[0]) / 21600.0F * 100000.0F);
                    result = adj;
                    break;
                case 721:
                    if (length == 2) {
                        if (adj[0] < 10800) {
                            adj[0] = 10800;
                        } else if (adj[0] > 21600) {
                            adj[0] = 21600;
                        }
                        adj[0] = (int) ((21600 - adj[0]) / 21600.0F * 100000.0F);
                        adj[1] = (int) (adj[1] / 21600.0F * 100000.0F);
                        result = adj;
                    }
                    break;
                case 723:
                    if (width > 0 && height > 0) {
                        if (adj[0] < 0) {
                            adj[0] = 0;
                        } else if (adj[0] > 10800) {
                            adj[0] = 10800;
                        }
                        // 5400 on a square shape gives 5400 / 21600 * 100000 = 25000, the reverse
                        // of case 723 in the parser.
                        adj[0] = (int) (adj[0] / 21600.0F * (width / (height / 100000.0F)));
                        result = adj;
                    }
                    break;
                case 724:
                case 725:
                case 726:
                case 727:
                    if (adj[0] < 0) {
                        adj[0] = 0;
                    } else if (adj[0] > 10800) {
                        adj[0] = 10800;
                    }
                    // Uses the full scale of 50000 for these types: 5400 gives (10800 - 5400) /
                    // 10800 * 50000 = 25000.
                    adj[0] = (int) ((10800 - adj[0]) / 10800.0F * 50000.0F);
                    result = adj;
                    break;
                default:
                    break;
            }
            return result;
        }
        return null;
    }
}
