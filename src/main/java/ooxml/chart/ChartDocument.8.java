package ooxml.chart;

import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.ImageObject2;
import app.chart.data.ChartUtil;
import chart.render.ChartColors;
import app.numfmt.NumberParser;
import app.format2.IntList;
import app.office.common.TextUtil;
import app.office.util.BitFlags;
import app.sydarex.PackageParser;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.office.ooxml.ColorParser;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.docx.drawing.BlipFillParser;
import app.docx.drawing.DrawingUtils;
import app.docx.drawing.FillEffectReader;

import java.awt.Color;
import java.util.HashMap;
import java.util.concurrent.Callable;
import org.kxml2.io.XmlPullParser;

/**
 * Parses chart XML into the chart document model.
 */
public class ChartDocument implements Callable {

    /** Owning DrawingContext. */
    private DrawingContext chartContext;

    private Relationships owner;

    /** Default format record. */
    private AttrTable defaultFormat;

    private DoorData document;

    /** Chart element ID. */
    private int chartId;

    private int seriesCount;

    private IntList dataRefFormat;

    /** Legend indices past seriesCount map into this list. */
    private IntList cellRange;

    private boolean autoScale;

    private boolean dirty2;

    private boolean hasLegend;

    private boolean hasLayoutSeen;

    private boolean hasFill;

    private boolean hasLine;

    /** Layout x remembered from a type-262144 layout. */
    private float leftMargin = -1;

    /** Layout y remembered from a type-262144 layout. */
    private float borderWidth = -1;

    /** Layout width remembered from a type-262144 layout. */
    private float fontScale = -1;

    /** Layout height remembered from a type-262144 layout. */
    private float bottomMargin = -1;

    /** Fill read for type -1. */
    private int explosion;

    /** Line read for type -1. */
    private int angle;

    /** Indices that received a manual layout of type 327680. */
    private IntList layoutIndexes;

    private PackageParser externalSource;

    /** Whether the layout target was "inner". */
    private boolean innerLayout;

    /** Maps a legend idx to a series index. */
    private IntList entryIndexMap;

    private HashMap cacheG;

    private HashMap cacheH;

    private HashMap cacheJ;

    private HashMap cacheK;

    private HashMap cacheL;

