/*
 * Builds the lists of chart element names that the chart wizard offers for one chart in a
 * document. It reads the chart-wide type value and each series' own type value, and keeps an entry
 * only when those types allow it. buildElementList and getElementsForType both go through
 * collectElementsForType, which starts from a fixed list for each main type and then adjusts it.
 * buildChartElements and filterElementsByData instead scan the series returned by
 * ChartUtil.getItemIdsFiltered. When a series has no type of its own, the read returns
 * Integer.MAX_VALUE and the chart-wide value read with the same key is used instead. The remaining
 * static checks answer yes/no questions about the handle cell, the series or the selection, and
 * two methods apply fixed style modes to the active chart view.
 */
package emo.chart.dialog.wizard;

import app.attr.AdjustAttr;
import emo.chart.control.ChartHelper;
import app.chart.data.ChartUtil;
import app.ui.strings.chart.ChartElementStrings;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.system.AppContext2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the lists of chart element names offered by the chart wizard.
 * Chart type values hold the main type in the high 16 bits and the subtype in the low 16 bits.
 */
public class ChartElementLists {

    /**
     * Returns null when the chart has no data item list. Otherwise it returns either the
     * type-specific list or the full fixed list. useDataElements is a Boolean that gets unboxed,
     * so passing null throws NullPointerException.
     */
    public static List buildElementList(DoorData doc, int objIdx, Boolean useDataElements) {
        int[] dataDom = ChartUtil.getItemIdsFiltered(doc, objIdx, false);
        if (dataDom == null) {
            return null;
        }

        List elements = new ArrayList();
        // For a stored value of 0x00020003 the shift gives main type 2; the subtype in the low
        // half plays no part in this method.
        int chartTypeInt = CommonKit.read(doc, objIdx, 196608, 16209);
        int chartType = chartTypeInt >> 16;

        if (useDataElements) {
            elements = collectElementsForType(doc, objIdx, chartType, false);
        } else {
            // Without data-driven filtering, all nine entries are offered in the wizard's fixed
            // order, whatever the chart type is.
            elements.add(ChartElementStrings.DEFAULT_ELEMENT);
            elements.add("坐标轴标题");
            elements.add("图表标题");
            elements.add("数据标签");
            elements.add("数据表");
            elements.add("网格线");
            elements.add("图例");
            elements.add("趋势线");
            elements.add("涨/跌柱线");
        }

        return elements;
    }

