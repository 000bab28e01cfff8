package ooxml.chart;

import game.commonkit.CommonKit;
import app.office.ooxml.ColorNames;
import app.chart.data.ChartUtil;
import app.attr.AdjustAttr;
import app.attr.SeriesRefAttr;
import chart.render.BitFields;
import chart.render.ChartColors;
import app.sheet.filter3.ExportContext;
import app.office.util.ExceptionLogger;
import emo.chart.dialog.wizard.ChartHelper;
import emo.doors.DoorData;
import emo.uof.handlers.NameUtils;

import java.awt.Color;
import java.util.HashMap;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

public class ChartContext {
    private ExportContext chartContext;
    private Namespace chartNamespace;
    private DoorData chartModel;
    private int chartId;
    private int chartType;
    private int chartSubType;
    private int state;
    private int colorScheme2;

    private int[] pointIndexes;
    private boolean[] flags;
    private int[] offsets;
    private HashMap valueMap;
    private boolean dirty;
    private int fillType;
    private boolean autoColor;
    private int fillMode;
    private int borderMode;
    private int alphaBase;
    private boolean is3D;
    private double scale;

    private void writeFirstSliceAngle(Element element, int seriesIndex) {
        if ((this.chartType == 3) && (this.chartSubType != 2) && (this.chartSubType != 5)) {
            int value = CommonKit.getAttribute(this.chartModel, this.chartId, 196608, seriesIndex, -126);

            // Angles outside 0..360 are written as 0. Type 3 subtypes 2 and 5 write no
            // firstSliceAng element.
            if ((value < 0) || (value > 360)) {
                value = 0;
            }
            setElementValue(addChildElement(element, "firstSliceAng"),
                    Integer.toString(value));
        } else if (this.chartType == 6) {
            int value = CommonKit.getAttribute(this.chartModel, this.chartId, 196608, seriesIndex, -129);

            if ((value < 0) || (value > 360)) {
                value = 0;
            }
            setElementValue(addChildElement(element, "firstSliceAng"),
                    Integer.toString(value));
        }
    }

    private void writeSplit(Element element, int seriesIndex) {
        int type = CommonKit.getAttribute(this.chartModel, this.chartId, 196608, seriesIndex, -114);
        int splposIndex;
        int splvalIndex;
        int splpercIndex;

        // Each of the two seriesIndex cases reads its own set of split attribute ids.
        if (seriesIndex == 58) {
            splposIndex = 16418;
            splvalIndex = 32683;
            splpercIndex = 16420;
        } else {
            splposIndex = 16419;
            splvalIndex = 32682;
            splpercIndex = 16421;
        }
        if (type == 0) {
            int pos = CommonKit.getChartAttribute(this.chartModel, this.chartId, 196608,
                    splposIndex);
            // A stored position of -1 means no split, so neither splitType nor splitPos is
            // written.
            if (pos == -1) {
                return;
            }
            Element e = addChildElement(element, "splitType");
            setElementValue(e, "pos");
            e = addChildElement(element, "splitPos");
            setElementValue(e, Integer.toString(pos));
        } else if (type == 1) {
            Element e = addChildElement(element, "splitType");
            setElementValue(e, "val");
            Double doubleVal = ChartUtil.getDoubleAttribute(this.chartModel, this.chartId, 196608,
                    splvalIndex);
            if (doubleVal != null) {
                e = addChildElement(element, "splitPos");
                setElementValue(e, Double.toString(doubleVal));
            } else if ((this.scale > 0.0D) && (this.scale != 2147483647.0D)) {
                e = addChildElement(element, "splitPos");
                setElementValue(e, Double.toString(this.scale / 10.0D));
            }
        } else if (type == 2) {
            Element e = addChildElement(element, "splitType");
            setElementValue(e, "percent");
            int pos = CommonKit.getChartAttribute(this.chartModel, this.chartId, 196608,
                    splpercIndex);
            // A stored percent of -1 defaults to 10.
            if ((pos == 10) || (pos == -1)) {
                pos = 10;
            }
            e = addChildElement(element, "splitPos");
            setElementValue(e, Integer.toString(pos));
        }
    }