    /**
     * Parse a chart legend entry (c:legendEntry) element.
     */
    private void parseLegendEntries(XmlPullParser parser) throws Exception {
        int ds;

        // useRange turns true once idx resolves to a category. The delete and txPr branches read
        // it, so idx must come before them in the element.
        boolean useRange = false;
        // fEntry stays -1 until idx is read or when idx does not parse.
        int fEntry = -1;

        // parse idx and tx
        for (int event = parser.next(); event != 3 ||
                !parser.equalsName("legendEntry");
                event = parser.next()) {

            if (event == 2) {
                if (parser.equalsName("idx")) { // legend index
                    String val = parser.getAttributeValue("val"); //index
                    fEntry = NumberParser.parseIntOrDefault(val, -1);
                    if (fEntry >= 0) {
                        // The upper 16 bits of this attribute give the chart kind tested below.
                        // Single-series charts and kinds 3 and 6 number their legend entries by
                        // category, not by series.
                        ds = game.commonkit.CommonKit.getAttrValue(
                                document, chartId, 196608, 16209) >>
                                16;

                        if (seriesCount == 1 || ds == 3 || ds == 6) {
                            int[] ids = ChartUtil.getIdsByLevel(document, chartId, 0);
                            // With no level-0 ids, an idx at or past seriesCount names a category.
                            // It is mapped through cellRange, so with seriesCount 2, idx 3 reads
                            // cellRange.get(1).
                            if ((ids == null || ids.length == 0) &&
                                    cellRange.size() > 0) // idx >= seriesCount是categoryName
                            {
                                int idIdx = fEntry - seriesCount;
                                if (idIdx >= 0 && idIdx < cellRange.size()) {
                                    fEntry = cellRange.get(idIdx);
                                    useRange = true;
                                }
                            }
                        } else if (fEntry < seriesCount) {
                            // 如果三元组相同，idx计数错乱，需纠正一下
                            int value = game.commonkit.CommonKit.getRangeAttr(document, chartId,
                                    655360,
                                    entryIndexMap.get(fEntry), 16243);
                            // The value packs two fields in one int. For example, 0x00020004 gives
                            // p1 = 2 and p2 = 4.
                            int p1 = value >> 16;
                            int p2 = value & 0xffff;
                            int region = game.commonkit.CommonKit.getAttrValue(
                                    document, chartId, 458752, 16225);
                            int pos = game.commonkit.CommonKit.getStyleAttr(
                                    document, chartId, 131072, 0, 29, -140);

                            // For these layouts the file numbers legend entries in reverse series
                            // order, so the idx is mirrored before it is remapped.
                            if (((region != 0) && ((p1 == 0) || (p1 == 2) || (p1 == 5))
                                    && ((p2 == 1) || (p2 == 2) || (p2 == 4) || (p2 == 5)))
                                    || ((p1 == 1) && ((p2 == 0) || (p2 == 3)) &&
                                    !BitFlags.isBitSet(pos, 7))) {
                                int count = 0;
                                int lastMatch = 0;
                                // Counts the series whose 16243 value equals this one and keeps
                                // the index of the last match. The block is taken to run from
                                // lastMatch - count + 1 to lastMatch.
                                for (int i = 0, s2 = entryIndexMap.size(); i < s2; i++) {// 保持之前顺序
                                    if (game.commonkit.CommonKit.getRangeAttr(document, chartId,
                                            655360,
                                            entryIndexMap.get(i),
                                            16243) ==
                                            value) {
                                        count++;
                                        lastMatch = i;
                                    }
                                }

                                if (count == seriesCount)//全相等
                                {
                                    // Every series matches, so the whole range is mirrored. With
                                    // seriesCount 4, idx 1 becomes 2.
                                    fEntry = seriesCount - fEntry - 1;//seriesindex返回
                                } else {
                                    // Only the matching block is mirrored. With count 3 and
                                    // lastMatch 4 the block is 2..4, so idx 2 becomes 4, idx 3
                                    // stays 3, and idx 4 becomes 2.
                                    int firstMatch = lastMatch - count + 1;
                                    fEntry = firstMatch + (count - (fEntry - firstMatch) - 1);
                                    if (fEntry > -1 && fEntry < entryIndexMap.size()) {
                                        fEntry = entryIndexMap.get(fEntry);//remap
                                    }
                                }
                            }

                            // This also runs after the block above. A value already remapped at
                            // 175 goes through entryIndexMap a second time.
                            if (fEntry > -1 && fEntry < entryIndexMap.size()) {
                                fEntry = entryIndexMap.get(fEntry);//remap
                            }
                        } else if (fEntry - seriesCount >= 0 &&
                                fEntry - seriesCount < cellRange.size()) // idx >= seriesCount是categoryName
                        {
                            useRange = true;
                            fEntry = cellRange.get(fEntry - seriesCount);
                        }
                    }

                    // An idx that maps to nothing consumes the rest of legendEntry so the parser
                    // stops on its end tag. The break then leaves the loop without reading past
                    // it.
                    if (fEntry < 0) {
                        for (int event2 = parser.next();
                             event2 != 3 ||
                                     !parser.equalsName("legendEntry");
                             event2 = parser.next()) {

                        }// 未映射的legend
                        break;
                    }
                } else if (parser.equalsName("delete")) { // delete
                    String val = parser.getAttributeValue("val");
                    int delete = NumberParser.parseIntOrDefault(val, 0);

                    ds = game.commonkit.CommonKit.getAttrValue(
                            document, chartId, 196608, 16209) >>
                            16;
                    if (ds == 3) {
                        int[] ids = ChartUtil.getItemIdsFiltered(document, chartId, false);
                        boolean all = true;
                        // Reads ids[0..seriesCount-1]. If every series has 16242 equal to 0, the
                        // entry is only reset through 327680 and the delete value is ignored.
                        for (int i = 0; i < seriesCount; i++) {
                            all &= (game.commonkit.CommonKit.getRangeAttr(document, chartId,
                                    655360, ids[i], 16242) == 0);
                        }
                        if (all) {
                            game.commonkit.CommonKit.setAttrValue(document, chartId,
                                    327680, fEntry, -459, 0);
                            continue;
                        }
                    }

                    if (useRange) {
                        int total = 0;
                        int[] ids = ChartUtil.getSortedIdsInOrder(document, chartId);
                        total = (ids == null ? 0 : ids.length);
                        // With no sorted ids there is nothing to hide, so the category flag is
                        // left alone.
                        if (total == 0) {
                            continue;
                        }

                        // toggle the stored flag
                        int set = game.commonkit.CommonKit.getFlagAttr(document, chartId,
                                851968, fEntry, -172) ^ 1;
                        game.commonkit.CommonKit.setAttrValue(document, chartId,
                                851968, fEntry, -172, set);
                        continue;
                    }

                    // A single-series chart keeps its legend entries per data point (327680);
                    // otherwise they are per series (655360). delete = 1 stores 0, and any other
                    // value stores 1.
                    if (seriesCount == 1) {
                        game.commonkit.CommonKit.setAttrValue(document, chartId,
                                327680, fEntry, -459, delete == 1 ? 0 : 1);
                        continue;
                    }

                    game.commonkit.CommonKit.setAttrValue(document, chartId,
                            655360, fEntry, -181, delete == 1 ? 0 : 1);
                } else if (parser.equalsName("txPr")) // textProperties
                {
                    // Category entries are offset by 0x10000 so they do not collide with series
                    // entries in the same group. For example, category 3 is stored at 65539.
                    if (useRange) {
                        parseTextBody(parser,
                                524288, fEntry + 0x10000);
                    } else {
                        parseTextBody(parser,
                                524288, fEntry);
                    }
                }
            }
        }
    }