    /**
     * Returns null when the chart has no series. Otherwise entries are added in a fixed order:
     * default, chart title, axis title, data labels, data table, gridlines, legend, trendline,
     * up/down bars. Each entry has its own type rule. Some need one series that qualifies, and
     * others need no series that disqualifies.
     */
    public static List buildChartElements(ChartControl control, List elements) {
        DoorData doc = control.document;
        int objIdx = control.chartIndex;
        int[] domIndices = ChartUtil.getItemIdsFiltered(doc, objIdx, false);
        if (domIndices == null || domIndices.length == 0) {
            return null;
        }

        // The chart-wide type value stands in for any series whose own type read comes back unset.
        int defaultTypeInt = CommonKit.read(doc, objIdx, 196608, 16209);
        int count = domIndices.length;

        List result = new ArrayList();

        // A series of another type than 3 or 6 offers the first element
        for (int i = 0; i < count; i++) {
            int typeInt = CommonKit.getItemAttr(doc, objIdx, 655360, domIndices[i],
                    16243, false);
            // An unset series read (Integer.MAX_VALUE) takes the chart-wide main type. A read of
            // 0x00030001 gives type 3, which skips the default entry; one series of any type other
            // than 3 or 6 is enough to add it once and stop.
            int type = (typeInt == Integer.MAX_VALUE) ? (defaultTypeInt >> 16) : (typeInt >> 16);
            if (type != 3 && type != 6) {
                result.add(ChartElementStrings.DEFAULT_ELEMENT);
                break;
            }
        }

        // Chart title and legend do not depend on any series and are always part of the result.
        result.add("图表标题");

        // Set to 1 as soon as any series has main type 7 with subtype 2. For example, a read of
        // 0x00070002 gives type 7 and subtype 2. Once set, the loop stops and the axis-title entry
        // below is suppressed.
        int posWithAttr = 0;
        for (int i = 0; i < count && posWithAttr == 0; i++) {
            int typeInt = CommonKit.getItemAttr(doc, objIdx, 655360, domIndices[i],
                    16243, false);
            int type = (typeInt == Integer.MAX_VALUE) ? (defaultTypeInt >> 16) : (typeInt >> 16);
            int pos = (typeInt == Integer.MAX_VALUE) ? (defaultTypeInt & 0xFFFF) : (typeInt & 0xFFFF);
            if (type == 7 && pos == 2) {
                posWithAttr = 1;
            }
        }

        for (int i = 0; i < count; i++) {
            int typeInt = CommonKit.getItemAttr(doc, objIdx, 655360, domIndices[i],
                    16243, false);
            int type = (typeInt == Integer.MAX_VALUE) ? (defaultTypeInt >> 16) : (typeInt >> 16);
            // The axis title needs one series whose type is none of 3, 6 or 7, and no type 7
            // subtype 2 series anywhere. A chart with types [7, 2] and subtypes [2, 0] therefore
            // gets no axis title.
            if (type != 3 && type != 6 && type != 7 && posWithAttr == 0) {
                result.add("坐标轴标题");
                break;
            }
        }

        for (int i = 0; i < count; i++) {
            int typeInt = CommonKit.getItemAttr(doc, objIdx, 655360, domIndices[i],
                    16243, false);
            int type = (typeInt == Integer.MAX_VALUE) ? (defaultTypeInt >> 16) : (typeInt >> 16);
            // Data labels are offered when any series is not type 13; a chart whose series are all
            // type 13 gets none.
            if (type != 13) {
                result.add("数据标签");
                break;
            }
        }

        // The data table survives only if no series has type 3, 4, 6, 7, 8 or 13. A single such
        // series among many removes it.
        boolean checkTypeTable = true;
        for (int i = 0; i < count; i++) {
            int tmpTypeInt = CommonKit.getItemAttr(doc, objIdx, 655360, domIndices[i],
                    16243, false);
            int tmpType = (tmpTypeInt == Integer.MAX_VALUE) ? (defaultTypeInt >> 16) : (tmpTypeInt >> 16);
            if (tmpType == 4 || tmpType == 3
                    || tmpType == 6 || tmpType == 7
                    || tmpType == 8 || tmpType == 13) {
                checkTypeTable = false;
                break;
            }
        }
        if (checkTypeTable) {
            result.add("数据表");
        }

        for (int i = 0; i < count; i++) {
            int typeInt = CommonKit.getItemAttr(doc, objIdx, 655360, domIndices[i],
                    16243, false);
            int type = (typeInt == Integer.MAX_VALUE) ? (defaultTypeInt >> 16) : (typeInt >> 16);
            // Gridlines follow the same test as the default entry: at least one series whose type
            // is neither 3 nor 6.
            if (type != 3 && type != 6) {
                result.add("网格线");
                break;
            }
        }

        result.add("图例");

        // The trendline stays on in two cases: the chart-wide type is 9, or every series is type
        // 0, 1, 2, 4, 8 or 9, or type 7 with subtype 0 or 1. Any other series turns it off.
        boolean checkType2 = true;
        // Default chart type 9 skips the per-series checks below
        boolean skipSeriesChecks = defaultTypeInt >> 16 == 9;
        if (skipSeriesChecks == false) {
            for (int i = 0; i < count; i++) {
                int typeInt = CommonKit.getItemAttr(doc, objIdx, 655360, domIndices[i],
                        16243, false);
                int pos = (typeInt == Integer.MAX_VALUE) ? (defaultTypeInt & 0xFFFF) : (typeInt & 0xFFFF);
                int type = (typeInt == Integer.MAX_VALUE) ? (defaultTypeInt >> 16) : (typeInt >> 16);
                if (type != 1 && type != 0
                        && type != 2 && type != 4
                        && type != 8 && type != 9) {
                    // For type 7 only subtypes 0 and 1 continue the scan; any other type 7 subtype
                    // falls through and rejects the trendline.
                    if (type == 7) {
                        if (pos == 0) {
                            continue;
                        }
                        if (pos == 1) {
                            continue;
                        }
                    }
                    checkType2 = false;
                    break;
                }
            }
        }
        if (checkType2) {
            result.add("趋势线");
        }

        // Up/down bars need every series to be type 2 or 9, unless the chart-wide type is 9, which
        // keeps them on without a scan.
        boolean checkType4 = true;
        if (skipSeriesChecks == false) {
            for (int i = 0; i < count; i++) {
                int typeInt = CommonKit.getItemAttr(doc, objIdx, 655360, domIndices[i],
                        16243, false);
                int type = (typeInt == Integer.MAX_VALUE) ? (defaultTypeInt >> 16) : (typeInt >> 16);
                if (type != 2 && type != 9) {
                    checkType4 = false;
                    break;
                }
            }

            // If the scan rejected them, a fill mode of 21 gives a second chance based only on the
            // series at the handle row. For a handle value of 0x00040001 that is series index 3;
            // if it is type 2 or 9, the bars are offered.
            if (checkType4 == false) {
                int fillMode = control.getFillMode();
                if (fillMode == 21) {
                    int seriesRow = (control.getHandleSize() >> 16) - 1;
                    int typeInt = CommonKit.getItemAttr(doc, objIdx, 655360, seriesRow, 16243, false);
                    int type = (typeInt == Integer.MAX_VALUE) ? (defaultTypeInt >> 16) : (typeInt >> 16);
                    if (type == 2 || type == 9) {
                        checkType4 = true;
                    }
                }
            }
        }

        if (checkType4) {
            result.add("涨/跌柱线");
        }

        boolean checkType5 = false;
        boolean checkType = false;

        // Only the first index from ChartUtil.selectIndices counts. If that item has value 1 under
        // key -180 and an effective main type of 3 or 6, the gridlines entry added earlier is
        // taken out again.
        int[] tmpInfo = ChartUtil.selectIndices(doc, objIdx, true, false, false);
        if (tmpInfo != null) {
            int groupId = tmpInfo[0];
            int tmpTypeInt = ChartUtil.getEffectiveType(doc, objIdx, groupId);
            int tmpType = tmpTypeInt >> 16;
            checkType5 = CommonKit.read(doc, objIdx, 655360, groupId, -180) == 1
                    && (tmpType == 3 || tmpType == 6);

            tmpInfo = ChartUtil.selectIndices(doc, objIdx, false, false, false);
            if (tmpInfo != null) {
                int tmpTypeInt2 = ChartUtil.getEffectiveType(doc, objIdx, groupId);
                int tmpType2 = tmpTypeInt2 >> 16;
                checkType = (tmpType == 3 || tmpType == 6) && (tmpType2 == 3 || tmpType2 == 6);
            }
        }

        if (checkType5) {
            // List.remove(Object) drops only the first equal entry; this method adds gridlines at
            // most once, so the entry is gone entirely.
            result.remove("网格线");
        }

        return result;
    }

