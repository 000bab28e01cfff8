package ooxml.chart;

import emo.chart.dialog.wizard.ChartHelper;
import game.commonkit.CommonKit;
import emo.doors.DoorData;

import app.chart.data.ChartUtil;
import chart.render.ChartColors;
import app.format2.IntList;
import app.attr.AdjustAttr;
import app.attr.SeriesRefAttr;
import app.props.ColorScheme;
import app.office.ooxml.ColorParser;
import app.office.ooxml.DrawingContext;
import app.sheet.filter3.PartContext;
import office.ooxml.kit.BitFlags;
import app.numfmt.NumberParser;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import org.kxml2.io.XmlPullParser;

/**
 * Reader for chart XML parts.
 */
public class ChartDocument implements Callable {
    private DrawingContext chartContext;

    private DoorData document;

    private int chartId;

    private int chartType = 2;

    private int seriesCount;

    /** Series attributes by series index. */
    private Vector seriesList;

    /** Data-source flags by series index. */
    private IntList dataFormats;

    /** Series order by series index. */
    private IntList areaFormat;

    private int flags;

    private int chartCount;

    private int axisIndex;

    private PartContext chartTheme;

    private boolean dirty2;

    private int minIndex = Integer.MAX_VALUE;

    private int defaultValue = Integer.MAX_VALUE;

    private boolean blanksAsZero;

    /** When set, series formulas are only cached instead of being resolved. */
    private boolean autoFormat;

    private boolean hasFill;

    private boolean hasLine;

    private int anchorY;

    private int counter;

    private boolean builtinFormats;

    private IntList entryIndexMap;

    /** Data label range caches keyed by series index. */
    private HashMap cacheA;

    private List customNames;

    private boolean dirty;

    /** Set when a value source has no cached data while the data is dirty. */
    private boolean deferCache;

    /** Explosion values keyed by group index. */
    private HashMap cacheE;

    private HashMap cacheF;

    private IntList dataLabelFormat;

    /** Series formulas (name, categories, values, bubble sizes) keyed by series index. */
    private HashMap cacheAv;

    private boolean bandsDisabled;

    private boolean inExtList;