    /**
     * Parse a chart layout (c:layout) element.
     * 
     * @param parser  the XML parser instance
     * @param type    the attribute group the layout belongs to
     * @param index   the item index within that group
     */
    private void parseLayout(XmlPullParser parser, int type, int index) throws Exception {
        String x = null;
        String y = null;
        String w = null;
        String h = null;

        // Stays true unless xMode or yMode is "edge". One edge axis is enough to switch the whole
        // layout to edge mode.
        boolean outer = true;

        for (int event = parser.next(); event != 3 ||
                !parser.equalsName("layout");
                event = parser.next()) {

            if (event == 2) {
                if (parser.equalsName("layoutTarget")) // layoutTarget
                {
                    String val = parser.getAttributeValue("val");
                    if ("inner".equals(val)) {
                        // innerLayout is only ever set here and never cleared, so it stays true
                        // for later layouts of this document.
                        innerLayout = true;
                    }
                } else if (parser.equalsName("xMode") || // xMode
                        parser.equalsName("yMode")) {
                    String val = parser.getAttributeValue("val");
                    if ("edge".equals(val)) {
                        outer = false;
                    }
                } else if (parser.equalsName("x") || // x
                        parser.equalsName("y") || // y
                        parser.equalsName("w") || // w
                        parser.equalsName("h")) { // h
                    String val = parser.getAttributeValue("val");

                    if (parser.equalsName("x")) {
                        x = val;
                    } else if (parser.equalsName("y")) {
                        y = val;
                    } else if (parser.equalsName("w")) {
                        w = val;
                    } else if (parser.equalsName("h")) {
                        h = val;
                    }
                }
            }
        } // end of while

        // 处理
        if (TextUtil.isNonEmpty(x) && TextUtil.isNonEmpty(y)) {
            // -1 is the fallback, so an unparsable x or y fails every range check below and
            // nothing is stored.
            float f3 = NumberParser.parseFloatOrDefault(x, -1.0F);
            float f4 = NumberParser.parseFloatOrDefault(y, -1.0F);

            if (type == 458752) {
                // x and y must lie in [0, 1); w and h in (0, 1].
                if (f3 >= 0 && f4 >= 0 && f3 < 1 && f4 < 1) {
                    game.commonkit.CommonKit.setFloatAttr(document, chartId, 458752, 16221, f3);
                    game.commonkit.CommonKit.setFloatAttr(document, chartId, 458752, 16222, f4);

                    if (TextUtil.isNonEmpty(w) && TextUtil.isNonEmpty(h)) {
                        float f1 = NumberParser.parseFloatOrDefault(w, 1.0F);
                        float f2 = NumberParser.parseFloatOrDefault(h, 1.0F);

                        if (f1 > 0 && f1 <= 1 && f2 > 0 && f2 <= 1) {
                            game.commonkit.CommonKit.setFloatAttr(document, chartId, 458752, 16223, f1);
                            game.commonkit.CommonKit.setFloatAttr(document, chartId, 458752, 16224, f2);
                        }

                        // Checked even when w or h failed the range test, because an unparsable w
                        // or h counts as 1.0. For example, x 0.3 with w 0.8 gives 1.1, and 16220
                        // is set to 0.
                        if (f3 + f1 > 1 || f4 + f2 > 1) {
                            game.commonkit.CommonKit.setIntAttr(document, chartId, 458752, 16220, 0);
                        }
                    }
                }
            } else if (type == 786432) {
                // The first item keeps absolute x and y. Later items are stored relative to the
                // plot-area origin, so the plot area's layout must be parsed first. A plot area at
                // exactly 0 leaves them unset. For example, x 0.5 with leftMargin 0.1 stores 0.4.
                if (index == 0) {
                    game.commonkit.CommonKit.setFloatAtIndex(document, chartId, 786432, index, 16215, f3);
                    game.commonkit.CommonKit.setFloatAtIndex(document, chartId, 786432, index, 16216, f4);
                } else if (leftMargin > 0 && borderWidth > 0) {
                    game.commonkit.CommonKit.setFloatAtIndex(document, chartId, 786432, index, 16215, f3 - leftMargin);
                    game.commonkit.CommonKit.setFloatAtIndex(document, chartId, 786432, index, 16216, f4 - borderWidth);
                }
            } else if (type == 327680) {
                // Accepts (-1, 1), because point layouts may be negative offsets.
                if (f3 > -1 && f3 < 1 && f4 > -1 && f4 < 1) {
                    // outer
                    if (outer) {
                        game.commonkit.CommonKit.setFloatAtIndex(document, chartId, 327680, index, 16447, f3);
                        game.commonkit.CommonKit.setFloatAtIndex(document, chartId, 327680, index, 16448, f4);
                    } else {
                        game.commonkit.CommonKit.setFloatAtIndex(document, chartId, 327680, index, 16226, f3);
                        game.commonkit.CommonKit.setFloatAtIndex(document, chartId, 327680, index, 16227, f4);
                    }

                    if (layoutIndexes != null) {
                        layoutIndexes.markDirty(index);
                    }
                }
            } else if (type == 262144) {
                // The plot area has no outer mode, so x and y are kept whatever xMode says. An
                // unparsable w or h becomes 1.0.
                if (f3 >= 0 && f4 >= 0 &&
                        f3 < 1 && f4 < 1) {
                    // plotArea没有outer
                    leftMargin = f3;
                    borderWidth = f4;

                    if (TextUtil.isNonEmpty(w) && TextUtil.isNonEmpty(h)) {
                        fontScale = NumberParser.parseFloatOrDefault(w, 1.0F);
                        bottomMargin = NumberParser.parseFloatOrDefault(h, 1.0F);
                    }
                }
            } else if (type == 851968) {
                // Needs edge mode and all four plot-area values positive. The stored result is a
                // fraction of the plot area: x 0.6, leftMargin 0.1 and fontScale 0.5 give 1.0.
                if (leftMargin > 0 && borderWidth > 0 &&
                        fontScale > 0 && bottomMargin > 0 && !outer) {
                    game.commonkit.CommonKit.setFloatAtIndex(document, chartId, 851968, index, 16230, (f3 - leftMargin) / fontScale);
                    game.commonkit.CommonKit.setFloatAtIndex(document, chartId, 851968, index, 16231, (f4 - borderWidth) / bottomMargin);
                }
            }
        }
    }