    /**
     * Walks allElements in their given order and keeps each recognised entry whose series rule
     * holds; unrecognised entries are dropped. Returns null when the chart has no series, and a
     * null allElements throws on iterator(). A gridlines entry is then appended according to the
     * first series.
     */
    public static List filterElementsByData(DoorData doc, int objIdx, List allElements) {
        int[] domIndices = ChartUtil.getItemIdsFiltered(doc, objIdx, false);
        if (domIndices == null || domIndices.length == 0) {
            return null;
        }

        int defaultTypeInt = CommonKit.read(doc, objIdx, 196608, 16209);
        int count = domIndices.length;

        List result = new ArrayList();
        Iterator it = allElements.iterator();

        while (it.hasNext()) {
            Object elem = it.next();

            // Comparing from the constant or literal side means a null element matches no branch
            // and is simply skipped.
            if (ChartElementStrings.DEFAULT_ELEMENT.equals(elem)) {
                boolean found = false;
                for (int i = 0; i < count; i++) {
                    int typeInt = CommonKit.getItemAttr(doc, objIdx, 655360, domIndices[i],
                            16243, false);
                    int type = (typeInt == Integer.MAX_VALUE) ? (defaultTypeInt >> 16) : (typeInt >> 16);
                    // Here the default entry is kept only when some series is type 3 or 6, for
                    // example series types [2, 6] keep it on the second series.
                    if (type == 3 || type == 6) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    result.add(elem);
                }
            } else if ("坐标轴标题".equals(elem)) {
                boolean found = false;
                for (int i = 0; i < count; i++) {
                    int typeInt = CommonKit.getItemAttr(doc, objIdx, 655360, domIndices[i],
                            16243, false);
                    int type = (typeInt == Integer.MAX_VALUE) ? (defaultTypeInt >> 16) : (typeInt >> 16);
                    // The axis title is kept when any series is type 3, 6 or 7.
                    if (type == 3 || type == 6
                            || type == 7) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    result.add(elem);
                }
            } else if ("数据标签".equals(elem)) {
                // Data labels are added on the first type 13 series and the loop breaks, so the
                // entry appears at most once.
                for (int i = 0; i < count; i++) {
                    int typeInt = CommonKit.getItemAttr(doc, objIdx, 655360, domIndices[i],
                            16243, false);
                    int type = (typeInt == Integer.MAX_VALUE) ? (defaultTypeInt >> 16) : (typeInt >> 16);
                    if (type == 13) {
                        result.add(elem);
                        break;
                    }
                }
            } else if ("数据表".equals(elem)) {
                boolean found = false;
                for (int i = 0; i < count; i++) {
                    int typeInt = CommonKit.getItemAttr(doc, objIdx, 655360, domIndices[i],
                            16243, false);
                    int type = (typeInt == Integer.MAX_VALUE) ? (defaultTypeInt >> 16) : (typeInt >> 16);
                    // The data table is kept when any series has type 3, 4, 6, 7, 8 or 13.
                    if (type == 4 || type == 3
                            || type == 6 || type == 7
                            || type == 8 || type == 13) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    result.add(elem);
                }
            } else if ("网格线".equals(elem)) {
                boolean found = false;
                for (int i = 0; i < count; i++) {
                    int typeInt = CommonKit.getItemAttr(doc, objIdx, 655360, domIndices[i],
                            16243, false);
                    int type = (typeInt == Integer.MAX_VALUE) ? (defaultTypeInt >> 16) : (typeInt >> 16);
                    if (type == 3 || type == 6) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    result.add(elem);
                }
            } else if ("涨/跌柱线".equals(elem)) {
                // Up/down bars are kept when any series is neither type 2 nor 9. With types [2, 9,
                // 3], the scan skips the first two and keeps the entry on the third.
                boolean hasNonLine = false;
                for (int i = 0; i < count; i++) {
                    int typeInt = CommonKit.getItemAttr(doc, objIdx, 655360, domIndices[i],
                            16243, false);
                    int type = (typeInt == Integer.MAX_VALUE) ? (defaultTypeInt >> 16) : (typeInt >> 16);
                    if (type == 2 || type == 9) {
                        continue;
                    }
                    hasNonLine = true;
                    break;
                }
                if (hasNonLine) {
                    result.add(elem);
                }
            } else if ("趋势线".equals(elem)) {
                // The trendline is kept when any series falls outside types 0, 1, 2, 4, 8 and 9.
                // Unlike buildChartElements, the subtype is not consulted here.
                boolean hasNonTrend = false;
                for (int i = 0; i < count; i++) {
                    int typeInt = CommonKit.getItemAttr(doc, objIdx, 655360, domIndices[i],
                            16243, false);
                    int type = (typeInt == Integer.MAX_VALUE) ? (defaultTypeInt >> 16) : (typeInt >> 16);
                    if (type == 1 || type == 0
                            || type == 2 || type == 4
                            || type == 8 || type == 9) {
                        continue;
                    }
                    hasNonTrend = true;
                    break;
                }
                if (hasNonTrend) {
                    result.add(elem);
                }
            }
        }

        // Only the first series decides the trailing gridlines entry. It is appended unless that
        // series has value 1 under key -180 and effective main type 3 or 6.
        boolean hasXStock = false;
        if (domIndices != null) {
            // This uses ChartUtil.getEffectiveType rather than the raw per-series read, so this
            // method does no Integer.MAX_VALUE fallback of its own here.
            int firstTypeInt = ChartUtil.getEffectiveType(doc, objIdx, domIndices[0]);
            int firstType = firstTypeInt >> 16;
            if (CommonKit.read(doc, objIdx, 655360, domIndices[0], -180) == 1) {
                if (firstType == 3 || firstType == 6) {
                    hasXStock = true;
                }
            }
        }
        if (!hasXStock) {
            result.add("网格线");
        }

        return result;
    }