    /**
     * Parses the data of a single series.
     *
     * @param parser The parser.
     * @param index The index of the group.
     * @param typeId The chart type of the group.
     * @param varyColors Whether each data point gets its own color.
     * @param indexList Receives the indexes of the series of this group.
     * @return The chart type of the series.
     */
    private int parseSeries(XmlPullParser parser, int index, int typeId, String cellRef, boolean varyColors, IntList indexList) throws Exception {
        // Until an idx element is read, aa1 stays -1, so any child handled before it is keyed to
        // slot -1.
        int aa1 = -1;
        int order = -1;
        AdjustAttr nofill = new AdjustAttr();
        int index1 = 0;
        int trendlineIndex = 0;
        int noShapeProps = 1;
        int hasLabels = 0;
        int noMarker = 1;
        int hasDataPoints = 0;
        int hasSmooth = 0;
        int hasCategories = 0;
        int hasExplosion = 0;
        counter = 0;
        inExtList = false;

        // Parses the data of this series.
        while (parser.next() != 3 || !parser.equalsName("ser")) {
            if (parser.getEventType() != 2)
                continue;

            // The serial number determines its position within the group. When it is already taken, it is incremented.
            if (parser.equalsName("idx")) {
                aa1 = NumberParser.parseInt(parser.getAttributeValue("val"), 0);
                // Data point keys carry the series index above the low 16 bits.
                if (aa1 < 0 || aa1 > 0xFFFF)
                    throw new Exception("Invalid series index: " + aa1);

                // Record the mapping between the current series and the current group.
                indexList.addValue(aa1);

                // seriesList, dataFormats and areaFormat are grown together so that every slot
                // index is valid in all three lists.
                while (seriesList.size() <= aa1) {
                    seriesList.addElement(null);
                    dataFormats.add(0);
                    areaFormat.add(-1);
                }
                // Position to a serial number that has not been assigned.
                while (seriesList.get(aa1) != null) {
                    aa1++;
                    while (seriesList.size() <= aa1) {
                        seriesList.addElement(null);
                        dataFormats.add(0);
                        areaFormat.add(-1);
                    }
                }
                nofill.setValue(aa1);

                CommonKit.setObjectAttr(document, chartId, 655360, aa1, 16242, index);

                // typeId keeps the group in its high 16 bits and the subtype in the low 16. Series
                // of group 9 are stored as 131072, which is group 2 with subtype 0.
                if (typeId >> 16 == 9) {
                    CommonKit.setObjectAttr(document, chartId, 655360, aa1, 16243, 131072);
                } else {
                    CommonKit.setObjectAttr(document, chartId, 655360, aa1, 16243, typeId);
                }
            }
            else if (parser.equalsName("order"))
                order = NumberParser.parseInt(parser.getAttributeValue("val"), 0);
            else if (parser.equalsName("tx"))
                index1 = parseDataSource(parser, nofill, 16236, index1);
            else if (parser.equalsName("spPr")) {
                noShapeProps = 0;
                if (parseShapeProperties(parser, 655360, aa1, 72, 66)) {
                    CommonKit.setShapeAttr(document, chartId, 655360, aa1, -182, 1);
                }
            } else if (parser.equalsName("pictureOptions")) {
                // Parses the format and scaling methods for charts that use pictures as fill.
                parsePictureOptions(parser, 655360, aa1, 66);
            } else if (parser.equalsName("marker")) {
                noMarker = 0;
                parseMarker(parser, 655360, aa1);
            }
            else if (parser.equalsName("explosion")) {
                hasExplosion = 1;
                int explosion = NumberParser.parseInt(parser.getAttributeValue("val"), -1);
                // The exploded subtype is chosen only while a single slot exists, that is, for
                // slot 0 alone. 196608 becomes 196612 (subtype 0 to 4), 196609 becomes 196611, and
                // 393216 becomes 393217.
                if (seriesList.size() == 1 && explosion > 0) {
                    if (typeId == 196608)
                        typeId = 196612;
                    else if (typeId == 196609)
                        typeId = 196611;
                    else if (typeId == 393216)
                        typeId++;
                    CommonKit.setObjectAttr(document, chartId, 655360, aa1, 16243, typeId);
                }

                int group = typeId >> 16;
                // Group 3 records its explosion only with builtinFormats set, while group 6 always
                // records it. The key is the group index, so a later series of the same group
                // overwrites an earlier one.
                if (group == 3 && builtinFormats || group == 6) {
                    if (cacheE == null)
                        cacheE = new HashMap();
                    cacheE.put(index, explosion);
                }
            } else if (parser.equalsName("dPt")) {
                readDataPoint(parser, aa1, varyColors);
                hasDataPoints = 1;
            }
            // Data labels.
            else if (parser.equalsName("dLbls")) {
                hasLabels = 1;
                parseLabels(parser, 655360, aa1);
            }
            // Trend lines.
            else if (parser.equalsName("trendline")) {
                parseTrendline(parser, aa1, trendlineIndex);
                trendlineIndex++;
            }
            // Skip the error bar.
            else if (parser.equalsName("errBars"))
                parser.skipSubTree();
            // Data source of the category axis.
            else if (parser.equalsName("cat") || parser.equalsName("xVal")) {
                hasCategories = 1;
                index1 = parseDataSource(parser, nofill, 16237, index1);
            }
            // Data source of the value axis.
            else if (parser.equalsName("val") || parser.equalsName("yVal"))
                index1 = parseDataSource(parser, nofill, 16238, index1);

            // Smooth line attribute of a line or scatter series.
            else if (parser.equalsName("smooth")) {
                hasSmooth = 1;
                int smooth = NumberParser.parseInt(parser.getAttributeValue("val"), 0);

                // 1=smooth, 0=broken line
                CommonKit.setObjectAttr(document, chartId, 655360, aa1, 16397, smooth == 1 ? 1 : 0);
            }
            // Bar shape.
            else if (parser.equalsName("shape")) {
                int group = typeId >> 16;
                int subType = typeId & 0xffff;
                // The bar shape is read only from slot 0 of groups 0 and 1. In group 0 the subtype
                // drops by 3 unless it is 6, so subtype 4 becomes 1. An unknown shape leaves
                // typeId as it was, but it is still written to the group.
                if (aa1 == 0 && (group == 0 || group == 1)) {
                    if (group == 0)
                        subType = subType == 6 ? 6 : subType - 3;

                    String shape = parser.getAttributeValue("val");
                    if ("cone".equals(shape))
                        typeId = 720896 + subType;
                    else if ("pyramid".equals(shape))
                        typeId = 786432 + subType;
                    else if ("cylinder".equals(shape))
                        typeId = 655360 + subType;

                    CommonKit.setGroupAttr(document, chartId, 196608, 16209, typeId);
                }
            }
            // Size of the bubble series.
            else if (parser.equalsName("bubbleSize"))
                index1 = parseDataSource(parser, nofill, 16239, index1);
            // Whether the bubble series is rendered in 3D.
            else if (parser.equalsName("bubble3D")) {
                if ("1".equals(parser.getAttributeValue("val"))) {
                    typeId++;
                    CommonKit.setObjectAttr(document, chartId, 655360, aa1, 16243, typeId);
                }
            }
            else if (parser.equalsName("extLst")) {
                // This consumes the whole extension list. Only dlblRangeCache is kept, keyed by
                // the current slot.
                while (parser.next() != 3 || !parser.equalsName("extLst")) {
                    if (parser.getEventType() == 2 && parser.equalsName("dlblRangeCache")) {
                        String[] labels = readLevelLabels(parser, -1, -1);
                        if (labels != null) {
                            if (cacheA == null)
                                cacheA = new HashMap();
                            cacheA.put(aa1, labels);
                        }
                    }
                }
            }
        }

        // If the series has no category data, use the categories of the first series of the group.
        if (hasCategories == 0) {
            // indexList.get(0) is the index written for the group's first series. When this series
            // is the first one, that slot is not filled yet and nothing is copied.
            int idx = indexList.get(0);
            AdjustAttr firstSeries = (AdjustAttr) seriesList.get(idx);
            if (firstSeries != null) {
                String[] categories = ChartHelper.getDefaultStringArray(document, firstSeries);
                if (categories != null)
                    ChartHelper.setDefaultStringArray(document, nofill, categories);
                SeriesRefAttr categoryRef = ChartHelper.getHandle(firstSeries, 16237, document, chartId);
                if (categoryRef != null)
                    ChartHelper.setHandle(nofill, 16237, document, chartId, categoryRef);
            }
        }

        while (seriesList.size() <= aa1) {
            seriesList.addElement(null);
            dataFormats.add(0);
            areaFormat.add(-1);
        }

        // A value source that had no cache while the data is dirty is dropped. The series count
        // goes down and the slot stays null. deferCache is cleared here so that the next series
        // starts without it.
        if (dirty && deferCache) {
            seriesCount--;
            ChartUtil.applyAction(document, chartId, 655360, aa1);
            deferCache = false;
            return typeId;
        }

        // dataFormats keeps the mask of bound sources (1 name, 2 categories, 4 values, 8 bubble
        // sizes). areaFormat keeps the order, or -1 when there is no order element.
        seriesList.set(aa1, nofill);
        dataFormats.set(aa1, index1);
        areaFormat.set(aa1, order);
        entryIndexMap.addValue(aa1);

        if (noShapeProps != 0 && !varyColors) {
            applyDefaultSeriesFormat(aa1, typeId);
            // bandsDisabled is set only when the group's first series had no shape properties and
            // no varied colors.
            if (indexList.size() == 1)
                bandsDisabled = true;
        }

        // Without explicit data points, each point of a varied-color series gets a theme accent color.
        if (varyColors && hasDataPoints == 0 && (chartType == 2 || chartType == 10)) {
            int size3 = 0;
            double[] values = ChartHelper.getDoubleArray(document, nofill, 32760);
            if (values != null)
                size3 = values.length;
            else {
                SeriesRefAttr ref = ChartHelper.getHandle(nofill, 16238, document, chartId);
                if (ref != null) {
                    int[] rowsA = ref.getPrimaryIndexes();
                    int[] colsA = ref.getSecondaryIndexes();
                    int[] rowsB = ref.getTertiaryIndexes();
                    int[] colsB = ref.getExtraIndexes();
                    if (rowsA != null && colsA != null && rowsB != null && colsB != null) {
                        for (int i = 0; i < rowsA.length; i++)
                            size3 += (rowsB[i] - rowsA[i] + 1) * (colsB[i] - colsA[i] + 1);
                    }
                }
            }
            if (size3 > 0 && size3 < 12) {
                int fillHandle = CommonKit.getShapeAttr(document, chartId, 655360, aa1, 66);
                // Default point colors are written only while the series fill record has no value
                // above 0 for -210.
                if (CommonKit.getRecordAttr(document, 268435479, fillHandle, -210) <= 0) {
                    ColorParser colors = chartContext.getModel();
                    IntList m = new IntList();
                    IntList g = new IntList();
                    for (int i = 0; i < size3; i++) {
                        // Points cycle through accent1 to accent6, so point 7 (i = 6) takes
                        // accent2 again. From the seventh point on, the color is also passed
                        // through ColorScheme using modifier lists that grow every iteration.
                        Color color1 = colors.resolveScheme("accent".concat(String.valueOf(i % 6 + 1)));
                        if (i > 5) {
                            m.addEmpty();
                            m.addEmpty();
                            m.add(15);
                            g.add(20000);
                            ColorScheme cs = new ColorScheme();
                            cs.setData(null, null, m.toArray(), g.toArray());
                            if (color1 != null)
                                color1 = cs.applyColor(color1, 0);
                        }
                        if (color1 != null) {
                            CommonKit.setShapeAttr(document, chartId, 327680, aa1 << 16 | i, 68,
                                ChartUtil.createCellRecord(document, 2, color1.getRGB()));
                        }
                    }
                }
            }
        }

        if (hasLabels == 0 && dataLabelFormat != null)
            dataLabelFormat.addValue(aa1);

        // Default marker settings when the series has no marker element.
        if (noMarker != 0) {
            CommonKit.setSubAttr(document, chartId, 655360, aa1, 30, -163, 2);
            CommonKit.setSubAttr(document, chartId, 655360, aa1, 30, -161, chartType == 2 ? 5 : 7);
            if (chartType == 2 || chartType == 10) {
                int color = resolveSeriesColor(aa1);
                // Integer.MAX_VALUE means no series color was resolved, so the marker colors are
                // left unset.
                if (color != Integer.MAX_VALUE) {
                    int markerSymbol = ChartColors.getMarkerSymbol(aa1, -1);
                    CommonKit.setSubAttr(document, chartId, 655360, aa1, 30, -157, color);
                    // For marker symbols 4, 5 and 9 only the -157 color is set.
                    if (markerSymbol != 4 && markerSymbol != 5 && markerSymbol != 9)
                        CommonKit.setSubAttr(document, chartId, 655360, aa1, 30, -156, color);
                }
            }
        }

        // A 262147 series (group 4, subtype 3) without a smooth element is stored as not smoothed.
        if (hasSmooth == 0 && typeId == 262147) {
            CommonKit.setObjectAttr(document, chartId, 655360, aa1, 16397, 0);
        }

        if (cacheF == null)
            cacheF = new HashMap();
        // For group 3 the first series decides the value, while other groups keep the last series'
        // value.
        if (typeId >> 16 != 3 || cacheF.get(index) == null)
            cacheF.put(index, counter == 1);

        // A group 6 series without an explosion element resets its group entry to 0.
        if (hasExplosion == 0 && typeId >> 16 == 6 && cacheE != null)
            cacheE.put(index, 0);

        // Derive the final chart subtype from the line, marker and smoothing settings of the series.
        int group = typeId >> 16;
        int subType = typeId & 0xffff;
        if (group != 9) {
            int oldTypeId = typeId;
            int lineHandle = CommonKit.getShapeAttr(document, chartId, 655360, aa1, 72);
            int noLine = CommonKit.getRecordAttr(document, 268435487, lineHandle, -155);
            int markerStyle = CommonKit.getSubAttr(document, chartId, 655360, aa1, 30, -163);
            int smooth = CommonKit.getObjectAttr(document, chartId, 655360, aa1, 16397);
            if (group == 2) {
                // A line series whose marker style is 1 moves from subtypes 3..5 down by 3, so 4
                // becomes 1.
                if (markerStyle == 1 && subType > 2 && subType < 6)
                    typeId -= 3;
            } else if (group == 4) {
                // The scatter subtype is rebuilt from scratch: 0 with no line, 3 or 4 when
                // smoothed, 2 for marker style 1, and 1 otherwise.
                int scatterStyle;
                if (noLine == 1) {
                    scatterStyle = 0;
                } else if (smooth == 1) {
                    if (markerStyle == 1)
                        scatterStyle = 4;
                    else
                        scatterStyle = 3;
                } else if (markerStyle == 1) {
                    scatterStyle = 2;
                } else {
                    scatterStyle = 1;
                }
                typeId = (group << 16) + scatterStyle;
            } else if (group == 7 && markerStyle == 1 && subType != 2) {
                typeId--;
            }
            CommonKit.setObjectAttr(document, chartId, 655360, aa1, 16243, typeId);
            // The group type follows only when the group index is 0, this series has the order
            // stored for slot 0, and the subtype changed.
            if (index == 0 && order == areaFormat.get(0) && oldTypeId != typeId)
                CommonKit.setGroupAttr(document, chartId, 196608, 16209, typeId);
            if (group == 8 && CommonKit.getObjectAttr(document, chartId, 655360, aa1, 16577) == -1)
                CommonKit.setObjectAttr(document, chartId, 655360, aa1, 16577, 7);
            if (group == 3 && CommonKit.getShapeAttr(document, chartId, 655360, aa1, -175) == 1)
                CommonKit.setShapeAttr(document, chartId, 655360, aa1, 25, -1);
        }
        return typeId;
    }