    /**
     * Parses shape properties (fill, line and effects) of a chart element.
     * 
     * @param parser   the XML parser instance
     * @param type     the attribute group, or -1
     * @param index    the item index, or -1
     * @param dstIdF1  the attribute that receives the line, or -1
     * @param dstIdF2  the attribute that receives the fill, or -1
     * @return whether an effect element was found
     */
    private boolean parseShapeProperties(XmlPullParser parser, int type, int index,
                                            int dstIdF1, int dstIdF2) throws Exception {
        boolean hasEffect = false;
        int fill = -1;
        int stroke = -1;
        // The loop ends at the end tag with this element's name, so the method works for spPr and
        // for any other wrapper the caller is on.
        String name = parser.getNameINS();
        for (int event = parser.next(); event != 3 ||
                !parser.equalsName(name);
                event = parser.next()) {
            if (event == 2) {
                // fill properties 1. no fill
                if (parser.equalsName("noFill")) {
                    if (type == 262144 &&
                            index == -1) {
                        hasFill = false;
                    }

                    if (dstIdF2 != -1) {
                        // For 63 and 64 the fill state goes into the local record, not the
                        // document. The record is cached with the stroke at the end.
                        if (dstIdF2 == 63 || dstIdF2 == 64) {
                            fill = game.commonkit.CommonKit.applyFillState(document, 268435479, fill, -210, 1);
                        } else {
                            if (type == -1) {
                                // -2 marks "no fill" for type -1, as distinct from a read fill
                                // record.
                                explosion = -2;
                            } else if (index == -1) {
                                if (type == 458752) {
                                    dirty2 = true;
                                }
                                game.commonkit.CommonKit.setFillFlag(document, chartId, type, dstIdF2, -210, 1);
                            } else {
                                game.commonkit.CommonKit.setAttrIndexed(document, chartId, type, index, dstIdF2, -210, 1);
                            }
                        }
                    }
                }

                // no line
                // is covered  by parseLine()
                else if (parser.equalsName("solidFill") || // fill properties 2. solid fill
                        parser.equalsName("gradFill") || // fill properties 3. gradient fill
                        parser.equalsName("blipFill") || // fill properties 4. blip fill
                        parser.equalsName("pattFill")) // fill properties 5. pattern fill
                {
                    if (type == 262144 && index == -1) {
                        hasFill = false;
                    }

                    if (dstIdF2 != -1) {
                        String shapeFill = parser.getNameINS();
                        // readShapeFill consumes the whole fill element, so this loop resumes
                        // after its end tag.
                        fill = DrawingUtils.readShapeFill(defaultFormat, 268435479,
                                -1, chartContext, parser, owner, null, null, -1, false, true);
                        if (externalSource != null && "blipFill".equalsIgnoreCase(shapeFill)) {
                            BlipFillParser blipFillParsers = chartContext
                                    .getSecurityContext().getBlipFillParser();
                            String backgroundImage = blipFillParsers.getProps().imagePath;
                            if (blipFillParsers != null) {
                                backgroundImage = resolveImagePath(backgroundImage);
                                if (backgroundImage != null) {
                                    // The record's level decides which slot receives the image.
                                    if (CellAttributes3.getLevel(defaultFormat, 268435479, fill) == 1) {
                                        fill = defaultFormat.replaceAttr(268435479, fill,
                                                169,
                                                defaultFormat.wrapAttr(new ImageObject2(backgroundImage),
                                                        536870979));
                                    } else {
                                        fill = defaultFormat.replaceAttr(268435479, fill,
                                                168,
                                                defaultFormat.wrapAttr(new ImageObject2(backgroundImage),
                                                        536870979));
                                    }
                                }
                            }
                        }

                        // Both -1 and Integer.MAX_VALUE mean that no fill record was produced.
                        if (fill != -1 && fill != Integer.MAX_VALUE) {
                            if (dstIdF2 == 63 || dstIdF2 == 64) {
                                fill = game.commonkit.CommonKit.applyFillState(document, 268435479, fill, -210, 2);
                            } else {
                                if (type == -1) {
                                    explosion = fill;
                                } else if (index == -1) {
                                    if (type == 458752) {
                                        dirty2 = true;
                                    }
                                    game.commonkit.CommonKit.setIndexedValue(document, chartId, type, dstIdF2, fill);
                                    game.commonkit.CommonKit.setFillFlag(document, chartId, type, dstIdF2, -210, 2);
                                } else {
                                    game.commonkit.CommonKit.setAttrValue(document, chartId, type, index, dstIdF2, fill);
                                    game.commonkit.CommonKit.setAttrIndexed(document, chartId, type, index, dstIdF2, -210, 2);
                                }
                            }
                        }
                    }
                }
                // ln properties
                else if (parser.equalsName("ln")) {
                    if (dstIdF1 != -1) {
                        stroke = parseLine(parser, type, index);
                        if (stroke != -1 && stroke != Integer.MAX_VALUE) {
                            if (dstIdF1 == 186) {
                                // Only the first stroke seen for each index is kept; later ones
                                // are ignored. The int index is boxed as the map key.
                                if (cacheG == null) {
                                    cacheG = new HashMap();
                                }
                                if (cacheG.get(index) == null) {
                                    cacheG.put(index, stroke);
                                }
                            } else if (dstIdF1 == 77) {
                                if (cacheH == null) {
                                    cacheH = new HashMap();
                                }
                                if (cacheH.get(index) == null) {
                                    cacheH.put(index, stroke);
                                }
                            } else if (dstIdF1 == 78 || dstIdF1 == 81) {
                                // nothing is stored for these attributes
                            } else if (dstIdF1 == 79 || dstIdF1 == 80) {
                                if (cacheL == null) {
                                    cacheL = new HashMap();
                                }
                                if (cacheL.get(index) == null) {
                                    cacheL.put(index, stroke);
                                }
                            } else if (type == -1) {
                                angle = stroke;
                            } else if (index == -1) {
                                if (type == 458752) {
                                    autoScale = true;
                                }
                                game.commonkit.CommonKit.setIndexedValue(document, chartId, type, dstIdF1, stroke);
                            } else {
                                game.commonkit.CommonKit.setAttrValue(document, chartId, type, index, dstIdF1, stroke);
                            }
                        }
                    }
                }
                // effect properties
                else if (parser.equalsName("innerShdw") || // effect properties 1.inner shadow
                        parser.equalsName("outerShdw") || // effect properties 2.outer shadow
                        parser.equalsName("prstShdw") || // effect properties 3.presets effect
                        parser.equalsName("shadow"))
                {
                    hasEffect = true;
                    // Shadows are stored only for these two groups and only without an index. For
                    // other cases the effect just sets hasEffect.
                    if (type == 262144 || type == 196608) {
                        if (index == -1) {
                            FillEffectReader effectReader = chartContext
                                    .getSecurityContext().getFillReader();
                            // The reader is shared, so its attribute table is filled only when
                            // empty.
                            if (effectReader.shareAttLib == null) {
                                effectReader.shareAttLib = defaultFormat;
                            }
                            int shadow = effectReader.buildShadowPull(parser,
                                    268435481, -1, null, -1, false,
                                    false);
                            if (shadow != -1) {
                                game.commonkit.CommonKit.setIndexedValue(document, chartId, type, 21, shadow);
                            }
                        }
                    }
                } else if (parser.equalsName("spPr")) {
                    // A nested spPr replaces hasEffect with its own result, discarding any effect
                    // found earlier at this level.
                    hasEffect = parseShapeProperties(parser, type, index, dstIdF1, dstIdF2);
                } else if (parser.equalsName("extLst")) {
                    // Extension lists are skipped whole, so fills or lines inside them are never
                    // applied.
                    parser.skipSubTree();
                }
            }
        } // end for while

        // For 63 and 64 the pair {fill, stroke} is cached per index, first one wins. stroke stays
        // -1 when no ln was present.
        if (dstIdF2 == 63) {
            if (cacheK == null) {
                cacheK = new HashMap();
            }
            if (cacheK.get(index) == null) {
                cacheK.put(index, new int[]{fill, stroke});
            }
        } else if (dstIdF2 == 64) {
            if (cacheJ == null) {
                cacheJ = new HashMap();
            }
            if (cacheJ.get(index) == null) {
                cacheJ.put(index, new int[]{fill, stroke});
            }
        }
        return hasEffect;
    }