    /**
     * Public entry to collectElementsForType. With filterTable true, the data table is also
     * dropped when any series has a type that excludes it.
     */
    public static List getElementsForType(DoorData doc, int objIdx, int chartType, boolean filterTable) {
        return collectElementsForType(doc, objIdx, chartType, filterTable);
    }

    /**
     * The list starts from a fixed set for the main type and is then changed in order: table
     * filter, grouped additions, then three type 2 subtype rules. The order matters. With
     * chartType 2 and a stored chart-wide value of 0x00030005, the subtype is 5, so the trendline
     * is removed. Main type 3 then re-adds it at the end.
     */
    private static List collectElementsForType(DoorData doc, int objIdx, int chartType, boolean filterTable) {
        List elements = new ArrayList();

        // Types without a case take the default branch, which is the type 2/9 list without up/down
        // bars.
        switch (chartType) {
            case 2:
            case 9:
                elements.add(ChartElementStrings.DEFAULT_ELEMENT);
                elements.add("坐标轴标题");
                elements.add("图表标题");
                elements.add("数据标签");
                elements.add("数据表");
                elements.add("网格线");
                elements.add("图例");
                elements.add("趋势线");
                elements.add("涨/跌柱线");
                break;

            case 3:
            // Types 3 and 6 start with only chart title, data labels and legend, though the
            // grouped step below may add more.
            case 6:
                elements.add("图表标题");
                elements.add("数据标签");
                elements.add("图例");
                break;

            case 4:
            case 8:
                elements.add(ChartElementStrings.DEFAULT_ELEMENT);
                elements.add("坐标轴标题");
                elements.add("图表标题");
                elements.add("数据标签");
                elements.add("网格线");
                elements.add("图例");
                elements.add("趋势线");
                break;

            case 5:
                elements.add(ChartElementStrings.DEFAULT_ELEMENT);
                elements.add("坐标轴标题");
                elements.add("图表标题");
                elements.add("数据标签");
                elements.add("数据表");
                elements.add("网格线");
                elements.add("图例");
                break;

            case 7:
                elements.add(ChartElementStrings.DEFAULT_ELEMENT);
                elements.add("图表标题");
                elements.add("数据标签");
                elements.add("网格线");
                elements.add("图例");
                break;

            case 10:
            case 11:
            case 12:
                elements.add(ChartElementStrings.DEFAULT_ELEMENT);
                elements.add("坐标轴标题");
                elements.add("图表标题");
                elements.add("数据标签");
                elements.add("数据表");
                elements.add("网格线");
                elements.add("图例");
                break;

            case 13:
                elements.add(ChartElementStrings.DEFAULT_ELEMENT);
                elements.add("坐标轴标题");
                elements.add("图表标题");
                elements.add("网格线");
                elements.add("图例");
                break;

            default:
                elements.add(ChartElementStrings.DEFAULT_ELEMENT);
                elements.add("坐标轴标题");
                elements.add("图表标题");
                elements.add("数据标签");
                elements.add("数据表");
                elements.add("网格线");
                elements.add("图例");
                elements.add("趋势线");
                break;
        }

        int defaultTypeInt = CommonKit.read(doc, objIdx, 196608, 16209);
        // Both reads use the same key. The high half gives the chart-wide main type and the low
        // half gives the chart-wide subtype that the type 2 rules below test.
        int xyChartType = CommonKit.read(doc, objIdx, 196608, 16209) & 0xFFFF;

        // A series with type 3, 4, 6, 7, 8 or 13 removes the data table. An unset series read uses
        // the chart-wide main type, and a chart without series removes nothing.
        if (filterTable) {
            int[] seriesDom = ChartUtil.getItemIdsFiltered(doc, objIdx, false);
            int tableCount = seriesDom != null ? seriesDom.length : 0;
            for (int i = 0; i < tableCount; i++) {
                int typeInt = CommonKit.getItemAttr(doc, objIdx, 655360, seriesDom[i],
                        16243, false);
                int type = (typeInt == Integer.MAX_VALUE) ? (defaultTypeInt >> 16) : (typeInt >> 16);
                if (type == 4 || type == 3 || type == 6
                        || type == 7 || type == 8 || type == 13) {
                    elements.remove("数据表");
                    break;
                }
            }
        }

        // When isGrouped reports true, missing default, gridlines and axis title entries are
        // appended at the end rather than in their usual positions. The axis title is skipped when
        // the chart-wide main type is 7.
        if (isGrouped(doc, objIdx)) {
            if (!elements.contains(ChartElementStrings.DEFAULT_ELEMENT)) {
                elements.add(ChartElementStrings.DEFAULT_ELEMENT);
            }
            if (!elements.contains("坐标轴标题") && defaultTypeInt >> 16 != 7) {
                elements.add("坐标轴标题");
            }
            if (!elements.contains("网格线")) {
                elements.add("网格线");
            }
        }

        // For chart type 2, subtype 6 drops up/down bars; remove on an absent entry changes
        // nothing.
        if (chartType == 2 && xyChartType == 6) {
            elements.remove("涨/跌柱线");
        }
        // For chart type 2, the trendline survives only with subtype 0 or 3, so subtype 4 removes
        // it.
        if (chartType == 2
                && xyChartType != 0 && xyChartType != 3) {
            elements.remove("趋势线");
        }
        // This add has no contains check, so a type 2 list whose trendline survived the previous
        // rule would hold it twice; with subtype 5 it was just removed, so it appears once.
        if (chartType == 2 && xyChartType == 5
                && defaultTypeInt >> 16 == 3) {
            elements.add("趋势线");
        }

        return elements;
    }