    private void parsePictureOptions(XmlPullParser parser, int objType, int index, int attrId) throws Exception {
        // Returning here leaves the element unconsumed, so its children pass through the caller's
        // loop and match none of its names.
        if (CommonKit.getShapeAttr(document, chartId, objType, index, attrId) == -1)
            return;
        int format = 0;
        float stackUnit = 1.0F;
        while (parser.next() != 3 || !parser.equalsName("pictureOptions")) {
            if (parser.getEventType() != 2)
                continue;
            if (parser.equalsName("pictureFormat")) {
                String value = parser.getAttributeValue("val");
                if ("stack".equals(value))
                    format = 1;
                else if ("stackScale".equals(value))
                    format = 2;
            } else if (parser.equalsName("pictureStackUnit")) {
                // 1.0 is passed as the fallback for a missing or unreadable unit.
                stackUnit = NumberParser.parseFloat(parser.getAttributeValue("val"), 1.0F);
            }
        }
        CommonKit.setSubAttr(document, chartId, objType, index, attrId, -689, format);
        CommonKit.setSubAttrFloat(document, chartId, objType, index, attrId, -688, stackUnit);
    }

    private int parseDataSource(XmlPullParser parser, AdjustAttr series, int level, int index) throws Exception {
        SeriesRefAttr attr = null;
        int flag = 0;
        String[] args = null;
        // The element name is kept so that the loop stops at the matching end tag of tx, cat, val
        // or bubbleSize.
        String element = parser.getNameINS();

        while (parser.next() != 3 || !parser.equalsName(element)) {
            if (parser.getEventType() != 2)
                continue;
            if (parser.equalsName("f")) {
                if (parser.next() == 4) {
                    String str = parser.getText();
                    // In autoFormat mode the formula text is only stored, in slots 0..3 for name,
                    // categories, values and bubble sizes, keyed by series slot. attr stays null
                    // and no mask bit is set.
                    if (autoFormat) {
                        if (cacheAv == null)
                            cacheAv = new HashMap();
                        int origin = series.getValue();
                        String[] names = (String[]) cacheAv.get(origin);
                        if (names == null) {
                            names = new String[4];
                            cacheAv.put(origin, names);
                        }
                        if (level == 16236)
                            names[0] = str;
                        else if (level == 16237)
                            names[1] = str;
                        else if (level == 16238)
                            names[2] = str;
                        else if (level == 16239)
                            names[3] = str;
                    } else
                        attr = parseFormulaRef(str);
                }
                // A reference is bound only when the flag bits 0x60000 and 0x10000 are all clear.
                // Resetting attr to null afterwards lets the cached data below still be applied,
                // while a rejected reference stays in attr and blocks the cached name and
                // categories.
                if (!autoFormat && attr != null && (attr.getFlags() & 0x60000) == 0
                        && (attr.getFlags() & 0x10000) != 65536) {
                    ChartHelper.setHandle(series, level, document, chartId, attr);

                    if (level == 16236)
                        index |= 1;
                    else if (level == 16237)
                        index |= 2;
                    else if (level == 16238)
                        index |= 4;
                    else if (level == 16239)
                        index |= 8;
                    ChartHelper.setHandleCount(series, index);
                    attr = null;
                }
            } else if (parser.equalsName("multiLvlStrCache")
                    || parser.equalsName("numCache")
                    || parser.equalsName("numLit")
                    || parser.equalsName("strCache")
                    || parser.equalsName("strLit")) {
                flag = 1;
                args = readLevelLabels(parser, series.getValue(), level);
            } else if (parser.equalsName("v") && parser.next() == 4) {
                String str = parser.getText();
                if (level == 16236 && str != null) {
                    // A series name without reference is set as a fixed string.
                    ChartHelper.setLabel(document, series, str);
                }
            }
        }

        // Apply the cached data to the series.
        if (flag != 0) {
            if (args != null) {
                if (level == 16236) {
                    // Multi-level name parts are joined with single spaces, so ["North", "Q1"]
                    // gives "North Q1".
                    if (args.length > 0 && (attr == null || (attr.getFlags() & 0x60000) == 0)) {
                        StringBuffer buf = new StringBuffer();
                        buf.append(args[0]);
                        for (int i = 1, nL = args.length; i < nL; i++) {
                            buf.append(" ");
                            buf.append(args[i]);
                        }
                        ChartHelper.setLabel(document, series, buf.toString());
                        return index;
                    }
                }
                else if (level == 16237) {
                    if (attr == null || (attr.getFlags() & 0x60000) == 0) {
                        // customNames replaces the cached categories only when it holds more
                        // entries than the cache.
                        if (!BitFlags.isSet(index, 1) && customNames != null && customNames.size() > args.length)
                            ChartHelper.setDefaultStringArray(document, series, (String[]) customNames.toArray(new String[customNames.size()]));
                        else
                            ChartHelper.setDefaultStringArray(document, series, args);

                        // The first series takes these categories when it has none of its own.
                        if (seriesList != null) {
                            // Scatter series (group 4) never pass their categories to slot 0.
                            int group = CommonKit.getObjectAttr(document, chartId, 655360, series.getValue(), 16243) >> 16;
                            AdjustAttr baseAttr = (AdjustAttr) seriesList.get(0);
                            if (group != 4 && baseAttr != null && ChartHelper.getDefaultStringArray(document, baseAttr) == null) {
                                ChartHelper.setDefaultStringArray(document, baseAttr, args);
                                SeriesRefAttr categoryRef = ChartHelper.getHandle(series, 16237, document, chartId);
                                if (categoryRef != null)
                                    ChartHelper.setHandle(baseAttr, level, document, chartId, categoryRef);
                            }
                        }
                    }
                }
                else if (level == 16238) {
                    ChartHelper.setDoubleArray(document, series, 32760, parseNumbers(args));
                    if (autoFormat) {
                        // This clears the -175 attribute that parseSeries later reads for group 3
                        // series.
                        CommonKit.setShapeAttr(document, chartId, 655360, series.getValue(), -175, 0);
                    }
                } else if (level == 16239)
                    ChartHelper.setDoubleArray(document, series, 32761, parseNumbers(args));
            }
        } else if (dirty && level == 16238) {
            // parseSeries reads this flag once the series ends and discards the series.
            deferCache = true;
        }
        return index;
    }
}
