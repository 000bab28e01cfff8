package chart.render;

import emo.chart.control.AuxHandleSet;
import emo.chart.control.AxisDescriptor;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.CommonKit;
import game.commonkit.DlgUtility;
import game.commonkit.PaintModes;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.dialog.texture.TextureGridPanel;
import emo.doors.AttrTable;
import emo.doors.DoorObject;
import office.chart.common.ChartProps;
import app.chart.data.ChartUtil;
import office.draw.text.box.SmartArtData;
import office.graphics.mono.palette.GrayLevels;
import app.format2.CellStyle2;
import app.chart.style2.CharacterStyle;
import app.text.run.FillStyle;
import app.attrs.StyleUtil;
import app.doc.util.ChartPartBase;
import app.doc.util.TextEditor;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.Arc2D;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base renderer that turns the computed label layout (labelBounds, labelOffsets, hiddenFlags,
 * clipped) into plain maps of areas, legend keys and texts for the chart's data labels.
 */
public abstract class AbstractCellRenderer extends ChartPartBase {
    // 系列ID
    protected int[] itemIds;
    // 图表控制器
    protected ChartControl chartControl;
    protected AxisDescriptor primaryAxis;
    protected AxisDescriptor secondaryAxis;
    protected boolean reversed;

    // 标签文本的排版信息
    protected float[][][] labelOffsets;

    // 标签区域
    protected Rectangle[][] labelBounds;
    // 为 true 时输出图例项（符号与样式）
    protected boolean[][] hiddenFlags;
    // 剪切标记（弧形裁剪）
    protected boolean[][] clipped;

    protected boolean pending;

    // 跳过的数据点：高16位为系列，低16位为点
    private int activeIndex = -1;
    private SmartArtData activeShape;
    protected int cellStyle;

    protected double offset;

    private int highlightState = 0;
    private int defaultStyle = 149;