    /**
     * Reads the item at the first index from ChartUtil.selectIndices with a false second argument.
     * The intermediate check is true only when that item's value under key -180 differs from 1 and
     * its effective main type is 3 or 6.
     */
    public static boolean isNotGrouped(DoorData doc, int objIdx) {
        boolean result;
        boolean checkType;
        boolean checkType2;

        checkType = false;

        int[] tmpInfo = ChartUtil.selectIndices(doc, objIdx, false, false, false);
        if (tmpInfo != null) {
            int groupId = tmpInfo[0];
            int tmpTypeInt = ChartUtil.getEffectiveType(doc, objIdx, groupId);
            int tmpType = tmpTypeInt >> 16;
            // If the value is 1, checkType stays false and the type test is not consulted.
            checkType = CommonKit.read(doc, objIdx, 655360, groupId, -180) != 1;
            boolean checkType2_tmp = checkType == true;
            if (checkType2_tmp) {
                checkType = tmpType == 3 || tmpType == 6;
            }
        }

        checkType2 = checkType == false;
        result = checkType2 ? checkType2 : checkType;
        return result;
    }

    /**
     * Mirrors isNotGrouped, but calls selectIndices with true as its second argument and requires
     * the value under key -180 to equal 1 before testing for main type 3 or 6.
     */
    public static boolean isGrouped(DoorData doc, int objIdx) {
        boolean result;
        boolean checkType;
        boolean checkType2;

        checkType = false;

        int[] tmpInfo = ChartUtil.selectIndices(doc, objIdx, true, false, false);
        if (tmpInfo != null) {
            int groupId = tmpInfo[0];
            int tmpTypeInt = ChartUtil.getEffectiveType(doc, objIdx, groupId);
            int tmpType = tmpTypeInt >> 16;
            checkType = CommonKit.read(doc, objIdx, 655360, groupId, -180) == 1;
            boolean checkType2_tmp = checkType == true;
            if (checkType2_tmp) {
                checkType = tmpType == 3 || tmpType == 6;
            }
        }

        checkType2 = checkType == false;
        result = checkType2 ? checkType2 : checkType;
        return result;
    }