    /**
     * Children are appended in a fixed order (idx, order, name, style, points, labels, trendlines,
     * categories, values, then bubble and smooth elements). Reordering these calls changes the
     * order of the elements in the output. Any exception is logged, and the ser element stays in
     * the tree with whatever children were already added.
     */
    private void writeSeries(Element ele, int seriesIndex, int order, int type, boolean ring) {
        try {
            Element element = addChildElement(ele, "ser");
            setElementValue(addChildElement(element, "idx"), String.valueOf(seriesIndex));
            setElementValue(addChildElement(element, "order"), String.valueOf(order));
            writeSeriesName(element, seriesIndex);
            if (this.chartType != 13) {
                writeSeriesStyle(element, seriesIndex);
            }
            if ((this.chartType == 0) || (this.chartType == 1) ||
                    (this.chartType == 8) || (this.chartType == 10) ||
                    (this.chartType == 11) || (this.chartType == 12)) {
                setElementValue(addChildElement(element, "invertIfNegative"), ColorNames.BOOLEAN_VALUES[0]);
            }

            if (chartType == 0 || chartType == 1 || chartType == 5) {
                int index = CommonKit.getPropertyIndex(chartModel, chartId, 655360, seriesIndex, 66);
                writePictureOptions(element, index);
            }
            if ((this.chartType == 2) || (this.chartType == 4) ||
                    ((this.chartType == 7) && (this.chartSubType != 2)) ||
                    (this.chartType == 9))
                writeMarker(element, seriesIndex, seriesIndex, true);
            if ((this.chartType == 3) || (this.chartType == 6)) {
                int explosion;
                if (type == 58) {
                    explosion = CommonKit.getChartAttribute(this.chartModel, this.chartId, 196608, 16424);
                } else {
                    explosion = CommonKit.getChartAttribute(this.chartModel, this.chartId, 196608, 16425);
                }
                // An explosion of -1 means unset. It defaults to 25 for type 3 subtypes 3 and 4,
                // and for type 6 subtype 1 it is 10 when alphaBase >= 0, otherwise 25. Only
                // positive values produce an explosion element.
                if (explosion == -1) {
                    if ((this.chartType == 3) && ((this.chartSubType == 3) || (this.chartSubType == 4))) {
                        explosion = 25;
                    } else if ((this.chartType == 6) && (this.chartSubType == 1)) {
                        explosion = this.alphaBase >= 0 ? 10 : 25;
                    }
                }

                if (explosion > 0) {
                    Element e = addChildElement(element, "explosion");
                    e.addAttribute("val", Integer.toString(explosion));
                }
            }
            // Type 6 series, and type 3 series when ring is set, write a dPt for every counted
            // point. The labels get the same count.
            if (((this.chartType == 3) && (ring)) || (this.chartType == 6)) {
                int count = countPoints(seriesIndex);
                writeDataPointRange(element, seriesIndex, this.fillMode, this.borderMode, count);
                writeDataLabels(element, seriesIndex, count);
            } else if (this.chartType != 13) {
                if ((this.dirty) && (this.chartType != 5) &&
                        (this.chartType != 7) && (this.chartType != 9))
                    writeDataPoints2(element, seriesIndex);
                else {
                    writeDataPoints(element, seriesIndex);
                }
                writeDataLabels(element, seriesIndex, -1);
            }
            writeTrendlines(element, seriesIndex);

            writeCategoryData(element, seriesIndex);
            writeValues(element, seriesIndex);

            if (this.chartType == 8) {
                writeBubbleSizes(element, seriesIndex);
                if (this.chartSubType == 1) {
                    Element e = addChildElement(element, "bubble3D");
                    e.addAttribute("val", "1");
                }
            }
            int smooth = CommonKit.getSeriesFlag(this.chartModel, this.chartId, 655360, seriesIndex, 16397,
                    false);
            // Only types 2 and 9 and type 4 subtypes 0..2 reach the first branch; the rest of type
            // 4 reaches the second.
            if ((this.chartType == 2) ||
                    ((this.chartType == 4) && (this.chartSubType >= 0) && (this.chartSubType <= 2))
                    || (this.chartType == 9)) {
                setElementValue(addChildElement(element, "smooth"), smooth == 1 ?
                        ColorNames.BOOLEAN_VALUES[1] : ColorNames.BOOLEAN_VALUES[0]);
            } else if ((this.chartType == 2) || ((this.chartType == 4) &&
                    ((this.chartSubType == 3) || (this.chartSubType == 4)))) {
                setElementValue(addChildElement(element, "smooth"), smooth == 0 ? "0" : ColorNames.BOOLEAN_VALUES[1]);
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
    }

    private void initSeries(Element element) {
    }

    private void writeMarker(Element element, int index, int seriesNumber, boolean isDataSeries) throws Exception {
        Element marker = element.addElement(new QName("marker", this.chartNamespace));
        Element symbol = marker.addElement(new QName("symbol", this.chartNamespace));

        int marksId;
        if (isDataSeries) {
            marksId = CommonKit.getPropertyIndex(this.chartModel, this.chartId, 655360, index, 30);
        } else {
            marksId = CommonKit.getPropertyIndex(this.chartModel, this.chartId, 327680, index, 30);
            if (marksId == -1) {
                marksId = CommonKit.getPropertyIndex(this.chartModel, this.chartId, 655360, seriesNumber, 30);
            }
        }

        // When no marker property is stored for these line-like types, only the first symbol name
        // is written, and the method returns without size, fill or line.
        if ((marksId == -1) && (((this.chartType == 2) && (this.chartSubType < 3)) ||
                ((this.chartType == 4) && ((this.chartSubType == 2) || (this.chartSubType == 4))) ||
                ((this.chartType == 7) && (this.chartSubType != 1)) || (this.chartType == 9))) {

            symbol.addAttribute("val", ColorNames.MARKER_SYMBOLS[0]);
            return;
        }
        int marksExist = CommonKit.getPropertyValue(this.chartModel, 268435490, marksId, -163);

        if (marksExist == 1) {
            symbol.addAttribute("val", ColorNames.MARKER_SYMBOLS[0]);
            return;
        }

        if ((marksExist == 0) && (((this.chartType == 2) && (this.chartSubType < 3)) ||
                ((this.chartType == 4) && ((this.chartSubType == 2) || (this.chartSubType == 4))) ||
                ((this.chartType == 7) && (this.chartSubType != 1)) || (this.chartType == 9))) {

            symbol.addAttribute("val", ColorNames.MARKER_SYMBOLS[0]);
            return;
        }

        int symbolType = CommonKit.getPropertyValue(this.chartModel, 268435490, marksId, -162);

        if (symbolType == -1) {
            symbolType = ChartColors.getDefaultSymbol(index, this.fillType);
        }

        // A symbol type outside 1..10 leaves the symbol element without a val attribute, but size,
        // fill and line are still written.
        if ((symbolType >= 1)
                && (symbolType <= 10)) {
            symbol.addAttribute("val", ColorNames.MARKER_SYMBOLS[symbolType]);
        }

        Element size = marker.addElement(new QName("size", this.chartNamespace));
        int marksSize = CommonKit.getPropertyValue(this.chartModel, 268435490, marksId, -161);
        // Under automatic coloring, a marker that is not switched on (marksExist < 1) takes its
        // size from fillType instead of the stored value.
        if ((this.autoColor) && ((marksExist < 1))) {
            marksSize = BitFields.getMarkerSize(this.fillType);
        }
        size.addAttribute("val", Integer.toString(marksSize));

        if ((this.fillMode == 1) && (this.borderMode >= 0)
                && (this.borderMode <= 15)) {
            Color c = ChartColors.getVaryColor(index, this.colorScheme2, this.borderMode,
                    this.fillMode);

            int pointColor = CommonKit.getPropertyInt(this.chartModel, 268435490, marksId,
                    -156, false);
            int seriesColor = CommonKit.getPropertyInt(this.chartModel, 268435490, marksId,
                    -158, false);

            // A stored series fill of -2 is written as an explicit empty fill. Integer.MAX_VALUE
            // on a color property means unset.
            if (seriesColor == -2) {
                writeFillProperties(marker, null);
            } else if (pointColor != 2147483647) {
                writeFillProperties(marker, NameUtils.fromColorValue(pointColor));
            } else if ((symbolType < 4) || (symbolType == 8)) {
                writeFillProperties(marker, NameUtils.fromColor(c));
            }

            int lineColor = CommonKit.getPropertyInt(this.chartModel, 268435490, marksId, -157, false);
            if (lineColor != 2147483647) {
                writeLineProperties(marker, NameUtils.fromColorValue(lineColor));
            } else {
                writeLineProperties(marker, NameUtils.fromColor(c));
            }
        } else {
            int pointColor = CommonKit.getPropertyInt(this.chartModel, 268435490, marksId, -156, false);
            int backColor = CommonKit.getPropertyInt(this.chartModel, 268435490, marksId, -158, false);

            if (backColor == -2) {
                writeFillProperties(marker, null);
            } else if (pointColor != 2147483647) {
                writeFillProperties(marker, NameUtils.fromColorValue(pointColor));
            } else if ((backColor == -1) || (backColor == 2147483647)) {
                // While dirty, and for symbol types 4, 5 and 9, no fill is written at all when the
                // back color is unset.
                if ((this.dirty) || ((symbolType == 4) || (symbolType == 5) || (symbolType == 9))) {
                } else if (this.autoColor) {
                    Color c = ChartColors.getSeriesColor(seriesNumber, this.colorScheme2,
                            this.borderMode, this.fillMode, this.alphaBase);
                    writeFillProperties(marker, BitFields.getMarkerFill(this.fillType, c));
                } else {
                    // When borderMode and alphaBase are both negative, the palette index is
                    // shifted by 8; for example, series 1 uses color index 9.
                    int index2 = ((this.borderMode < 0) && (this.alphaBase < 0)) ? seriesNumber + 8 : seriesNumber;

                    writeFillProperties(marker,
                            ChartColors.getSeriesColor(index2, this.colorScheme2, this.borderMode, this.fillMode, this.alphaBase));
                }
            } else {
                writeFillProperties(marker, NameUtils.fromColorValue(backColor));
            }

            // marksSize is reused here to hold the value stored under -159, which is then written
            // as a line color.
            marksSize = CommonKit.getPropertyInt(this.chartModel, 268435490, marksId, -159, false);
            int pointLineColor = CommonKit.getPropertyInt(this.chartModel, 268435490, marksId, -157, false);

            if (pointLineColor != 2147483647) {
                writeLineProperties(marker, NameUtils.fromColorValue(pointLineColor));
            } else if ((marksSize == -1) || (marksSize == 2147483647)) {
                // While dirty, an unset marker line is left out, and nothing after it is written
                // for this marker.
                if (this.dirty) {
                    return;
                }
                if ((!this.autoColor) || ((marksExist != -1) && (marksExist != 0))) {
                    marksSize = ((this.borderMode < 0) && (this.alphaBase < 0)) ? seriesNumber + 8 : seriesNumber;

                    Color c = ChartColors.getSeriesColor(marksSize, this.colorScheme2, this.borderMode, this.fillMode,
                            this.alphaBase);

                    writeLineProperties(marker, c);
                } else {
                    Color c = ChartColors.getSeriesColor(seriesNumber, this.colorScheme2,
                            this.borderMode, this.fillMode, this.alphaBase);

                    c = BitFields.getMarkerLineColor(this.fillType, c);

                    pointLineColor = BitFields.getMarkerLineDash(this.fillType);
                    writeBorder(marker, BitFields.getLineWidth(this.fillType), c, pointLineColor);
                }
            } else {
                writeLineProperties(marker, NameUtils.fromColorValue(marksSize));
            }
        }
    }

    private void writeDataPoints(Element ele, int seriesIndex) {
        try {
            int[] pointIndexes = ChartUtil.getDataPointKeys(this.chartModel, this.chartId, seriesIndex);

            int pointIndexCount = pointIndexes == null ? 0 : pointIndexes.length;

            if (pointIndexCount == 0) {
                return;
            }
            for (int i = 0; i < pointIndexCount; i++) {
                // Stored point keys carry the series in the high 16 bits, so keys belonging to
                // other series are skipped here.
                if (pointIndexes[i] >> 16 != seriesIndex) {
                    continue;
                }
                writeDataPoint(ele, seriesIndex, pointIndexes[i], this.fillMode, this.borderMode);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Counts data points either from the reference ranges, when data-kind bit 4 is set, or from
     * the cached values. Missing values give 0.
     */
    private int countPoints(int seriesIndex) {
        int count = 0;
        AdjustAttr att = ChartUtil.getSeriesAttr(this.chartModel,
                this.chartId, seriesIndex);

        if ((ChartHelper.getDataKind(att) & 4) == 4) {
            SeriesRefAttr ref = ChartHelper.getReference(att, 16238,
                    this.chartModel, this.chartId);

            int refCount = ref.getStartRows().length;

            int[] ids1 = ref.getStartRows();
            int[] ids2 = ref.getStartColumns();
            int[] ids3 = ref.getEndRows();
            int[] ids4 = ref.getEndColumns();

            for (int i = 0; i < refCount; i++) {
                // For each reference range this adds (endRow - startRow) + (endCol - startCol) +
                // 1. For a single row or column that is the cell count; for example, rows 2..6 of
                // one column give 4 + 0 + 1 = 5. refCount comes from the start-row array, so the
                // other three arrays must be at least as long.
                count += ids3[i] + ids4[i] - ids1[i] - ids2[i] + 1;
            }
        } else {
            double[] nums = ChartHelper.getValues(this.chartModel, att, 32760);

            if (nums != null) {
                count = nums.length;
            }
        }
        // Pie subtypes 2 and 5 count one point more than the data holds.
        if ((this.chartType == 3) && ((this.chartSubType == 2) || (this.chartSubType == 5))) {
            count++;
        }
        return count;
    }

    /**
     * Writes one dPt for every point position 0..count-1, not only for points with stored
     * overrides. A count of 0 writes nothing.
     */
    private void writeDataPointRange(Element element, int seriesId, int fillMode, int borderMode, int count)
            throws Exception {
        if (count == 0) {
            return;
        }
        // With automatic coloring or the dirty flag, keys are built for every point so that each
        // slice gets its own varied color. Otherwise only stored keys are used, and a series with
        // none gets no dPt elements at all.
        if ((this.autoColor) || (this.dirty)) {

            int[] ids = new int[count];

            // series index in the high 16 bits, point index in the low 16 bits
            for (int i = 0; i < count; i++) {
                // Example: series 2, point 5 gives (2 << 16) + 5 = 131077; key >> 16 recovers 2
                // and key & 0xFFFF recovers 5.
                ids[i] = (seriesId << 16) + i;
            }
            writeDataPointList(element, seriesId, fillMode, borderMode, count, count, ids);
            return;
        }

        int[] ids = ChartUtil.getDataPointKeys(this.chartModel, this.chartId, seriesId);
        int pointCount = ids == null ? 0 : ids.length;
        if (pointCount == 0) {
            return;
        }
        writeDataPointList(element, seriesId, fillMode, borderMode, count, pointCount, ids);
    }

    private void writeDataPointList(Element element, int seriesId, int fillMode, int borderMode, int count,
                                    int pointCount, int[] ids) throws Exception {
        for (int i = 0; i < count; i++) {
            // If no stored key matches this series and point, key stays the bare point index i.
            // Its low 16 bits still give the right idx value.
            int key = i;

            for (int j = 0; j < pointCount; j++) {
                if (ids == null) {
                    return;
                }
                // A key matches only when both halves agree: the high half equals seriesId and the
                // low half equals the point position i.
                if ((ids[j] >> 16 == seriesId) && (i == (ids[j] & 0xFFFF))) {
                    key = ids[j];
                    break;
                }
            }

            Element dpt = addChildElement(element, "dPt");
            Element idx = addChildElement(dpt, "idx");
            idx.addAttribute("val", Integer.toString(key & 0xFFFF));
            Element bubble3D = addChildElement(dpt, "bubble3D");
            bubble3D.addAttribute("val", Integer.toString(0));

            int explosion = CommonKit.getPointAttribute(this.chartModel, this.chartId, 327680, key, 16426);

            if (explosion >= 0) {
                Element expl = addChildElement(dpt, "explosion");
                expl.addAttribute("val", Integer.toString(explosion));
            }

            // A point without its own fill property falls back to the series fill index.
            int prop = CommonKit.getPropertyIndex(this.chartModel, this.chartId, 327680, key, 68);
            if (prop == -1) {
                prop = CommonKit.getPropertyIndex(this.chartModel, this.chartId, 655360, seriesId, 66);
            }

            int fillStyle = CommonKit.getPropertyValue(this.chartModel, 268435479, prop, -210);

            // Varied colors apply when fillMode is 1, borderMode is in 0..15 and the point has no
            // usable fill of its own. An index of -1 or Integer.MAX_VALUE, or a fill style of 0,
            // counts as no fill.
            if ((fillMode == 1) && (borderMode >= 0) && (borderMode <= 15) && ((prop == -1) || (prop == 2147483647) || (fillStyle == 0))) {

                if (this.dirty) {
                    writeFillProperties(dpt, ChartColors.getVaryColor(key & 0xFFFF, count - 1, borderMode, fillMode));
                } else {
                    writeFillProperties(dpt, ChartColors.getVaryColor(seriesId, count - 1, borderMode, fillMode));
                }
            } else if ((this.autoColor) && ((fillStyle == -1) || (fillStyle == 0))) {
                Color c;
                Object[] pattern;
                if (this.dirty) {
                    c = ChartColors.getSeriesColor(key & 0xFFFF, count - 1, borderMode, fillMode, this.alphaBase);
                    pattern = new Object[3];
                    writeFill(dpt, BitFields.createFill(this.fillType, c, null, this.is3D,
                            this.chartType == 1, pattern), pattern);
                } else {
                    c = ChartColors.getSeriesColor(seriesId, this.colorScheme2, borderMode, fillMode, this.alphaBase);
                    pattern = new Object[3];
                    writeFill(dpt, BitFields.createFill(this.fillType, c, null, this.is3D,
                            this.chartType == 1, pattern), pattern);
                }
            } else if (prop == -1) {
                if (this.dirty) {
                    writeFillProperties(dpt, ChartColors.getVaryColor(key & 0xFFFF, count - 1, borderMode, fillMode));
                } else {
                    writeFillProperties(dpt, ChartColors.getVaryColor(seriesId, this.colorScheme2, borderMode, fillMode));
                }
            } else {
                if ((prop != -1) && (prop != 2147483647)) {
                    fillStyle = CommonKit.getPropertyValue(this.chartModel, 268435479, prop, -210);
                }

                if (fillStyle == 0) {
                    writeFillProperties(dpt, ChartColors.getVaryColor(key & 0xFFFF, count - 1, borderMode, fillMode));
                } else {
                    writeFillIndex(dpt, prop);
                }
            }

            int lineProperty = CommonKit.getPropertyIndex(this.chartModel, this.chartId, 327680, key, 74);

            // The line property falls back to the series line when the point value is -1 or
            // Integer.MAX_VALUE.
            if ((lineProperty == -1) || (lineProperty == 2147483647)) {
                lineProperty = CommonKit.getPropertyIndex(this.chartModel, this.chartId, 655360, seriesId, 72);
            }

            int linStyle = CommonKit.getPropertyValue(this.chartModel, 268435487, lineProperty, -155);
            if ((this.autoColor) && ((linStyle == -1) || (linStyle == 0))) {
                Color c = ChartColors.getSeriesColor(key & 0xFFFF, this.colorScheme2,
                        borderMode, fillMode, this.alphaBase);

                writeBorder(dpt, BitFields.getLineWidth(this.fillType),
                        BitFields.getLineColor(this.fillType, c, this.is3D),
                        BitFields.getLineDash(this.fillType));
            } else if (lineProperty != -1) {
                writeDefaultLine(dpt, lineProperty);
            }

            int shadow = CommonKit.getPropertyIndex(this.chartModel, this.chartId, 327680, key, -178);

            if (shadow == -1) {
                shadow = CommonKit.getPropertyIndex(this.chartModel, this.chartId, 655360, seriesId, -182);
            }

            if (shadow == 1) {
                writeShadow(dpt, true);
            }
        }
    }

    private void writeDataPoint(Element element, int seriesId, int key, int fillMode, int borderMode) throws Exception {
        int markProp = CommonKit.getPropertyIndex(this.chartModel, this.chartId, 327680, key, 30);
        int fillProp = CommonKit.getPropertyIndex(this.chartModel, this.chartId, 327680, key, 68);
        int linProp = CommonKit.getPropertyIndex(this.chartModel, this.chartId, 327680, key, 74);
        int LineProperty_Ser_line = CommonKit.getPropertyIndex(this.chartModel, this.chartId, 655360, seriesId, 72);

        int explosion = CommonKit.getPointAttribute(this.chartModel, this.chartId, 327680, key, 16426);

        // No dPt is written for a point without its own fill, marker or explosion. A line index
        // equal to the series line counts as no override.
        if ((fillProp == -1) && ((linProp == -1) || (linProp == LineProperty_Ser_line)) && (markProp == -1) && (explosion == -1)) {
            return;
        }
        Element dpt = addChildElement(element, "dPt");
        Element idx = addChildElement(dpt, "idx");
        idx.addAttribute("val", Integer.toString(key & 0xFFFF));

        if (((this.chartType == 2) && (this.chartSubType != 6)) ||
                (this.chartType == 4) ||
                ((this.chartType == 7) && (this.chartSubType != 2)) ||
                (this.chartType == 9)) {
            writeMarker(dpt, key, seriesId, false);
        }
        Element e = addChildElement(dpt, "invertIfNegative");
        e.addAttribute("val", ColorNames.BOOLEAN_VALUES[0]);
        e = addChildElement(dpt, "bubble3D");
        e.addAttribute("val", ColorNames.BOOLEAN_VALUES[0]);
        if (explosion > 0) {
            e = addChildElement(dpt, "explosion");
            e.addAttribute("val", Integer.toString(explosion));
        }

        int fillStyle = CommonKit.getPropertyValue(this.chartModel, 268435479, fillProp, -210);
        // A point fill style of 0 or -1 falls back to the series fill index. The style is then
        // read again from that index.
        if ((fillStyle == 0) || (fillStyle == -1)) {
            fillProp = CommonKit.getPropertyIndex(this.chartModel, this.chartId, 655360, seriesId, 66);
        }

        fillStyle = CommonKit.getPropertyValue(this.chartModel, 268435479, fillProp, -210);
        if ((fillMode != 0) && ((fillProp == -1) || (fillProp == 2147483647) || (fillStyle == 0))) {
            writeFillProperties(dpt, ChartColors.getVaryColor(seriesId, this.colorScheme2, borderMode, fillMode));
        } else if ((this.autoColor) && ((fillStyle == 0) || (fillStyle == -1))) {
            if ((this.chartType != 4) && ((this.chartType != 2) ||
                    (this.chartSubType == 6))) {
                Color c = ChartColors.getSeriesColor(seriesId, this.colorScheme2, borderMode, fillMode, this.alphaBase);

                Object[] outputFill = new Object[3];
                writeFill(dpt, BitFields.createFill(this.fillType, c, null, this.is3D, this.chartType == 1, outputFill),
                        outputFill);
            }
        } else if (fillProp != -1) {
            writeFillIndex(dpt, fillProp);
            if (chartType == 0 || chartType == 1 || chartType == 5) {
                writePictureOptions(dpt, fillProp);
            }
        }

        if (linProp == -1) {
            linProp = LineProperty_Ser_line;
        }
        int lineStyle = CommonKit.getPropertyValue(this.chartModel, 268435487, linProp, -155);

        if ((this.autoColor) && ((lineStyle == -1) || (lineStyle == 0))) {
            Color c = ChartColors.getSeriesColor(seriesId, this.colorScheme2, borderMode, fillMode, this.alphaBase);

            int lineWidth = BitFields.getLineWidth(this.fillType);
            if (((this.chartType == 2) && (this.chartSubType != 6)) ||
                    (this.chartType == 4) ||
                    ((this.chartType == 7) && (this.chartSubType != 2))) {
                Color lineColor = BitFields.getBorderColor(
                        this.fillType, c);
                int dashStyle = BitFields.getBorderDash(this.fillType);
                // For type 4 subtype 0 the border color is cleared unless the series is smooth and
                // the line style is unset (-1).
                if ((this.chartType == 4) && (this.chartSubType == 0) &&
                        ((CommonKit.getSeriesFlag(this.chartModel, this.chartId, 655360, seriesId, 16397,
                                false) != 1) || (lineStyle != -1))) {
                    lineColor = null;
                }
                writeBorder(dpt, lineWidth, lineColor, dashStyle);
            } else if (this.chartType != 13) {
                writeBorder(dpt, lineWidth,
                        BitFields.getLineColor(this.fillType, c, this.is3D),
                        BitFields.getLineDash(this.fillType));
            }
        } else if ((linProp != -1) && (linProp != 2147483647)) {
            int clearLine = CommonKit.getPropertyInt(this.chartModel, 268435487, linProp, -151, false);

            // An unset clear-line value gives marker-style types a line colored from the series
            // border color. All other cases use the stored line as is.
            if (clearLine == 2147483647) {
                if (((this.chartType == 2) && (this.chartSubType != 6)) ||
                        (this.chartType == 4) ||
                        ((this.chartType == 7) && (this.chartSubType != 2)) ||
                        (this.chartType == 9)) {
                    Color c = ChartColors.getSeriesColor(seriesId, this.colorScheme2,
                            borderMode, fillMode, this.alphaBase);
                    writeLine(dpt, linProp, BitFields.getBorderColor(this.fillType, c));
                } else {
                    writeDefaultLine(dpt, linProp);
                }
            } else {
                writeDefaultLine(dpt, linProp);
            }
        }

        boolean vs = CommonKit.getPropertyIndex(this.chartModel, this.chartId, 327680, key, -178) == 1;

        if (vs) {
            writeShadow(dpt, true);
        }
    }
}