    /**
     * 构建数据标签信息。
     * 按系列和数据点计算标签区域、图例项（符号、填充和线条样式）以及标签文本和字体，
     * 返回的映射包含 "dataLabelsArea"、"dataLabelItems"、"dataLabelsText" 和 "pointFlag"。
     *
     * @return 数据标签信息；没有系列或标签区域时返回 null
     */
    public HashMap buildDataLabels() {
        // Returns null when there are no series ids or no label bounds. itemIds must have at least
        // as many entries as labelBounds has rows.
        if (itemIds != null && labelBounds != null) {
            HashMap map = new HashMap<>();
            ArrayList areaList = new ArrayList<>();
            ArrayList textList = new ArrayList<>();
            ArrayList symbolList = new ArrayList<>();
            int markerType = -1;
            int markerSize = -1;
            int markerLineWidth = 0;
            Color markerLineColor = null;
            Color markerFillColor = null;
            int chartType = this.chartControl.getChartType();
            int chartSubType = this.chartControl.getChartSubType();
            // Both scales stay at 1.0, so the scaled and unscaled clamps below see the same base
            // values and min(scaleX, scaleY) is 1.0.
            float scaleX = 1.0F;
            float scaleY = 1.0F;
            int paintMode = 0;
            int seriesCount = labelBounds.length;
            int kind = getKind();
            int slot = getSlot();
            boolean primary = isDefaultMode();
            boolean editing = isEditing2();
            this.chartControl.document.getModel().getAttrTable();
            AttrTable attrTable = this.chartControl.document.getModel().getAttrTable();
            // keyFill is fixed once here from the cellStyle value at entry. The cellStyle writes
            // further down do not change it during this call.
            boolean keyFill = (kind == 0 || kind == 1)
                    && (this.cellStyle == 1 || this.cellStyle == 2 || this.cellStyle == 4 || this.cellStyle == 5)
                    || kind == 5;
            int labelFormatIndex = CommonKit.getChartProperty(this.chartControl.document, this.chartControl.chartIndex,
                    196608, 31);
            int chartLabelFlags = CommonKit.getChartAttribute(this.chartControl.document,
                    this.chartControl.chartIndex, 196608, 31, -134);
            // -2 marks "no point flag merged yet" and is checked after each row.
            int pointFlag = -2;
            boolean clipLabels = hasLabels() && kind != 11 && kind != 13 && kind != 12 && kind != 10;
            Arc2D.Double clipArc = null;
            int chartStyle = ChartProps.getChartStyle(this.chartControl.document, this.chartControl.chartIndex);
            int colorVariant = CommonKit.getColorVariant(this.chartControl.document, this.chartControl.chartIndex);
            int colorScheme = CommonKit.getColorScheme(this.chartControl.document, this.chartControl.chartIndex);
            int colorShade = CommonKit.getColorShade(this.chartControl.document, this.chartControl.chartIndex);
            int themeStyle = CommonKit.getThemeStyle(this.chartControl.document, this.chartControl.chartIndex);
            boolean monochrome = ChartProps.isMonochrome(kind, getSlot());
            // The chart-level font index is computed once. Series whose font resolves to the same
            // index reuse it.
            int chartFontIndex = this.chartControl.getFontIndex(false, scaleX < scaleY ? scaleX : scaleY, true, 17);
            CompositeFontMetrics chartFontMetrics = HmtxTable.getFontMetrics(chartFontIndex,
                    this.chartControl.document);
            FillStyle chartFill = HmtxTable.getFillStyleOf(StyleUtil.getStyle(chartFontIndex,
                    this.chartControl.document.getModel().getAttrTable(), ChartAccess.textStyleTemplate));
            boolean useLinkedText;
            String[] valueTexts;
            String[] linkedTexts;
            if (primary) {
                useLinkedText = this.chartControl.hasPrimaryFlag();
                valueTexts = this.chartControl.getTextTable() == null ? null : this.chartControl.getTextTable()[0];
                linkedTexts = this.chartControl.getTextTableAux() == null ? null
                        : this.chartControl.getTextTableAux()[0];
            } else {
                useLinkedText = this.chartControl.hasSecondaryFlag();
                valueTexts = this.chartControl.getTextTableAlt() == null ? null
                        : this.chartControl.getTextTableAlt()[0];
                linkedTexts = this.chartControl.getTextTableAux2() == null ? null
                        : this.chartControl.getTextTableAux2()[0];
            }
            // 合并的数据标签文本
            String[] joinedLabels = ChartUtil.getLinkedLabels(this.chartControl, primary);
            // Joined label texts, when present, replace the auxiliary text table for the whole
            // call.
            if (joinedLabels != null) {
                linkedTexts = joinedLabels;
            }
            for (int row = 0; row < seriesCount; row++) {
                int seriesFontIndex = computeRowFontSizeScaled(itemIds[row], false, scaleX < scaleY ? scaleX : scaleY);
                CompositeFontMetrics seriesFontMetrics;
                FillStyle seriesFill;
                // Rows that use the chart font share the chart metrics and fill, so nothing is
                // looked up again.
                if (seriesFontIndex == chartFontIndex) {
                    seriesFontMetrics = chartFontMetrics;
                    seriesFill = chartFill;
                } else {
                    seriesFontMetrics = HmtxTable.getFontMetrics(seriesFontIndex, this.chartControl.document);
                    seriesFill = HmtxTable.getFillStyleOf(StyleUtil.getStyle(seriesFontIndex,
                            this.chartControl.document.getModel().getAttrTable(), ChartAccess.textStyleTemplate));
                }
                int rowFontIndex = getRowFontIndex(itemIds[row], true);
                CommonKit.getProperty(this.chartControl.document, this.chartControl.chartIndex, 655360, itemIds[row],
                        30);
                int seriesFillIndex = CommonKit.getProperty(this.chartControl.document, this.chartControl.chartIndex,
                        655360, itemIds[row], 66);
                CommonKit.getProperty(this.chartControl.document, this.chartControl.chartIndex, 655360, itemIds[row],
                        72);
                CommonKit.getFlagProperty(this.chartControl.document, this.chartControl.chartIndex, 655360,
                        itemIds[row], -179, false);
                int seriesLineIndex = CommonKit.getProperty(this.chartControl.document, this.chartControl.chartIndex,
                        655360, itemIds[row], 73);
                int seriesLineStyle = CommonKit.getAttrInt(this.chartControl.document, 268435487, seriesLineIndex,
                        -155);
                CommonKit.getAttrInt(this.chartControl.document, 268435487, seriesLineIndex, -154);
                HmtxTable.getLineWidth(this.chartControl.document, -1, seriesLineIndex);
                HmtxTable.getLineColor(this.chartControl.document, -3, seriesLineIndex, seriesLineStyle);
                int seriesFormatProp = CommonKit.getProperty(this.chartControl.document, this.chartControl.chartIndex,
                        655360, itemIds[row], 25);
                if (CommonKit.getProperty(this.chartControl.document, this.chartControl.chartIndex, 655360,
                        itemIds[row], -175) != 1 && seriesFormatProp != -1) {
                    CommonKit.getAttrInt(this.chartControl.document, 268435485, seriesFormatProp, -260);
                    CommonKit.getAttrString(this.chartControl.document, 268435485, seriesFormatProp, 124);
                } else {
                    ChartUtil.getSeriesFormat(this.chartControl.document, this.chartControl.chartIndex, true, primary,
                            itemIds[row], true);
                }
                double[] rowValues = this.chartControl.getRowValues(itemIds[row]);
                int seriesTextFormat = CommonKit.getProperty(this.chartControl.document, this.chartControl.chartIndex,
                        655360, itemIds[row], 31);
                CommonKit.getPropertyAttribute(this.chartControl.document, this.chartControl.chartIndex, 655360,
                        itemIds[row], 31, -134);
                this.chartControl.getCounts(itemIds[row]);
                this.chartControl.getCountsAlt(itemIds[row]);
                int seriesId = itemIds[row];
                String chartNumberFormat = labelFormatIndex == -1 ? null
                        : CommonKit.getAttrString(this.chartControl.document, 268435491, labelFormatIndex, 125);
                String[] categoryNames = this.chartControl.getCategoryNames(seriesId);
                String seriesName = this.chartControl.formatSeriesLabel(seriesId, 0, false, true);
                String seriesNumberFormat = seriesTextFormat == -1 ? null
                        : CommonKit.getAttrString(this.chartControl.document, 268435491, seriesTextFormat, 125);
                // The series number format wins over the chart number format. Both are null when
                // their index is -1.
                String numberFormat = seriesNumberFormat == null ? chartNumberFormat : seriesNumberFormat;
                String sizeText = null;
                double bubbleSize = 0.0;
                int seriesFormatIndex = CommonKit.getProperty(this.chartControl.document,
                        this.chartControl.chartIndex, 655360, seriesId, 25);
                boolean sourceLinked = CommonKit.getProperty(this.chartControl.document, this.chartControl.chartIndex,
                        655360, seriesId, -175) == 1;
                int seriesLabelFlags = CommonKit.getPropertyAttribute(this.chartControl.document,
                        this.chartControl.chartIndex, 655360, seriesId, 31, -134);
                double valueUnit = secondaryAxis != null ? secondaryAxis.getDisplayUnit() : 1.0;
                // The pie display unit comes from the primary axis and applies only to kind 4. The
                // value unit comes from the secondary axis and is 1 when that axis is absent.
                double pieUnit = primaryAxis != null && getKind() == 4 ? primaryAxis.getDisplayUnit() : 1.0;
                boolean pie = getKind() == 4;
                int seriesFormatType;
                String seriesFormatCode;
                // A series linked to its source, or with no own format, takes the format resolved
                // from the data. If that is missing, type 0 and a null code are used.
                if (!sourceLinked && seriesFormatIndex != -1) {
                    seriesFormatType = CommonKit.getAttrInt(this.chartControl.document, 268435485, seriesFormatIndex,
                            -260);
                    seriesFormatCode = CommonKit.getAttrString(this.chartControl.document, 268435485,
                            seriesFormatIndex, 124);
                } else {
                    CellStyle2 seriesFormat = ChartUtil.getSeriesFormat(this.chartControl.document,
                            this.chartControl.chartIndex, true, primary, itemIds[row], true);
                    if (seriesFormat != null) {
                        seriesFormatType = seriesFormat.formatType;
                        seriesFormatCode = seriesFormat.formatCode;
                    } else {
                        seriesFormatType = 0;
                        seriesFormatCode = null;
                    }
                }
                // Once any row uses a font other than defaultStyle, highlightState becomes 1.
                // Nothing in this method sets it back to 0 while it is 1, and it is a field, so it
                // also carries over to later calls.
                if (seriesFontIndex != defaultStyle) {
                    highlightState = 1;
                } else if (seriesFontIndex == defaultStyle && highlightState == 1) {
                    highlightState = 1;
                } else {
                    highlightState = 0;
                }
                int pointCount = labelBounds[row].length;
                for (int col = 0; col < pointCount; col++) {
                    if (labelBounds[row][col] != null) {
                        if (clipped != null && itemIds[row] != row) {
                            for (int index = 0; index < itemIds.length; index++) {
                                if (itemIds[row] == index) {
                                    clipped[row][col] = clipped[row][col];
                                    break;
                                }
                            }
                        }
                        int posX = (int) (labelBounds[row][col].x * scaleX);
                        int posY = (int) (labelBounds[row][col].y * scaleY);
                        int posW = (int) (labelBounds[row][col].width * scaleX);
                        int posH = (int) (labelBounds[row][col].height * scaleY);
                        // 调整标签位置，避免超出图表区域
                        AuxHandleSet handles = this.chartControl.getHandleSet();
                        // Keeps the label box inside the chart with a 3-pixel margin, measured
                        // after adding the handle offset. Example: chart width 400, left offset
                        // 10, box width 50, x 360 gives 360+10+50+3 = 423 > 400, so x becomes
                        // 400-50-10-3 = 337.
                        if (posX + handles.getScaledLeft(scaleX) < 0) {
                            posX = 3 - handles.getScaledLeft(scaleX);
                        }
                        if (posY + handles.getScaledTop(scaleY) < 0) {
                            posY = 3 - handles.getScaledTop(scaleY);
                        }
                        if (posX + handles.getScaledLeft(scaleX) + posW + 3 > this.chartControl.getWidthPixels(scaleX)) {
                            posX = this.chartControl.getWidthPixels(scaleX) - posW - handles.getScaledLeft(scaleX) - 3;
                        }
                        // The bottom test does not add the 3-pixel margin, but the corrected y
                        // still subtracts it.
                        if (posY + handles.getScaledTop(scaleY) + posH > this.chartControl.getHeightPixels(scaleY)) {
                            posY = this.chartControl.getHeightPixels(scaleY) - posH - handles.getScaledTop(scaleY) - 3;
                        }
                        if (clipLabels && (clipped != null && clipped[row][col]
                                || this.chartControl.getChartType() == 3
                                        && (findLabelIndex(row, col) == -1 || findLabelIndex(row, col) == 8)
                                        && this.chartControl.getChartSubType() != 5)
                                && clipArc == null) {
                            clipArc = new Arc2D.Double();
                        }
                        // activeIndex packs the series in its high 16 bits and the point in its
                        // low 16 bits. The matching point gets no area, key or text. With the
                        // initial -1, indexOfSeries(-1) decides whether anything is skipped.
                        if (indexOfSeries(activeIndex >> 16) != row || (activeIndex & 0xffff) != col) {
                            // Point ids use the same packing as activeIndex (series << 16 plus
                            // point index). A point index of 65536 or more would spill into the
                            // series bits.
                            int pointId = (itemIds[row] << 16) + col;
                            CommonKit.getFlagProperty(this.chartControl.document, this.chartControl.chartIndex, 327680,
                                    pointId, -176, false);
                            int pointFillIndex = getTitleFontSize(pointId);
                            if (keyFill) {
                                int keyFillIndex;
                                if (editing) {
                                    int keyFillProp = CommonKit.getProperty(this.chartControl.document,
                                            this.chartControl.chartIndex, 327680, pointId, 68);
                                    keyFillIndex = keyFillProp == -1 ? seriesFillIndex : keyFillProp;
                                } else {
                                    keyFillIndex = seriesFillIndex;
                                }
                                int pointFillKind;
                                if (pointFillIndex == -1) {
                                    pointFillKind = 1;
                                } else {
                                    pointFillKind = CommonKit.getAttrInt(this.chartControl.document, 268435479,
                                            pointFillIndex, -210);
                                }
                                if (pointFillKind != 1) {
                                    CellAttributes3.resolveTexturedPaint(attrTable, 268435479, pointFillIndex, null,
                                            false, null, paintMode == PaintModes.GRAYSCALE ? 0 : paintMode, null);
                                    CellAttributes3.getLevel(attrTable, 268435479, pointFillIndex);
                                    CellAttributes3.isFlag(attrTable, 268435479, pointFillIndex);
                                }
                                int keyFillKind;
                                if (keyFillIndex == -1) {
                                    keyFillKind = 0;
                                } else {
                                    keyFillKind = CommonKit.getAttrInt(this.chartControl.document, 268435479,
                                            keyFillIndex, -210);
                                }
                                if (keyFillKind != 1) {
                                    Object keyPaint;
                                    if (keyFillKind == 0) {
                                        if (paintMode == PaintModes.GRAYSCALE) {
                                            // 单色方案下按系列序号取灰度
                                            if (monochrome) {
                                                // In grayscale mode the series number is reduced mod
                                                // 19 to pick a gray. With the monochrome scheme,
                                                // remainder 0 is white and 18 is black. Otherwise 0
                                                // is black and 1 is white. All other remainders
                                                // index the matching level table.
                                                if (itemIds[row] % 19 == 0) {
                                                    keyPaint = Color.WHITE;
                                                } else if (itemIds[row] % 19 == 18) {
                                                    keyPaint = Color.BLACK;
                                                } else {
                                                    keyPaint = TextureGridPanel.mix(
                                                            GrayLevels.whiteFirstLevels[itemIds[row] % 19],
                                                            Color.black, Color.WHITE);
                                                }
                                            } else if (itemIds[row] % 19 == 0) {
                                                keyPaint = Color.BLACK;
                                            } else if (itemIds[row] % 19 == 1) {
                                                keyPaint = Color.WHITE;
                                            } else {
                                                keyPaint = TextureGridPanel.mix(
                                                        GrayLevels.blackFirstLevels[itemIds[row] % 19], Color.black,
                                                        Color.WHITE);
                                            }
                                        } else {
                                            keyPaint = HmtxTable.getSeriesPaint(itemIds[row]);
                                        }
                                    } else {
                                        keyPaint = CellAttributes3.resolveTexturedPaint(attrTable, 268435479,
                                                keyFillIndex, null, false, null,
                                                paintMode == PaintModes.GRAYSCALE ? 0 : paintMode, null);
                                    }
                                    CellAttributes3.getLevel(attrTable, 268435479, keyFillIndex);
                                    CellAttributes3.isFlag(attrTable, 268435479, keyFillIndex);
                                }
                            }
                            int areaX = labelBounds[row][col].x;
                            int areaY = labelBounds[row][col].y;
                            int areaW = labelBounds[row][col].width;
                            int areaH = labelBounds[row][col].height;
                            // Same clamping as above, but uses the unscaled handle offsets and
                            // chart size. These are the values reported in "dataLabelsArea".
                            if (areaX + handles.getLeft() < 0) {
                                areaX = 3 - handles.getLeft();
                            }
                            if (areaY + handles.getTop() < 0) {
                                areaY = 3 - handles.getTop();
                            }
                            if (areaX + handles.getLeft() + areaW + 3 > this.chartControl.getWidthPixelsA()) {
                                areaX = this.chartControl.getWidthPixelsA() - areaW - handles.getLeft() - 3;
                            }
                            if (areaY + handles.getTop() + areaH > this.chartControl.getHeightPixelsA()) {
                                areaY = this.chartControl.getHeightPixelsA() - areaH - handles.getTop() - 3;
                            }
                            HashMap labelArea = new HashMap<>();
                            labelArea.put("x", areaX);
                            labelArea.put("y", areaY);
                            labelArea.put("width", areaW);
                            labelArea.put("height", areaH);
                            areaList.add(labelArea);
                            int pointFillType = CommonKit.getAttrInt(this.chartControl.document, 268435479,
                                    pointFillIndex, -210);
                            if (themeStyle > 0 && pointFillType == 0) {
                                HeadTable.setSymbolFill(themeStyle,
                                        HmtxTable.getPointColor(seriesId, chartStyle, colorScheme, colorVariant, colorShade));
                            }
                            int pointLineProp = CommonKit.getProperty(this.chartControl.document,
                                    this.chartControl.chartIndex, 327680, pointId, 75);
                            int pointLineIndex = pointLineProp == -1 ? seriesLineIndex : pointLineProp;
                            if (pointLineIndex != seriesLineIndex) {
                                int pointLineStyle = CommonKit.getRawAttrInt(this.chartControl.document, 268435487,
                                        pointLineIndex, -155, false);
                                if (pointLineStyle == Integer.MAX_VALUE) {
                                    pointLineStyle = seriesLineStyle;
                                }
                                CommonKit.getAttrInt(this.chartControl.document, 268435487, pointLineIndex, -154);
                                if (CommonKit.getRawAttrInt(this.chartControl.document, 268435487, pointLineIndex, -153,
                                        false) != Integer.MAX_VALUE || pointLineStyle != 2) {
                                    HmtxTable.getLineWidth(this.chartControl.document, -1, pointLineIndex);
                                }
                                int pointLineColor = CommonKit.getRawAttrInt(this.chartControl.document, 268435487,
                                        pointLineIndex, -151, false);
                                if (pointLineColor != Integer.MAX_VALUE && pointLineStyle != 0) {
                                    ColorUtil.toColor(pointLineColor);
                                }
                            }
                            int pointBorderIndex = getSubtitleFontSize(pointId);
                            CommonKit.getAttrInt(this.chartControl.document, 268435487, pointBorderIndex, -155);
                            if (themeStyle > 0 && pointFillType < 1) {
                                HeadTable.setSymbolLine(themeStyle,
                                        HmtxTable.getPointColor(seriesId, chartStyle, colorScheme, colorVariant, colorShade));
                            }
                            CompositeFontMetrics keyMetrics = HmtxTable.getFontMetrics(
                                    computeFontSize(pointId, seriesFontIndex, false,
                                            scaleX < scaleY ? scaleX : scaleY, itemIds[row]),
                                    this.chartControl.document);
                            // Key size is half the text line height. Example: ascent 12 and
                            // descent 4 give 8.
                            int keySize = (keyMetrics.getAscent() + keyMetrics.getDescent()) / 2;
                            CompositeFontMetrics textMetrics = HmtxTable.getFontMetrics(
                                    getFontHeight(pointId, rowFontIndex, true), this.chartControl.document);
                            // Text starts 3 pixels (divided by the scale) inside the area, and its
                            // baseline sits 3 pixels above the ascent line.
                            float textX = areaX + 3.0F / scaleX;
                            float textY = areaY + textMetrics.getAscent() - 3.0F / scaleX;
                            float textHalfHeight = (textMetrics.getAscent() + textMetrics.getDescent()) / 2;
                            // Kinds 2 and 4, and kind 7 unless slot is 2, use a fixed key size of
                            // 25 and keep the baseline. Other kinds raise the baseline by a
                            // quarter of the line height.
                            if (kind != 2 && kind != 4 && (kind != 7 || slot == 2)) {
                                textY -= textHalfHeight / 2.0F;
                            } else {
                                keySize = 25;
                            }
                            // 图例项：符号及填充、线条样式
                            if (hiddenFlags[row][col]) {
                                HashMap keyItem = new HashMap<>();
                                int packedType = CommonKit.getPackedProperty(this.chartControl.document,
                                        this.chartControl.chartIndex, 655360, seriesId, 16243);
                                // The packed value carries the chart type in the high 16 bits and
                                // the subtype in the low 16 bits. -1 falls back to the chart's own
                                // type and subtype. This writes the cellStyle field, so the
                                // subtype check at 829 and any later call see the subtype of the
                                // last series that had a visible key.
                                int keyType = packedType == -1 ? chartType : packedType >> 16;
                                this.cellStyle = packedType == -1 ? chartSubType : packedType & 0xffff;
                                int keyLineIndex = CommonKit.getProperty(this.chartControl.document,
                                        this.chartControl.chartIndex, 655360, seriesId, 72);
                                int keyLineStyle = CommonKit.getAttrInt(this.chartControl.document, 268435487,
                                        keyLineIndex, -155);
                                int keyFillIndex = CommonKit.getProperty(this.chartControl.document,
                                        this.chartControl.chartIndex, 655360, seriesId, 66);
                                int keyFillType = CommonKit.getAttrInt(this.chartControl.document, 268435479,
                                        keyFillIndex, -210);
                                int markerIndex = CommonKit.getProperty(this.chartControl.document,
                                        this.chartControl.chartIndex, 655360, seriesId, 30);
                                HashMap symbolMap = new HashMap<>();
                                int markerStyle = CommonKit.getAttrInt(this.chartControl.document, 268435490,
                                        markerIndex, -163);
                                // A marker style below 1 is automatic and only applies to the
                                // listed type and subtype pairs or to chart type 9. A style above
                                // 1 uses the stored marker. Exactly 1 drops the symbol.
                                if (markerStyle < 1 && (keyType == 2
                                        && (this.cellStyle == 3 || this.cellStyle == 4 || this.cellStyle == 5)
                                        || keyType == 4 && (this.cellStyle == 0 || this.cellStyle == 1 || this.cellStyle == 3)
                                        || keyType == 7 && this.cellStyle == 1 || chartType == 9)) {
                                    int lineWeight = CommonKit.getAttrInt(this.chartControl.document, 268435487,
                                            keyLineIndex, -153);
                                    // A missing line weight counts as 2. Marker size is
                                    // (weight-1)*2+3, so weight 2 gives 5 and weight 1 gives 3,
                                    // unless a theme size replaces it.
                                    if (lineWeight == -1) {
                                        lineWeight = 2;
                                    }
                                    markerType = HmtxTable.getDefaultMarkerType(seriesId, themeStyle);
                                    markerSize = (lineWeight - 1) * 2 + 3;
                                    if (themeStyle > 0) {
                                        markerSize = HeadTable.getMarkerSize(themeStyle);
                                    }
                                    markerLineWidth = themeStyle > 0 ? HeadTable.getMarkerLineWidth(themeStyle) : 1;
                                    int drawType = keyType == 2 && this.cellStyle == 6 ? 0 : keyType;
                                    if (drawType != 3 && drawType != 6 && drawType != 7) {
                                        // With no color scheme and no theme, series colors are
                                        // taken 8 entries further on. Types 3, 6 and 7 color by
                                        // point index instead of series.
                                        markerLineColor = markerFillColor = HmtxTable.getPointColor(
                                                colorScheme < 0 && themeStyle < 0 ? seriesId + 8 : seriesId,
                                                chartStyle, colorScheme, colorVariant, colorShade);
                                    } else {
                                        markerLineColor = markerFillColor = HmtxTable.getPointColor(
                                                colorScheme < 0 && themeStyle < 0 ? seriesId + 8 : col, 0, -1, 0, 0);
                                    }
                                    if (themeStyle > 0) {
                                        Color blended = HeadTable.applyBlend(themeStyle, markerLineColor);
                                        // A theme blend that yields pure white is ignored, and the
                                        // unblended color is kept.
                                        if (blended.getBlue() != 255 || blended.getGreen() != 255
                                                || blended.getRed() != 255) {
                                            markerFillColor = blended;
                                            markerLineColor = blended;
                                        }
                                    }
                                    // Marker types without a symbol keep a line color but report
                                    // no fill color.
                                    if (HmtxTable.isNoSymbol(markerType)) {
                                        markerFillColor = null;
                                    }
                                } else if (markerStyle > 1) {
                                    CommonKit.getAttrInt(this.chartControl.document, 268435487, keyLineIndex, -153);
                                    markerType = CommonKit.getAttrInt(this.chartControl.document, 268435490,
                                            markerIndex, -162);
                                    if (markerType == -1) {
                                        markerType = HmtxTable.getDefaultMarkerType(seriesId, themeStyle);
                                    }
                                    int markerWeight = CommonKit.getAttrInt(this.chartControl.document, 268435490,
                                            markerIndex, -161);
                                    // Stored marker weights above 7 are capped at 7.
                                    markerSize = markerWeight > 7 ? 7 : markerWeight;
                                    markerLineWidth = 1;
                                    int drawType = keyType == 2 && this.cellStyle == 6 ? 0 : keyType;
                                    if (drawType != 3 && drawType != 6 && drawType != 7) {
                                        markerLineColor = HmtxTable.getPointColor(
                                                colorScheme < 0 && colorShade < 0 ? seriesId + 8 : seriesId,
                                                chartStyle, colorScheme, colorVariant, colorShade);
                                    } else {
                                        // This branch tests colorShade rather than themeStyle
                                        // before applying the +8 offset.
                                        markerLineColor = HmtxTable.getPointColor(
                                                colorScheme < 0 && colorShade < 0 ? seriesId + 8 : col, 0, -1, 0, 0);
                                    }
                                    if (themeStyle > 0) {
                                        markerLineColor = HeadTable.applyBlend(themeStyle, markerLineColor);
                                    }
                                    if (drawType != 3 && drawType != 6 && drawType != 7) {
                                        markerFillColor = HmtxTable.getPointColor(
                                                colorScheme < 0 && colorShade < 0 ? seriesId + 8 : seriesId,
                                                chartStyle, colorScheme, colorVariant, colorShade);
                                    } else {
                                        markerFillColor = HmtxTable.getPointColor(
                                                colorScheme < 0 && colorShade < 0 ? seriesId + 8 : col, 0, -1, 0, 0);
                                    }
                                    if (themeStyle > 0) {
                                        markerFillColor = HeadTable.applyBlend(themeStyle, markerFillColor);
                                    }
                                    if (HmtxTable.isNoSymbol(markerType)) {
                                        markerFillColor = null;
                                    }
                                } else {
                                    symbolMap = null;
                                }
                                // The marker fields live outside the loops. A null symbolMap is
                                // the only thing that stops an earlier point's marker from being
                                // reused here.
                                if (symbolMap != null) {
                                    symbolMap.put("x", textX + keySize / 2);
                                    symbolMap.put("y", textY);
                                    // For marker types 6 and 7 the line width comes from the
                                    // marker size instead of the value chosen above.
                                    if (markerType == 6 || markerType == 7) {
                                        markerLineWidth = HmtxTable.getMarkerLineWidth(markerSize);
                                    }
                                    symbolMap.put("type", markerType);
                                    // Marker size is kept in points and converted to pixels only
                                    // when stored.
                                    symbolMap.put("size", (int) (markerSize * DlgUtility.POINT_TO_PIXEL));
                                    symbolMap.put("lw", markerLineWidth);
                                    symbolMap.put("lc", new int[]{markerLineColor.getRed(), markerLineColor.getGreen(),
                                            markerLineColor.getBlue()});
                                    if (markerFillColor != null) {
                                        symbolMap.put("fc", new int[]{markerFillColor.getRed(),
                                                markerFillColor.getGreen(), markerFillColor.getBlue()});
                                    }
                                    keyItem.put("symbol", symbolMap);
                                }
                                keyItem.put("x", posX + 3);
                                keyItem.put("y", posY);
                                keyItem.put("width", keySize);
                                int drawType = keyType == 2 && this.cellStyle == 6 ? 0 : keyType;
                                // Types 2, 4 and 7 report no height, except type 7 with subtype 2,
                                // which is drawn like a filled box.
                                if (drawType != 2 && drawType != 4 && drawType != 7) {
                                    keyItem.put("height", keySize);
                                }
                                if (drawType == 7 && this.cellStyle == 2) {
                                    keyItem.put("height", keySize);
                                }
                                HashMap styleMap = new HashMap<>();
                                int keyX = (int) textX;
                                int keyY = (int) textY;
                                int keyW = keySize;
                                int keyH = keySize;
                                if (drawType != 2 && drawType != 4 && drawType != 7
                                        || drawType == 7 && this.cellStyle == 2) {
                                    Paint paint;
                                    // Fill type -1 means automatic: the theme paint is built from
                                    // the scheme color (point 0 for chart type 9). Type 1 means no
                                    // fill. Any other type resolves the stored fill and falls back
                                    // to the plain point color when that yields nothing.
                                    if (keyFillType == -1) {
                                        if (chartType == 9) {
                                            paint = HeadTable.createPaint(themeStyle,
                                                    (Color) HmtxTable.getPointColor(0, 0, colorScheme, colorVariant,
                                                            colorShade),
                                                    new Rectangle(keyX, keyY, keyW, keyH), false, chartType == 1);
                                        } else if (drawType != 3 && drawType != 6 && drawType != 7) {
                                            paint = HeadTable.createPaint(themeStyle,
                                                    (Color) HmtxTable.getPointColor(seriesId, chartStyle, colorScheme,
                                                            colorVariant, colorShade),
                                                    new Rectangle(keyX, keyY, keyW, keyH), false, chartType == 1);
                                        } else {
                                            paint = HeadTable.createPaint(themeStyle,
                                                    (Color) HmtxTable.getPointColor(col, chartStyle, colorScheme,
                                                            colorVariant, colorShade),
                                                    new Rectangle(keyX, keyY, keyW, keyH), false, chartType == 1);
                                        }
                                    } else if (keyFillType == 1) {
                                        paint = null;
                                    } else {
                                        attrTable = this.chartControl.document.getModel().getAttrTable();
                                        paint = CellAttributes3.resolveTexturedPaint(attrTable, 268435479,
                                                keyFillIndex, new Rectangle(keyX, keyY, keyW, keyH), false, null, 0,
                                                null);
                                        if (paint == null) {
                                            if (drawType != 3 && drawType != 6) {
                                                paint = HmtxTable.getPointColor(seriesId, chartStyle, colorScheme,
                                                        colorVariant, colorShade);
                                            } else {
                                                paint = HmtxTable.getPointColor(col, 0, -1, 0, 0);
                                            }
                                        }
                                    }
                                    if (paint != null) {
                                        HashMap fillMap = new HashMap<>();
                                        // Only solid colors are reported with their RGB. Gradients
                                        // and textures are marked as "others".
                                        if (paint instanceof Color) {
                                            fillMap.put("pureColor",
                                                    new int[]{((Color) paint).getRed(), ((Color) paint).getGreen(),
                                                    ((Color) paint).getBlue()});
                                        } else {
                                            fillMap.put("others", "others");
                                        }
                                        styleMap.put("fill", fillMap);
                                    }
                                }
                                HashMap lineMap = new HashMap<>();
                                // Line style 1 means no line. Below 1 means an automatic line.
                                // Other values are explicit lines, where pattern 0 again removes
                                // the line.
                                if (keyLineStyle == 1) {
                                    lineMap = null;
                                } else if (keyLineStyle < 1) {
                                    Color themeColor = null;
                                    // themeColor is assigned inside the condition and only when
                                    // scheme and shade are not both negative. If the first test
                                    // already holds, it stays null and black is used.
                                    if (colorScheme < 0 && colorShade < 0 || themeStyle > 0
                                            && (themeColor = HeadTable.getLineColor(themeStyle,
                                                    chartType == 9
                                                            ? HmtxTable.getPointColor(0, 0, colorScheme, colorVariant,
                                                                    colorShade)
                                                            : HmtxTable.getPointColor(seriesId, chartStyle,
                                                                    colorScheme, colorVariant, colorShade),
                                                    false)) != null) {
                                        // lineMap is the map created above in this branch. Types 3
                                        // and 6 always get pattern 1; other types take the theme
                                        // dash type.
                                        int dashType = HeadTable.getDashType(themeStyle);
                                        Color lineColor = themeColor == null ? Color.black : themeColor;
                                        HeadTable.getLineWeight(themeStyle);
                                        if (drawType != 3 && drawType != 6) {
                                            lineMap.put("pattern", dashType);
                                        } else {
                                            lineMap.put("pattern", 1);
                                        }
                                        lineMap.put("color",
                                                new int[]{lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue()});
                                        lineMap.put("width",
                                                HmtxTable.getLineWidth(this.chartControl.document, seriesId, keyLineIndex));
                                    } else {
                                        lineMap = new HashMap<>();
                                        int dashType = HeadTable.getDashType(themeStyle);
                                        Color lineColor;
                                        if (drawType != 3 && drawType != 6 && drawType != 7
                                                || drawType == 7 && this.cellStyle == 2) {
                                            lineColor = HmtxTable.getPointColor(
                                                    colorScheme < 0 && themeStyle < 0 ? seriesId + 8 : seriesId,
                                                    chartStyle, colorScheme, colorVariant, colorShade);
                                        } else {
                                            lineColor = HmtxTable.getPointColor(
                                                    colorScheme < 0 && themeStyle < 0 ? seriesId + 8 : col, chartStyle,
                                                    colorScheme, colorVariant, colorShade);
                                        }
                                        if (drawType != 3 && drawType != 6) {
                                            lineMap.put("pattern", dashType);
                                        } else {
                                            lineMap.put("pattern", 1);
                                        }
                                        lineMap.put("color",
                                                new int[]{lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue()});
                                        lineMap.put("width",
                                                HmtxTable.getLineWidth(this.chartControl.document, seriesId, keyLineIndex));
                                    }
                                } else {
                                    int linePattern = CommonKit.getAttrInt(this.chartControl.document, 268435487,
                                            keyLineIndex, -154);
                                    if (linePattern == 0) {
                                        lineMap = null;
                                    }
                                    Color lineColor;
                                    if (drawType != 3 && drawType != 6 && drawType != 7
                                            || drawType == 7 && this.cellStyle == 2) {
                                        lineColor = HmtxTable.getBorderColor(this.chartControl.document, -1,
                                                keyLineIndex, keyLineStyle, -1, -1, -1, -1);
                                    } else {
                                        lineColor = HmtxTable.getPointColor(
                                                colorScheme < 0 && themeStyle < 0 ? seriesId + 8 : col, 0, -1, 0, 0);
                                    }
                                    if (lineMap != null) {
                                        lineMap.put("pattern", linePattern);
                                        lineMap.put("color",
                                                new int[]{lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue()});
                                        lineMap.put("width",
                                                HmtxTable.getLineWidth(this.chartControl.document, seriesId, keyLineIndex));
                                    }
                                }
                                styleMap.put("line", lineMap);
                                keyItem.put("style", styleMap);
                                symbolList.add(keyItem);
                            }
                            DoorObject labelObject = ChartProps.getDoorsObject(this.chartControl.document,
                                    this.chartControl.chartIndex, 327680, pointId);
                            // When the label is its own text box object, only its layout and text
                            // direction are refreshed. No text entry is produced for it.
                            if (labelObject != null && labelObject.getDoorsObjectType() == 3670016) {
                                // 标签是文本框对象：只更新其排版
                                SmartArtData textBox = (SmartArtData) labelObject;
                                TextEditor editor = textBox.getEditor();
                                textBox.setLayoutAttributes(createLabelLayout(editor, pointId));
                                // Vertical text takes precedence over rotation. Only rotations of
                                // exactly 90 and -90 map to a text direction; every other angle
                                // resets the direction to 0.
                                if (isVerticalText(pointId)) {
                                    textBox.setVerticalAttributes(createBinding(editor, 1));
                                } else if (getRotation(pointId) == 90) {
                                    textBox.setTextDirection(2);
                                } else if (getRotation(pointId) == -90) {
                                    textBox.setTextDirection(3);
                                } else {
                                    textBox.setTextDirection(0);
                                }
                                textBox.relayout();
                                float textScaleX = scaleX;
                                float textScaleY = scaleY;
                                if (this.chartControl.isFixedScale()) {
                                    textScaleX = 0.78125F;
                                    textScaleY = 0.78125F;
                                }
                                if (this.chartControl.isZoomed()) {
                                    float zoom = this.chartControl.getZoom();
                                    if (this.chartControl.isZoomIgnored()) {
                                        zoom = 1.0F;
                                    }
                                    float zoomedX = textScaleX * zoom;
                                    float zoomedY = textScaleY * zoom;
                                }
                            } else {
                                int pointTextProp = CommonKit.getProperty(this.chartControl.document,
                                        this.chartControl.chartIndex, 327680, pointId, 31);
                                // Label format precedence is point, then series, then chart. -1 at
                                // each level means "not set".
                                int textFormatIndex = pointTextProp == -1
                                        ? seriesTextFormat == -1 ? labelFormatIndex : seriesTextFormat
                                        : pointTextProp;
                                int formatType;
                                String formatCode;
                                if (editing) {
                                    int pointLabelFlags;
                                    // The series flags are reused when the point shares the series
                                    // text format, which avoids another property read.
                                    if (textFormatIndex == seriesTextFormat) {
                                        pointLabelFlags = seriesLabelFlags;
                                    } else {
                                        pointLabelFlags = CommonKit.getPropertyAttribute(this.chartControl.document,
                                                this.chartControl.chartIndex, 327680, pointId, 31, -134);
                                    }
                                    mergeFlags(chartLabelFlags, seriesLabelFlags, pointLabelFlags);
                                    int pointFormatProp = CommonKit.getProperty(this.chartControl.document,
                                            this.chartControl.chartIndex, 327680, (itemIds[row] << 16) + col, 25);
                                    int pointFormatIndex = pointFormatProp == -1 ? seriesFormatIndex : pointFormatProp;
                                    if (pointFormatIndex == seriesFormatIndex) {
                                        formatType = seriesFormatType;
                                        formatCode = seriesFormatCode;
                                        if (seriesFormatIndex != -1) {
                                            HmtxTable.checkNumberFormat(formatCode);
                                        }
                                    } else {
                                        formatType = CommonKit.getAttrInt(this.chartControl.document, 268435485,
                                                pointFormatIndex, -260);
                                        formatCode = CommonKit.getAttrString(this.chartControl.document, 268435485,
                                                pointFormatIndex, 124);
                                        HmtxTable.checkNumberFormat(formatCode);
                                    }
                                } else {
                                    formatType = seriesFormatType;
                                    formatCode = seriesFormatCode;
                                    mergeFlags(chartLabelFlags, seriesLabelFlags, seriesLabelFlags);
                                    if (seriesFormatIndex != -1) {
                                        HmtxTable.checkNumberFormat(formatCode);
                                    }
                                }
                                double pointValue = valueAt(col, rowValues);
                                int pointFontProp = getFontHeight(pointId, seriesFontIndex, false);
                                int pointFontIndex = pointFontProp == -1 ? seriesFontIndex : pointFontProp;
                                CompositeFontMetrics labelMetrics;
                                FillStyle labelFill;
                                // Series font metrics are reused only when the point has no own
                                // font or the same one.
                                if (seriesFontMetrics != null && seriesFontIndex != -1
                                        && pointFontIndex == seriesFontIndex) {
                                    labelMetrics = seriesFontMetrics;
                                    labelFill = seriesFill;
                                } else {
                                    int fontIndex = getFontHeight(pointId, -1, false);
                                    labelMetrics = HmtxTable.getFontMetrics(fontIndex, this.chartControl.document);
                                    labelFill = HmtxTable.getFillStyleOf(StyleUtil.getStyle(fontIndex,
                                            this.chartControl.document.getModel().getAttrTable(),
                                            ChartAccess.textStyleTemplate));
                                }
                                int pointLabelFlags;
                                if (textFormatIndex == seriesTextFormat) {
                                    pointLabelFlags = seriesLabelFlags;
                                } else {
                                    pointLabelFlags = CommonKit.getPropertyAttribute(this.chartControl.document,
                                            this.chartControl.chartIndex, 327680, pointId, 31, -134);
                                }
                                boolean linkedFormat = readBoolOption(pointId, sourceLinked);
                                pointFlag = mergeFlags(chartLabelFlags, seriesLabelFlags, pointLabelFlags);
                                String valueText;
                                // Linked text is used only when the owning axis group has the
                                // linked flag, or when the format is linked and the chart is not a
                                // pie with a display unit other than 1. Otherwise stored value
                                // texts are formatted.
                                if (!useLinkedText && (!linkedFormat || (!pie || pieUnit != 1.0) && pie)) {
                                    // Kinds 4 and 8 format the display values directly. Pie values
                                    // are divided by the pie display unit. A missing text gives an
                                    // empty string, not a skipped label.
                                    if (getKind() != 4 && getKind() != 8) {
                                        if (valueTexts != null && col < valueTexts.length) {
                                            String rawText = valueTexts[col];
                                            if (rawText != null) {
                                                valueText = formatValueText(rawText, formatType, formatCode);
                                            } else {
                                                valueText = "";
                                            }
                                        } else {
                                            valueText = "";
                                        }
                                    } else {
                                        this.chartControl.getValueTexts(seriesId);
                                        double[] displayValues = this.chartControl.getDisplayValues(seriesId);
                                        valueText = col < displayValues.length
                                                ? formatNumber(displayValues[col] / pieUnit, formatType, formatCode)
                                                : "";
                                    }
                                } else if (getKind() != 4 && getKind() != 8) {
                                    if (linkedTexts != null && col < linkedTexts.length) {
                                        valueText = linkedTexts[col];
                                    } else {
                                        valueText = "";
                                    }
                                } else {
                                    String[] pointTexts = this.chartControl.getValueTexts(seriesId);
                                    double[] displayValues = this.chartControl.getDisplayValues(seriesId);
                                    if (pointTexts != null && col < pointTexts.length) {
                                        valueText = pointTexts[col];
                                    } else {
                                        valueText = col < displayValues.length
                                                ? formatNumber(displayValues[col], 0, null)
                                                : "";
                                    }
                                }
                                // 气泡图的气泡大小文本
                                if (getKind() == 8) {
                                    double[] bubbleSizes = this.chartControl.getBubbleSizes(seriesId);
                                    bubbleSize = bubbleSizes != null && col < bubbleSizes.length ? bubbleSizes[col] : 0.0;
                                    if (linkedFormat) {
                                        CellStyle2 pointFormat = ChartUtil.getPointFormat(this.chartControl.document,
                                                this.chartControl.chartIndex, false, primary, pointId, false, true);
                                        int sizeFormatType;
                                        String sizeFormatCode;
                                        if (pointFormat != null) {
                                            sizeFormatType = pointFormat.formatType;
                                            sizeFormatCode = pointFormat.formatCode;
                                        } else {
                                            sizeFormatType = 0;
                                            sizeFormatCode = null;
                                        }
                                        sizeText = formatNumber(bubbleSize, sizeFormatType, sizeFormatCode);
                                    } else {
                                        sizeText = formatNumber(bubbleSize, formatType, formatCode);
                                    }
                                }
                                String labelText;
                                if (kind != 3 && kind != 6) {
                                    // NaN or infinite values are passed as 0. Finite values are
                                    // divided by the secondary axis display unit, for example 2500
                                    // with unit 1000 gives 2.5.
                                    StringBuffer buffer = buildCellText(pointId, textFormatIndex, seriesName,
                                            categoryNames == null ? null : categoryNames[col], valueText, numberFormat,
                                            !Double.isNaN(pointValue) && !Double.isInfinite(pointValue)
                                                    ? pointValue / valueUnit
                                                    : 0.0,
                                            bubbleSize, sizeText, false, formatType, formatCode, pointFlag,
                                            linkedFormat, useLinkedText, false);
                                    map.put("pointFlag", pointFlag);
                                    // A null buffer skips only the text entry. This point's area
                                    // entry and legend key have already been added, so
                                    // "dataLabelsArea" and "dataLabelItems" can hold more entries
                                    // than "dataLabelsText".
                                    if (buffer == null) {
                                        continue;
                                    }
                                    // Rotated or vertical labels, or ones with a custom position,
                                    // keep their full text. Other labels are cut to the offsets
                                    // computed for this point.
                                    if (findIndex(itemIds[row], pointId) != -1 && (getRotation(pointId) != 0
                                            || isVerticalText(pointId) || findSeriesX(pointId) != 1)) {
                                        labelText = buffer.toString();
                                    } else {
                                        labelText = HmtxTable.fitText(buffer, labelOffsets[row][col]);
                                    }
                                } else {
                                    map.put("pointFlag", pointFlag);
                                    // Kind 3 with subtype 2 or 5 uses the prefix text. Other kind
                                    // 3 and kind 6 labels use the suffix text.
                                    if (kind == 3 && (this.cellStyle == 2 || this.cellStyle == 5)) {
                                        labelText = getPrefixText(row, col, editing, false);
                                    } else {
                                        labelText = getSuffixText(row, col, false);
                                    }
                                    if (findIndex(itemIds[row], pointId) == -1 || getRotation(pointId) == 0
                                            && !isVerticalText(pointId) && findSeriesX(pointId) == 1) {
                                        labelText = HmtxTable.fitString(labelText, labelOffsets[row][col]);
                                    }
                                }
                                // Null or empty label text adds no text entry.
                                if (labelText != null && labelText.length() >= 1) {
                                    HashMap textItem = new HashMap<>();
                                    textItem.put("text", labelText);
                                    HashMap textStyle = new HashMap<>();
                                    int labelFontIndex = computeFontSize(pointId, seriesFontIndex, false,
                                            scaleX < scaleY ? scaleX : scaleY, itemIds[row]);
                                    StyleUtil.getStyle(labelFontIndex, this.chartControl.document.getModel().getAttrTable(),
                                            new CharacterStyle());
                                    CompositeFont font = (CompositeFont) labelMetrics.getFont();
                                    String fontName = font.getName();
                                    float fontSize = font.getSize();
                                    int fontStyle = font.getStyle();
                                    CharacterStyle characterStyle = StyleUtil.getStyle(labelFontIndex,
                                            this.chartControl.document.getModel().getAttrTable(),
                                            ChartAccess.textStyleTemplate);
                                    Color fontColor;
                                    // Text color falls back to black when the style gives none.
                                    if (characterStyle != null && characterStyle.getColor() != null) {
                                        fontColor = characterStyle.getColor();
                                    } else {
                                        fontColor = Color.black;
                                    }
                                    textStyle.put("font_name", fontName);
                                    textStyle.put("font_size", fontSize);
                                    textStyle.put("font_style", fontStyle);
                                    textStyle.put("font_color",
                                            new int[]{fontColor.getRed(), fontColor.getGreen(), fontColor.getBlue()});
                                    textStyle.put("degree", 0);
                                    textItem.put("textStyle", textStyle);
                                    // 文本在图例项右侧的剩余宽度内居中
                                    textItem.put("x", posX + keySize + (posW - (keySize + 6)
                                            - labelMetrics.stringWidth(labelText, labelFill, false,
                                                    font.compositeStyle)) / 2.0F + 4.0F);
                                    textItem.put("y", posY);
                                    textList.add(textItem);
                                }
                            }
                        }
                    }
                }
                // pointFlag still at -2 means no point in any row reached the merge step, so the
                // chart-level label flags are reported instead. This only happens when the row has
                // at least one point slot.
                if (pointCount > 0 && pointFlag == -2) {
                    pointFlag = CommonKit.getChartAttribute(this.chartControl.document, this.chartControl.chartIndex,
                            196608, 31, -134);
                    map.put("pointFlag", pointFlag);
                }
            }
            map.put("dataLabelsArea", areaList);
            map.put("dataLabelItems", symbolList);
            map.put("dataLabelsText", textList);
            return map;
        }
        return null;
    }
}