    /**
     * Returns true for these origin pairs: originY 6 with originX 0, 2, 10, 11 or 12; originX 5
     * with originY 3; and originX 13 with any originY. A pair such as (2, 3) returns false.
     */
    public static boolean isSpecialChartType(ChartControl control) {
        int originX = control.getOriginX();
        int originY = control.getOriginY();

        if (originX == 0 || originX == 10
                || originX == 11 || originX == 12) {
            if (originY == 6) {
                return true;
            }
        }

        if (originX == 2 && originY == 6) {
            return true;
        }

        if (originX == 5 && originY == 3) {
            return true;
        }

        if (originX == 13) {
            return true;
        }

        return false;
    }


    /**
     * For visual charts, the answer depends only on origin X and the task's row count. Otherwise,
     * the cell kind from ChartHelper.getCellKind for the task's row and column counts must be
     * nonzero and not hidden.
     */
    public static boolean isCellVisible(ChartControl control, ChartEditTask task) {
        boolean visualType = ChartUtil.isVisualChart(control.document, control.chartIndex);

        if (visualType) {
            int originX = control.getOriginX();

            return originX != 3 && task.countRows() != 6;
        } else {
            int cellAttr = ChartHelper.getCellKind(control.document, control.chartIndex, true, task.countRows(), task.countColumns());

            return cellAttr != 0 && !ChartUtil.isHiddenCell(cellAttr);
        }
    }