    /**
     * Parse Marker on a series (marker, size, spPr).
     */
    private void parseMarker(XmlPullParser parser, int type, int index) throws Exception {
        int symbol = 0;
        int shape = 0;
        // Integer.MAX_VALUE means no colour was read. The checks below rely on it.
        int fgColor = Integer.MAX_VALUE;
        int LineColor = Integer.MAX_VALUE;

        // -1 means unset and -2 means noFill.
        int fillFace = -1;
        int line = -1;
        int size = 5;

        int v;

        for (int event = parser.next(); event != 3 ||
                !parser.equalsName("marker");
                event = parser.next()) {

            if (event == 2) {
                if (parser.equalsName("symbol")) { // symbol
                    String val = parser.getAttributeValue("val");
                    // symbol is 0 when absent, 1 for "none" and 2 for a named shape.
                    if ("none".equals(val)) {
                        symbol = 1;
                    } else {
                        symbol = 2;
                        shape = ColorMapReader.indexOfString(
                                ColorNames.presetNames, val, true);
                    }
                } else if (parser.equalsName("size")) { // size
                    String val = parser.getAttributeValue("val");
                    size = NumberParser.parseIntOrDefault(val, 5);
                    // Capped at 72 with no lower bound. An unparsable size falls back to 5.
                    if (size > 72) {
                        size = 72;
                    }
                } else if (parser.equalsName("spPr")) {
                    // Before ln, noFill and solidFill go to line and LineColor; after ln, they go
                    // to fillFace and fgColor.
                    boolean bOut = false;
                    for (int event2 = parser.next();
                         event2 != 3 ||
                                 !parser.equalsName("spPr");
                         event2 = parser.next()) {
                        if (event2 == 2) {
                            if (parser.equalsName("noFill")) {
                                if (bOut) {
                                    fillFace = -2;
                                } else {
                                    line = -2;
                                }
                            } else if (parser.equalsName("solidFill")) {
                                ColorParser colorParser = chartContext.getColorParser();
                                colorParser.parseColor(parser, null, -1, false, false);
                                Color color = colorParser.getColor();

                                if (color == null) {
                                    if (bOut) {
                                        fillFace = -1;
                                    } else {
                                        line = -1;
                                    }
                                } else if (bOut) {
                                    fgColor = color.getRGB();
                                } else {
                                    LineColor = color.getRGB();
                                }
                            } else if (parser.equalsName("ln")) {
                                bOut = true;
                            }
                        }
                    }
                }
            }
        }

        if (symbol == 2) {
            v = ChartUtil.createMergedRecord(document, symbol, shape, size,
                    fgColor, LineColor, fillFace, line);

            game.commonkit.CommonKit.setAttrValue(document, chartId, type, index, 30, v);

            // For a data point, index >> 16 is its series. A missing colour is inherited from that
            // series' marker record, so index 0x20005 reads series 2.
            if (type == 327680 && fgColor == Integer.MAX_VALUE) {
                int superVal = game.commonkit.CommonKit.getFlagAttr(document, chartId, 655360, index >> 16, 30);
                superVal = game.commonkit.CommonKit.resolveAttr(document, 268435490, superVal, -157, false);
                game.commonkit.CommonKit.setAttrIndexed(document, chartId, type, index, 30, -157, superVal);
            }

            if (type == 327680 && LineColor == Integer.MAX_VALUE) {
                int superVal = game.commonkit.CommonKit.getFlagAttr(document, chartId, 655360, index >> 16, 30);
                superVal = game.commonkit.CommonKit.resolveAttr(document, 268435490, superVal, -156, false);
                game.commonkit.CommonKit.setAttrIndexed(document, chartId, type, index, 30, -156, superVal);
            }
        } else if (symbol == 1) {
            game.commonkit.CommonKit.setAttrIndexed(document, chartId, type, index, 30, -163, symbol);
        } else {
            // With no symbol element but a colour given, the marker is forced to kind 2 so the
            // colour shows.
            if (fgColor != Integer.MAX_VALUE || LineColor != Integer.MAX_VALUE) {
                game.commonkit.CommonKit.setAttrIndexed(document, chartId, type, index, 30, -163, 2);
                if (type == 655360) {
                    game.commonkit.CommonKit.setAttrIndexed(document, chartId, type, index, 30, -162, ChartColors.getSchemeColor(index, -1));
                } else if (type == 327680 && symbol == 0) {
                    int superVal = game.commonkit.CommonKit.getFlagAttr(document, chartId, 655360, index >> 16, 30);
                    // -1 means the series has no marker record to inherit from.
                    if (superVal != -1) {// 有parent
                        int parentFill = game.commonkit.CommonKit.getRefAttr(document, 268435490, superVal, -162);
                        int parentLine = game.commonkit.CommonKit.getRefAttr(document, 268435490, superVal, -161);
                        game.commonkit.CommonKit.setAttrIndexed(document, chartId, type, index, 30, -162, parentFill);
                        game.commonkit.CommonKit.setAttrIndexed(document, chartId, type, index, 30, -161, parentLine);
                    }
                }

                game.commonkit.CommonKit.setAttrIndexed(document, chartId, type, index, 30, -157, fgColor);
                game.commonkit.CommonKit.setAttrIndexed(document, chartId, type, index, 30, -156, LineColor);
            }
        }
    }

}