    /**
     * Same as isCellVisible, except that the non-visual branch also rejects blank cells; the
     * visual branch is identical.
     */
    public static boolean isCellVisibleStrict(ChartControl control, ChartEditTask task) {
        boolean visualType = ChartUtil.isVisualChart(control.document, control.chartIndex);

        if (visualType) {
            int originX = control.getOriginX();

            return originX != 3 && task.countRows() != 6;
        } else {
            int cellAttr = ChartHelper.getCellKind(control.document, control.chartIndex, true, task.countRows(), task.countColumns());

            return cellAttr != 0 && !ChartUtil.isHiddenCell(cellAttr) && !ChartUtil.isBlankCell(cellAttr);
        }
    }

    /**
     * The cell kind is read from the task's document and object index, with false as the third
     * argument.
     */
    public static boolean isCellAggregated(ChartControl control, ChartEditTask task) {
        int cellAttr = ChartHelper.getCellKind(task.chartDocument, task.objectIndex, false, task.countRows(), task.countColumns());

        // Each later test runs only if the earlier one passed. A kind of 0 yields false without
        // the hidden or blank checks, and a hidden kind skips the blank check.
        boolean notHidden = cellAttr != 0;
        if (cellAttr != 0) {
            notHidden = !ChartUtil.isHiddenCell(cellAttr);
        }
        if (cellAttr != 0 && notHidden) {
            notHidden = !ChartUtil.isBlankCell(cellAttr);
        }

        // isAggregatedCell is called even for a kind of 0, but the final AND with notHidden keeps
        // that case false.
        boolean isAggregated = ChartUtil.isAggregatedCell(cellAttr);

        return notHidden && isAggregated;
    }

    /**
     * Same not-hidden, not-blank chain as isCellAggregated, but the cell must not be aggregated.
     */
    public static boolean isCellNotAggregated(ChartControl control, ChartEditTask task) {
        int cellAttr = ChartHelper.getCellKind(task.chartDocument, task.objectIndex, false, task.countRows(), task.countColumns());

        boolean notHidden = cellAttr != 0;
        if (cellAttr != 0) {
            notHidden = !ChartUtil.isHiddenCell(cellAttr);
        }
        if (cellAttr != 0 && notHidden) {
            notHidden = !ChartUtil.isBlankCell(cellAttr);
        }

        boolean isAggregated = ChartUtil.isAggregatedCell(cellAttr);

        return notHidden && !isAggregated;
    }

    public static boolean isCellFormatted(ChartControl control) {
        boolean hasFormat = false;

        // The handle value packs a row in the high half and a column in the low half. For
        // 0x00030005, seriesRow is 2 and dataCell becomes 0x00020000 + 5 - 1 = 0x00020004.
        int seriesRow = (control.getHandleSize() >> 16) - 1;
        int dataCell = seriesRow << 16;
        dataCell += control.getHandleSize() & 0xFFFF;
        dataCell -= 1;

        int attrValue = CommonKit.read(control.document, control.chartIndex,
                327680, dataCell, 31, -134);

        // Series values are merged only when bit 6 of the cell value is clear. Integer.MAX_VALUE
        // has bit 6 set, so an unset cell value is kept as is and counts as unformatted.
        boolean hiddenByDefault = (attrValue >> 6 & 1) == 0;
        if (hiddenByDefault) {
            int seriesCol = (control.getHandleSize() >> 16) - 1;
            int seriesAttr = CommonKit.read(control.document, control.chartIndex,
                    655360, seriesCol, 31, -134);
            // The series value is first merged with the chart-wide value when its own bit 6 is
            // also clear.
            boolean seriesHidden = (seriesAttr >> 6 & 1) == 0;

            if (seriesHidden) {
                int defaultAttr = CommonKit.read(control.document, control.chartIndex,
                        196608, 31, -134);
                seriesAttr |= defaultAttr;
            }

            attrValue |= seriesAttr;
        }

        // A value counts as formatted unless it is unset, zero, or exactly 64 (bit 6 alone); 65,
        // for example, counts as formatted.
        hasFormat = attrValue != Integer.MAX_VALUE;
        hasFormat = hasFormat && attrValue != 0;
        hasFormat = hasFormat && attrValue != 64;

        return hasFormat;
    }

    /**
     * The series-level value, merged as needed with the chart-wide value, decides first. If it
     * shows no format, each child item of the series is checked, and any child with a set nonzero
     * value returns true.
     */
    public static boolean isSeriesFormatted(ChartControl control) {
        boolean hasFormat = false;

        int seriesCol = (control.getHandleSize() >> 16) - 1;
        int seriesAttr = CommonKit.findStyleValue(control.document, control.chartIndex,
                655360, seriesCol, 31, -134,
                false);
        int dataAttr = CommonKit.read(control.document, control.chartIndex,
                196608, 31, -134);

        // An unset series value falls back to the chart-wide value
        if (seriesAttr != Integer.MAX_VALUE) {
            boolean seriesHidden = (seriesAttr >> 6 & 1) == 0;

            if (seriesHidden) {
                // The chart-wide value is merged only when bit 6 of the series value is clear;
                // with bit 6 set, the series value is used alone.
                seriesAttr |= dataAttr;
            }
        } else {
            seriesAttr = dataAttr;
        }
        hasFormat = seriesAttr != Integer.MAX_VALUE;
        hasFormat = hasFormat && seriesAttr != 0;
        hasFormat = hasFormat && seriesAttr != 64;

        // An empty child list returns false after the loop; a null child list falls through and
        // returns hasFormat, which is false.
        if (!hasFormat) {
            int[] elementDom = ChartUtil.getIdsByLevel(control.document, control.chartIndex, seriesCol);
            if (elementDom != null) {
                for (int i = 0, len = elementDom.length; i < len; i++) {
                    int intValue2 = CommonKit.findStyleValue(control.document, control.chartIndex,
                            327680, elementDom[i], 31, -134,
                            false);
                    if (intValue2 != Integer.MAX_VALUE && intValue2 != 0) {
                        return true;
                    }
                }
                return false;
            }
        }
        return hasFormat;
    }

    /**
     * Works like isSeriesFormatted, but the item index comes from the first entry of
     * task.getCurrentValues(). A first entry that is not an AdjustAttr throws ClassCastException.
     */
    public static boolean isSelectionFormatted(ChartControl control, ChartEditTask task) {
        boolean hasFormat = false;

        int dataCell = ((AdjustAttr) task.getCurrentValues()[0]).getValue();

        int dataAttr = CommonKit.findStyleValue(control.document, control.chartIndex,
                655360, dataCell, 31, -134,
                false);
        int defaultAttr = CommonKit.read(control.document, control.chartIndex,
                196608, 31, -134);

        // An unset series value falls back to the chart-wide value
        if (dataAttr != Integer.MAX_VALUE) {
            // A clear bit 6 merges in the chart-wide value; with bit 6 set, the item's own value
            // is judged alone by the 0/64/unset rule below.
            boolean dataVisible = (dataAttr >> 6 & 1) == 0;

            if (dataVisible) {
                dataAttr |= defaultAttr;
            }
        } else {
            dataAttr = defaultAttr;
        }

        hasFormat = dataAttr != Integer.MAX_VALUE;
        hasFormat = hasFormat && dataAttr != 0;
        hasFormat = hasFormat && dataAttr != 64;

        if (!hasFormat) {
            // As in isSeriesFormatted, child items under the selected index are checked only when
            // the merged value shows no format.
            int[] elementDom = ChartUtil.getIdsByLevel(control.document, control.chartIndex, dataCell);
            if (elementDom != null) {
                for (int i = 0, len = elementDom.length; i < len; i++) {
                    int intValue2 = CommonKit.findStyleValue(control.document, control.chartIndex,
                            327680, elementDom[i], 31, -134,
                            false);
                    if (intValue2 != Integer.MAX_VALUE && intValue2 != 0) {
                        return true;
                    }
                }
                return false;
            }
        }
        return hasFormat;
    }

    /**
     * Applies mode 1 to the chart view found through ChartAccess; nothing happens when no view is
     * found.
     */
    public static void applyFirstChartStyle(AppContext2 appContext) {
        ChartControl control = ChartAccess.getChartView(appContext);
        if (control != null) {
            control.applyMode(1, false, -1);
        }
    }

    /**
     * Same as applyFirstChartStyle, but applies mode 4.
     */
    public static void applySecondChartStyle(AppContext2 appContext) {
        ChartControl control = ChartAccess.getChartView(appContext);
        if (control != null) {
            control.applyMode(4, false, -1);
        }
    }
}
