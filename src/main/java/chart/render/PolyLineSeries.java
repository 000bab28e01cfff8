/*
 * Draws a chart's line-type series from the pixel polylines in seriesPoints: straight, styled or
 * smoothed segments, point markers and, for kinds other than 4, drop lines, high-low lines and
 * up/down bars between the first and last series. refresh lays the points out, sets the trend
 * flags and computes symbolSize, which drawItem uses to widen its clip, so refresh must run before
 * drawing. hitTest2 and hitTest map a mouse point to a packed series/point code or an overlay
 * code. handlePress, onDrag and onRelease share prevPoint, dragPoint and nextPoint to drag one
 * point and write back its value. getAttributes exports the same geometry and styles as nested
 * maps.
 */
package chart.render;

import app.chart.data.ChartUtil;
import app.data.series.SeriesData;
import app.doc.util.EditorHelper;
import app.geom.util.GeometryUtil;
import app.graphics.model.palette.BarPalette;
import app.shape.draw.ShapeUtil;
import emo.chart.control.ChartAccess;
import game.commonkit.ColorUtil;
import game.commonkit.CommonKit;
import game.commonkit.DlgUtility;
import game.commonkit.DrawMode;
import game.commonkit.PaintUtil;
import emo.doors.AttributeReader;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.CubicCurve2D;
import java.util.ArrayList;
import java.util.HashMap;

public class PolyLineSeries extends AbstractSeriesRenderer {
    Rectangle bounds;
    /**
     * Reusable 6 by 6 square around the selected point. handlePress sets it first in unscaled
     * polyline pixels and then multiplies it by the current scale factors; it is created on the
     * first press and kept until clear drops it.
     */
    Rectangle handleBounds;
    /**
     * Screen position of the point being dragged, including the auxiliary handle padding.
     * handlePress resets it to null, the first onDrag seeds it from the point's polyline position,
     * and later drags move only one of its coordinates.
     */
    Point dragPoint;
    /**
     * prevPoint and nextPoint hold the neighbours of the pressed point, in the same padded
     * coordinates as dragPoint, captured by handlePress; each stays null when the pressed point
     * has no neighbour on that side, so the connector for that side gets a null end.
     */
    Point prevPoint;
    Point nextPoint;
    /**
     * Largest marker size in pixels among all series and, with per-point styles, all points.
     * computeSymbolSize rebuilds it on each refresh, drawItem grows its clip by half of it on
     * every side so markers on the plot edge are not cut, and getAttributes reports it as
     * maxSymbol.
     */
    private int symbolSize;

    /**
     * Rebuilds layout-derived state in a fixed order: the trend flags are cleared, the points are
     * laid out again, and only then are the trend bits and symbolSize recomputed from the new hit
     * polygons and validity flags.
     */
    @Override
    public void refresh() {
        // Cleared first because updateTrendFlags only ORs bits in; without this reset a bit from
        // an earlier layout would survive into the new one.
        flags = 0;
        invalidate();
        super.layout(false);
        // Trend bits are gathered only when the up/down bar setting reads 1 and the kind is not 4,
        // the same test drawItem applies before drawing the bars.
        if (CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, -120) == 1 && getKind() != 4) {
            updateTrendFlags();
        }
        // Must follow the layout, since the marker checks inside read each point's validity flag
        // from the freshly built seriesPoints.
        computeSymbolSize();
    }

    /**
     * Paints every series in stages: for each series its line segments point by point (straight,
     * styled or smoothed, then gap-bridging segments) followed by its markers; after all series,
     * the drop lines, high-low lines and up/down bars. All geometry comes from
     * seriesPoints[s].hitPolygon in unscaled pixels and is multiplied by scaleX and scaleY here.
     * The caller's clip is saved on entry and put back on exit, so clip changes never leak out.
     */
    @Override
    public void drawItem(Graphics graphics, boolean printing, int mode, float scaleX, float scaleY) {
        // A disabled renderer paints nothing and leaves the clip untouched.
        if (disabled) {
            return;
        }
        int itemCount = chartControl.getItemCount();
        Graphics2D g2d = (Graphics2D) graphics;
        // Saved so that both the marker-widened clip below and the plot-only clip for the overlays
        // can be undone at the end.
        Shape clip = g2d.getClip();
        // plotRect is the scaled plot cell; rowOffset and colOffset give the scrolled origin, so
        // (-colOffset, -rowOffset) is the top-left corner the clip is not allowed to pass.
        Rectangle plotRect = chartControl.getAuxHandles().getCellRect(scaleX, scaleY);
        int rowOffset = chartControl.getAuxHandles().getRowOffset(scaleY);
        int colOffset = chartControl.getAuxHandles().getColumnOffset(scaleX);
        Rectangle clipRect = new Rectangle();
        clipRect.setBounds(-colOffset, -rowOffset, plotRect.width, plotRect.height);
        // The clip starts half a symbol above and left of the plot so markers on the top or left
        // edge stay whole, but never before the scrolled origin. Example: plotRect.y 10,
        // symbolSize 8, rowOffset 0 gives 10 - 4 = 6, which is not below 0, so clipRect.y is 6;
        // with plotRect.y 2 the value -2 lies below 0 and clipRect.y is pinned to 0.
        clipRect.y = plotRect.y - symbolSize / 2 < -rowOffset ? -rowOffset : plotRect.y - symbolSize / 2;
        clipRect.x = plotRect.x - symbolSize / 2 < -colOffset ? -colOffset : plotRect.x - symbolSize / 2;
        int clipHeight;
        // The height adds one full symbol, half above and half below. When the top was pinned to
        // the origin, the absolute value of the pinned y is added as well; otherwise two extra
        // pixels are added. Example: height 200, symbolSize 8, not pinned gives 200 + 8 + 2 = 210.
        if (plotRect.y - symbolSize / 2 < -rowOffset) {
            clipHeight = Math.abs(clipRect.y) + plotRect.height + symbolSize;
        } else {
            clipHeight = plotRect.height + symbolSize + 2;
        }
        int clipWidth;
        // Same widening for the width, but without the two extra pixels in the unpinned case.
        if (plotRect.x - symbolSize / 2 < -colOffset) {
            clipWidth = Math.abs(clipRect.x) + plotRect.width + symbolSize;
        } else {
            clipWidth = plotRect.width + symbolSize;
        }
        // Both sizes are capped at the control's scaled height and width limits minus 3 pixels, so
        // a large symbol margin cannot push the clip past the drawable area.
        clipRect.height = clipHeight > chartControl.getHeightLimit(scaleY) - 3 ? chartControl.getHeightLimit(scaleY) - 3 : clipHeight;
        clipRect.width = clipWidth > chartControl.getWidthLimit(scaleX) - 3 ? chartControl.getWidthLimit(scaleX) - 3 : clipWidth;
        // clipRect intersects the caller's clip instead of replacing it; the lines and markers of
        // all series are drawn under this combined clip.
        g2d.clipRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        // kind and subKind describe the whole renderer; the origin values from chartControl serve
        // as the default sub kind for series whose own type attribute is unset while the
        // renderer's kind equals the default kind.
        int kind = getKind();
        int subKind = getSlot();
        int defaultKind = chartControl.getOriginX();
        int defaultSubKind = chartControl.getOriginY();
        // curveMode steers gap handling: any non-zero value enables the bridging pass further
        // down, and the value 2 also suppresses smoothed segments whose neighbours are missing.
        int curveMode = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, -196);
        // When set, line and marker colours are picked by point index with itemCount as the count,
        // instead of by series id with colorOffset.
        boolean varyColors = isHighlightedFlag();
        // Bit 0 of this setting switches the connecting lines on; with it clear only markers are
        // drawn.
        boolean showLines = CommonKit.isBitSet(CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, -124), 0);
        // Marker sizes and themed marker widths use markerScale; under a fixed scale the constant
        // 0.78125 replaces scaleX, so those sizes stop following the current X scale.
        float markerScale = scaleX;
        if (chartControl.useFixedScale()) {
            markerScale = 0.78125F;
        }
        // When set, every point may carry its own line and marker style refs, looked up by (series
        // id << 16) + point index and falling back to the series refs.
        boolean pointStyles = isStackedFlag();
        int seriesCount = itemIds.length;
        Graphics2D g2 = (Graphics2D) graphics;
        float printScale = 1.0F;
        boolean scalePrint = false;
        // While printing on an OS value other than 1, printScale becomes 72 divided by
        // defaultSize[0]; a defaultSize[0] of 96, for example, gives 0.75. scalePrint lets
        // needsScaling request the device-scaled bracket used around styled lines.
        if (printing && UIConstants.OS != 1) {
            printScale = 72.0F / EditorHelper.defaultSize[0];
            scalePrint = true;
        }
        // Style settings shared by every series and point, read once here rather than inside the
        // loops.
        int colorOffset = ChartUtil.getColorOffset(chartControl.document, chartControl.chartIndex);
        int colorStyle = CommonKit.getColorStyle(chartControl.document, chartControl.chartIndex);
        int chartStyle = CommonKit.getChartStyle(chartControl.document, chartControl.chartIndex);
        int styleVariant = CommonKit.getStyleVariant(chartControl.document, chartControl.chartIndex);
        int quickStyle = CommonKit.getQuickStyle(chartControl.document, chartControl.chartIndex);
        // Category type of the primary axis; together with the kind it decides whether raw values
        // take part in the gap test.
        int categoryType = primaryAxis.getCategoryType();
        // Series are painted in array order, so later series lie on top of earlier ones; hitTest2
        // searches from the last series, so the first one it finds is the one painted on top.
        for (int s = 0; s < seriesCount; s++) {
            // A type attribute of -1 means unset: the series then takes the chart's default sub
            // kind when the renderer's kind equals the default kind, otherwise the renderer's own
            // slot. A set attribute contributes its low 16 bits, so 0x00050002 yields sub kind 2.
            int typeAttr = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, itemIds[s], 16243);
            int seriesSubKind;
            if (typeAttr == -1) {
                if (defaultKind == kind) {
                    seriesSubKind = defaultSubKind;
                } else {
                    seriesSubKind = subKind;
                }
            } else {
                seriesSubKind = typeAttr & 0xffff;
            }
            // Series-level line style. An unset or zero line type on kind 4 sub kind 0 is forced
            // to 1, so such series take the styled-line path with type 1, because the default path
            // below excludes kind 4 sub kind 0.
            int lineRef = CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex, 655360, itemIds[s], 72);
            int lineType = CommonKit.getStyleValue(chartControl.document, 268435487, lineRef, -155);
            if ((lineType == -1 || lineType == 0) && getKind() == 4 && seriesSubKind == 0) {
                lineType = 1;
            }
            int linePattern = CommonKit.getStyleValue(chartControl.document, 268435487, lineRef, -154);
            // Pattern, width, colour, marker flag and scaling need are resolved once per series;
            // points without their own style ref reuse these values untouched.
            float lineWidth = ChartColors.getLineWidth(chartControl.document, -1, lineRef);
            Color lineColor = ChartColors.getLineColor(chartControl.document, itemIds[s], lineRef, lineType, colorOffset, chartStyle, colorStyle, styleVariant);
            int markerRef = CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex, 655360, itemIds[s], 30);
            int markerFlag = CommonKit.getStyleValue(chartControl.document, 268435490, markerRef, -163);
            boolean deviceScale = ChartColors.needsScaling(chartControl.document, lineRef, scalePrint);
            // validCount counts the points whose validity flag is set; the styled-line branch
            // compares point indices against it to pick its long-series case.
            int validCount = 0;
            int pointTotal = seriesPoints[s].count;
            double[] values = getSeriesValues(s);
            for (int j = 0; j < pointTotal; j++) {
                if (seriesPoints[s].getFlag(j)) {
                    validCount++;
                }
            }
            double[] rawValues = getRawValues(s);
            // Raw values join the gap test when they exist on a category type 2 axis, when the
            // category type is 1 on kind 4, or on kind 8 regardless; && binds tighter than || in
            // this expression.
            int useRaw = rawValues != null && categoryType == 2 || categoryType == 1 && getKind() == 4 || getKind() == 8 ? 1 : 0;
            // skipGaps stays 0 when the series has no series data. With data, it becomes 1 when
            // the attribute is present (not Integer.MAX_VALUE) and its bit 2 is clear: a value of
            // 1 gives 1, a value of 4 gives 0. Set, a segment whose predecessor is invalid is
            // drawn from the nearest earlier finite value instead.
            int skipGaps = 0;
            SeriesData seriesData = ChartUtil.getSeriesData(chartControl.document, chartControl.chartIndex, itemIds[s]);
            if (seriesData != null) {
                int attr = AttributeReader.getValue(seriesData.getAttrs(), 16240);
                skipGaps = attr != Integer.MAX_VALUE && (attr >> 2 & 1) == 0 ? 1 : 0;
            }
            // Smoothing is on when the series attribute is 1, or when it is unset (-1) on kind 4
            // with sub kind 3 or 4; in both cases the series needs more than two points. isSmooth
            // applies the same rule for getAttributes.
            int smoothAttr = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, itemIds[s], 16397);
            int smooth = (smoothAttr != 1 && (smoothAttr != -1 || kind != 4 || seriesSubKind != 3 && seriesSubKind != 4) ? 0 : 1) & (seriesPoints[s].count > 2 ? 1 : 0);
            // Runs over the chart's item count; points beyond this series' own count are skipped,
            // so series of different lengths can share one loop.
            for (int pt = 0; pt < itemCount; pt++) {
                if (pt < seriesPoints[s].count) {
                    int pointLineRef;
                    int pointMarkerRef;
                    // Per-point refs of -1 fall back to the series refs; the comparisons that
                    // follow then reuse the values already read instead of querying the style
                    // again.
                    if (pointStyles) {
                        int ref = CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex, 327680, (itemIds[s] << 16) + pt, 74);
                        pointLineRef = ref == -1 ? lineRef : ref;
                        int ref2 = CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex, 327680, (itemIds[s] << 16) + pt, 30);
                        pointMarkerRef = ref2 == -1 ? markerRef : ref2;
                    } else {
                        pointLineRef = lineRef;
                        pointMarkerRef = markerRef;
                    }
                    int pointMarkerFlag;
                    if (pointMarkerRef == markerRef) {
                        pointMarkerFlag = markerFlag;
                    } else {
                        pointMarkerFlag = CommonKit.getStyleValue(chartControl.document, 268435490, pointMarkerRef, -163);
                    }
                    float pointLineWidth;
                    int pointLinePattern;
                    int pointLineType;
                    Color pointLineColor;
                    boolean pointDeviceScale;
                    // For a point with its own line ref only the type and scaling need are read;
                    // pattern, width and colour go to drawStyledLine as -1, -1.0 and null together
                    // with that ref.
                    if (pointLineRef == lineRef) {
                        pointLineWidth = lineWidth;
                        pointLinePattern = linePattern;
                        pointLineType = lineType;
                        pointLineColor = lineColor;
                        pointDeviceScale = deviceScale;
                    } else {
                        pointLineType = CommonKit.getStyleValue(chartControl.document, 268435487, pointLineRef, -155);
                        pointLinePattern = -1;
                        pointLineWidth = -1.0F;
                        pointLineColor = null;
                        pointDeviceScale = ChartColors.needsScaling(chartControl.document, pointLineRef, scalePrint);
                    }
                    // In black-and-white mode a point that shows neither a marker nor line type 2
                    // is drawn with drawMode 2. Before that test, a missing marker counts as
                    // present for kind 4 sub kinds 2 and 4 and kind 2 sub kinds 0 to 2, and an
                    // unset line type on kind 4 sub kind 0 counts as 1.
                    int drawMode = mode;
                    if (mode == DrawMode.BLACK_WHITE) {
                        int effLineType = pointLineType;
                        if (pointLineType < 1 && kind == 4 && seriesSubKind == 0) {
                            effLineType = 1;
                        }
                        if (pointMarkerFlag < 1
                                && (kind == 4 && (seriesSubKind == 2 || seriesSubKind == 4) || kind == 2 && (seriesSubKind == 0 || seriesSubKind == 1 || seriesSubKind == 2))) {
                            pointMarkerFlag = 1;
                        }
                        if (pointMarkerFlag != 1 && effLineType != 2) {
                            drawMode = 2;
                        }
                    }
                    // smoothPoint starts from the series setting and may be cleared for this point
                    // only, when its neighbours rule out a curve.
                    int smoothPoint = smooth;
                    // Segments run from pt - 1 to pt, so point 0 never starts one. An invalid
                    // point only gets a segment in stacked charts, for series after the first.
                    boolean valid = seriesPoints[s].getFlag(pt);
                    if ((valid || stacked && s > 0) && pt > 0) {
                        int drawSegment = 1;
                        // With smoothing and curveMode 2, a curve whose neighbours are missing is
                        // not drawn in this pass. Example: at pt 1 with point 2 invalid,
                        // drawSegment becomes 0; in the middle both pt + 1 and pt - 2 must be
                        // valid; at the last point pt - 2 must be valid. Other curve modes always
                        // draw.
                        if (smoothPoint != 0) {
                            if (pt == 1) {
                                drawSegment = !seriesPoints[s].getFlag(pt + 1) && curveMode == 2 ? 0 : 1;
                            } else if (pt < seriesPoints[s].count - 1) {
                                drawSegment = seriesPoints[s].getFlag(pt + 1) && seriesPoints[s].getFlag(pt - 2) || curveMode != 2 ? 1 : 0;
                            } else {
                                drawSegment = !seriesPoints[s].getFlag(pt - 2) && curveMode == 2 ? 0 : 1;
                            }
                        }
                        if ((drawSegment != 0 || stacked && s > 0) && showLines) {
                            // first, prev, pos and next are point indices handed to buildCurve,
                            // with -1 for unused. A smoothed segment whose needed neighbours are
                            // invalid falls back to a straight one by clearing smoothPoint.
                            int first = -1;
                            int prev = -1;
                            int next = -1;
                            int pos = -1;
                            if (smoothPoint != 0) {
                                // At pt 1 there is no pt - 2: the curve uses first 0, next 2 and
                                // pos 1, which selects buildCurve's start case.
                                if (pt == 1) {
                                    if (!seriesPoints[s].getFlag(pt + 1)) {
                                        smoothPoint = 0;
                                    } else {
                                        first = pt - 1;
                                        next = pt + 1;
                                        pos = pt;
                                    }
                                } else if (pt < seriesPoints[s].count - 1) {
                                    // In the middle: with pt - 2 invalid but pt + 1 valid the
                                    // previous point doubles as first; with both outer neighbours
                                    // invalid the segment is straight; otherwise first is pt - 2.
                                    // Example at pt 4 with all points valid: first 2, prev 3, next
                                    // 5, pos 4.
                                    if (!seriesPoints[s].getFlag(pt - 2) && seriesPoints[s].getFlag(pt + 1)) {
                                        first = pt - 1;
                                        prev = pt - 1;
                                        next = pt + 1;
                                        pos = pt;
                                    } else if (!seriesPoints[s].getFlag(pt + 1) && !seriesPoints[s].getFlag(pt - 2)) {
                                        smoothPoint = 0;
                                    } else {
                                        first = pt - 2;
                                        prev = pt - 1;
                                        next = pt + 1;
                                        pos = pt;
                                    }
                                } else if (!seriesPoints[s].getFlag(pt - 2)) {
                                    smoothPoint = 0;
                                } else {
                                    first = pt - 2;
                                    prev = pt - 1;
                                    pos = pt;
                                }
                            }
                            if (smoothPoint == 0) {
                                // Straight segment with the default line style; kind 4 sub kind 0
                                // is excluded here, and its forced type 1 goes through the styled
                                // path instead.
                                if (pointLineType < 1 && (kind != 4 || seriesSubKind != 0)) {
                                    // With varyColors, drawLine gets the point index and itemCount
                                    // in place of the series id and colorOffset, so the colour
                                    // follows the point.
                                    if (varyColors) {
                                        // Normal case: the previous point is valid and the two
                                        // neighbours are joined directly.
                                        if (seriesPoints[s].getFlag(pt - 1)) {
                                            ChartColors.drawLine(pt, graphics, (int) (seriesPoints[s].hitPolygon.xpoints[pt - 1] * scaleX),
                                                    (int) (seriesPoints[s].hitPolygon.ypoints[pt - 1] * scaleY),
                                                    (int) (seriesPoints[s].hitPolygon.xpoints[pt] * scaleX),
                                                    (int) (seriesPoints[s].hitPolygon.ypoints[pt] * scaleY), drawMode, itemCount, chartStyle, colorStyle,
                                                    styleVariant, quickStyle, scaleX, kind);
                                        } else if (skipGaps != 0) {
                                            // With skipGaps set, the scan walks back from pt - 1
                                            // down to index 1 and joins pt to the first finite
                                            // value found; when none is found nothing is drawn.
                                            for (int back = pt - 1; back > 0; back--) {
                                                if (!Double.isNaN(values[back]) && !Double.isInfinite(values[back])) {
                                                    ChartColors.drawLine(pt, graphics, (int) (seriesPoints[s].hitPolygon.xpoints[back] * scaleX),
                                                            (int) (seriesPoints[s].hitPolygon.ypoints[back] * scaleY),
                                                            (int) (seriesPoints[s].hitPolygon.xpoints[pt] * scaleX),
                                                            (int) (seriesPoints[s].hitPolygon.ypoints[pt] * scaleY), drawMode, itemCount, chartStyle,
                                                            colorStyle, styleVariant, quickStyle, scaleX, kind);
                                                    break;
                                                }
                                            }
                                        } else if (pt > 0 && !Double.isNaN(values[pt - 1])
                                                && !Double.isInfinite(values[pt - 1])
                                                && (useRaw == 0 || useRaw != 0 && Double.isNaN(rawValues[pt - 1]))) {
                                            // Without skipGaps, a segment from an invalid
                                            // predecessor is drawn only when that predecessor's
                                            // value is still finite and, with raw values in use,
                                            // its raw value is NaN.
                                            ChartColors.drawLine(pt, graphics, (int) (seriesPoints[s].hitPolygon.xpoints[pt - 1] * scaleX),
                                                    (int) (seriesPoints[s].hitPolygon.ypoints[pt - 1] * scaleY),
                                                    (int) (seriesPoints[s].hitPolygon.xpoints[pt] * scaleX),
                                                    (int) (seriesPoints[s].hitPolygon.ypoints[pt] * scaleY), drawMode, itemCount, chartStyle, colorStyle,
                                                    styleVariant, quickStyle, scaleX, kind);
                                        }
                                    } else if (seriesPoints[s].getFlag(pt - 1)) {
                                        // The same three cases with series colouring: drawLine
                                        // receives the series id and colorOffset.
                                        ChartColors.drawLine(itemIds[s], graphics, (int) (seriesPoints[s].hitPolygon.xpoints[pt - 1] * scaleX),
                                                (int) (seriesPoints[s].hitPolygon.ypoints[pt - 1] * scaleY),
                                                (int) (seriesPoints[s].hitPolygon.xpoints[pt] * scaleX),
                                                (int) (seriesPoints[s].hitPolygon.ypoints[pt] * scaleY), drawMode, colorOffset, chartStyle, colorStyle,
                                                styleVariant, quickStyle, scaleX, kind);
                                    } else if (skipGaps != 0) {
                                        for (int back = pt - 1; back > 0; back--) {
                                            if (!Double.isNaN(values[back]) && !Double.isInfinite(values[back])) {
                                                ChartColors.drawLine(itemIds[s], graphics, (int) (seriesPoints[s].hitPolygon.xpoints[back] * scaleX),
                                                        (int) (seriesPoints[s].hitPolygon.ypoints[back] * scaleY),
                                                        (int) (seriesPoints[s].hitPolygon.xpoints[pt] * scaleX),
                                                        (int) (seriesPoints[s].hitPolygon.ypoints[pt] * scaleY), drawMode, colorOffset, chartStyle,
                                                        colorStyle, styleVariant, quickStyle, scaleX, kind);
                                                break;
                                            }
                                        }
                                    } else if (pt > 0 && !Double.isNaN(values[pt - 1]) && !Double.isInfinite(values[pt - 1])
                                            && (useRaw == 0 || useRaw != 0 && Double.isNaN(rawValues[pt - 1]))) {
                                        ChartColors.drawLine(itemIds[s], graphics, (int) (seriesPoints[s].hitPolygon.xpoints[pt - 1] * scaleX),
                                                (int) (seriesPoints[s].hitPolygon.ypoints[pt - 1] * scaleY),
                                                (int) (seriesPoints[s].hitPolygon.xpoints[pt] * scaleX),
                                                (int) (seriesPoints[s].hitPolygon.ypoints[pt] * scaleY), drawMode, colorOffset, chartStyle, colorStyle,
                                                styleVariant, quickStyle, scaleX, kind);
                                    }
                                } else if (pointLineType >= 1) {
                                    float segScaleX = scaleX;
                                    float segScaleY = scaleY;
                                    // For device-scaled printing the graphics is scaled by 1 /
                                    // printScale and the coordinates by scale * printScale; the
                                    // product equals the plain scale, so positions stay the same.
                                    // Every path through this branch reaches the undo below, which
                                    // keeps the graphics transform balanced.
                                    if (pointDeviceScale) {
                                        g2.scale(1.0F / printScale, 1.0F / printScale);
                                        segScaleX = scaleX * printScale;
                                        segScaleY = scaleY * printScale;
                                    }
                                    // Long series: with more than 200 valid points, indices before
                                    // the last validCount / 200 take this case. Example: 1000
                                    // valid points give 5, so indices below 995 qualify. An
                                    // invalid current point, which only stacked charts reach here,
                                    // is joined from pt - 1 to the nearest earlier finite value,
                                    // scanning from pt itself.
                                    if (seriesPoints[s].getFlag(pt - 1) && validCount > 200 && pt < validCount - validCount / 200) {
                                        if (!seriesPoints[s].getFlag(pt)) {
                                            for (int back = pt; back > 0; back--) {
                                                if (!Double.isNaN(values[back]) && !Double.isInfinite(values[back])) {
                                                    ChartColors.drawStyledLine(true, chartControl.document, itemIds[s], pointLineRef, graphics,
                                                            seriesPoints[s].hitPolygon.xpoints[pt - 1], seriesPoints[s].hitPolygon.ypoints[pt - 1],
                                                            seriesPoints[s].hitPolygon.xpoints[back], seriesPoints[s].hitPolygon.ypoints[back], pointLineWidth,
                                                            pointLinePattern, pointLineColor, pointLineType, 1, 1, printing, drawMode, segScaleX, segScaleY,
                                                            colorOffset, chartStyle, colorStyle, styleVariant);
                                                    break;
                                                }
                                            }
                                        } else {
                                            ChartColors.drawStyledLine(true, chartControl.document, itemIds[s], pointLineRef, graphics,
                                                    seriesPoints[s].hitPolygon.xpoints[pt - 1], seriesPoints[s].hitPolygon.ypoints[pt - 1],
                                                    seriesPoints[s].hitPolygon.xpoints[pt], seriesPoints[s].hitPolygon.ypoints[pt], pointLineWidth,
                                                    pointLinePattern, pointLineColor, pointLineType, 1, 1, printing, drawMode, segScaleX, segScaleY,
                                                    colorOffset, chartStyle, colorStyle, styleVariant);
                                        }
                                    } else if (seriesPoints[s].getFlag(pt - 1)) {
                                        // Previous point valid: a plain styled segment from pt - 1
                                        // to pt.
                                        ChartColors.drawStyledLine(true, chartControl.document, itemIds[s], pointLineRef, graphics,
                                                seriesPoints[s].hitPolygon.xpoints[pt - 1], seriesPoints[s].hitPolygon.ypoints[pt - 1],
                                                seriesPoints[s].hitPolygon.xpoints[pt], seriesPoints[s].hitPolygon.ypoints[pt], pointLineWidth,
                                                pointLinePattern, pointLineColor, pointLineType, 1, 1, printing, drawMode, segScaleX, segScaleY,
                                                colorOffset, chartStyle, colorStyle, styleVariant);
                                    } else if (skipGaps != 0) {
                                        // skipGaps: pt is joined to the nearest earlier finite
                                        // value, scanning from pt - 1 down to index 1.
                                        for (int back = pt - 1; back > 0; back--) {
                                            if (!Double.isNaN(values[back]) && !Double.isInfinite(values[back])) {
                                                ChartColors.drawStyledLine(true, chartControl.document, itemIds[s], pointLineRef, graphics,
                                                        seriesPoints[s].hitPolygon.xpoints[back], seriesPoints[s].hitPolygon.ypoints[back],
                                                        seriesPoints[s].hitPolygon.xpoints[pt], seriesPoints[s].hitPolygon.ypoints[pt], pointLineWidth,
                                                        pointLinePattern, pointLineColor, pointLineType, 1, 1, printing, drawMode, segScaleX, segScaleY,
                                                        colorOffset, chartStyle, colorStyle, styleVariant);
                                                break;
                                            }
                                        }
                                    } else if (pt > 0 && !Double.isNaN(values[pt - 1]) && !Double.isInfinite(values[pt - 1])
                                            && (useRaw == 0 || useRaw != 0 && !Double.isNaN(rawValues[pt - 1]))) {
                                        // Otherwise the segment from an invalid predecessor is
                                        // drawn when that value is finite and, with raw values in
                                        // use, its raw value is not NaN.
                                        ChartColors.drawStyledLine(true, chartControl.document, itemIds[s], pointLineRef, graphics,
                                                seriesPoints[s].hitPolygon.xpoints[pt - 1], seriesPoints[s].hitPolygon.ypoints[pt - 1],
                                                seriesPoints[s].hitPolygon.xpoints[pt], seriesPoints[s].hitPolygon.ypoints[pt], pointLineWidth,
                                                pointLinePattern, pointLineColor, pointLineType, 1, 1, printing, drawMode, segScaleX, segScaleY,
                                                colorOffset, chartStyle, colorStyle, styleVariant);
                                    }
                                    // Undoes the graphics scaling applied at the start of this
                                    // branch.
                                    if (pointDeviceScale) {
                                        g2.scale(printScale, printScale);
                                    }
                                }
                            } else if (pointLineType < 1 && (kind != 4 || seriesSubKind != 0) || pointLineType >= 1) {
                                float segScaleX = scaleX;
                                float segScaleY = scaleY;
                                if (pointDeviceScale) {
                                    g2.scale(1.0F / printScale, 1.0F / printScale);
                                    segScaleX = scaleX * printScale;
                                    segScaleY = scaleY * printScale;
                                }
                                // The curve starts at pt - 1, so nothing is drawn when that point
                                // is invalid.
                                if (seriesPoints[s] != null && seriesPoints[s].getFlag(pt - 1)) {
                                    // buildCurve refills and returns the shared ChartColors.curve
                                    // object on every call, so this shape must be drawn before
                                    // buildCurve is called again.
                                    Shape shape = buildCurve(s, pt, first, prev, pos, next, segScaleX, segScaleY);
                                    if (varyColors) {
                                        ChartColors.drawStyledCurve(chartControl.document, pt, pointLineRef, graphics, shape, printing, drawMode,
                                                itemCount, chartStyle, colorStyle, styleVariant, quickStyle, segScaleX);
                                    } else {
                                        ChartColors.drawStyledCurve(chartControl.document, itemIds[s], pointLineRef, graphics, shape, printing,
                                                drawMode, colorOffset, chartStyle, colorStyle, styleVariant, quickStyle, segScaleX);
                                    }
                                }
                                if (pointDeviceScale) {
                                    g2.scale(printScale, printScale);
                                }
                            }
                        }
                    }
                    // Gap-bridging pass: with any non-zero curveMode, lines on, not stacked and
                    // the current point valid, the point is also joined to the nearest earlier
                    // valid point, across any invalid ones. smoothPoint keeps whatever the pass
                    // above left in it, so a point that pass made straight is bridged straight
                    // too.
                    if (curveMode != 0 && CommonKit.isBitSet(CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, -124), 0)
                            && !stacked && valid) {
                        // nearest earlier valid point
                        int prevValid;
                        // Walks back from pt - 1 to the nearest index below this series' count
                        // whose flag is set; it ends at -1 when there is none, and then nothing is
                        // bridged.
                        for (prevValid = pt - 1; prevValid >= 0 && (prevValid >= seriesPoints[s].count || !seriesPoints[s].getFlag(prevValid)); prevValid--) {}
                        if (prevValid >= 0) {
                            int first = -1;
                            int prev = -1;
                            int next = -1;
                            int pos = -1;
                            // Neighbour search for the bridging curve, skipping invalid points in
                            // both directions. Example with flags T T F T T: at pt 3, prevValid is
                            // 1, prev 1, first 0, next 4 and pos 3.
                            if (smoothPoint != 0) {
                                // At pt 1 the index 1 is used for first and, when point 2 is
                                // valid, for next as well; otherwise next is the first valid index
                                // after pt. With no valid point after pt, first stays -1 and the
                                // bridge is drawn straight.
                                if (pt == 1) {
                                    if (seriesPoints[s].flags[pt + 1]) {
                                        first = 1;
                                        next = 1;
                                        pos = pt;
                                    } else if (!seriesPoints[s].flags[pt + 1]) {
                                        for (int j = pt + 1; j < seriesPoints[s].count; j++) {
                                            if (seriesPoints[s].getFlag(j)) {
                                                first = 1;
                                                next = j;
                                                pos = pt;
                                                break;
                                            }
                                        }
                                    }
                                    if (first == -1) {
                                        smoothPoint = 0;
                                    }
                                } else if (pt < seriesPoints[s].count - 1) {
                                    int j = prevValid;
                                    // prev is the nearest valid index at or below prevValid, which
                                    // is prevValid itself since it is valid, and first is the next
                                    // valid index below that; when either is missing the bridge
                                    // turns straight.
                                    if (prevValid != 0) {
                                        pos = pt;
                                        for (; j >= 0; j--) {
                                            if (seriesPoints[s].getFlag(j)) {
                                                prev = j;
                                                j--;
                                                break;
                                            }
                                        }
                                        if (prev == -1) {
                                            smoothPoint = 0;
                                        } else {
                                            for (; j >= 0; j--) {
                                                if (seriesPoints[s].getFlag(j)) {
                                                    first = j;
                                                    break;
                                                }
                                            }
                                            if (first == -1) {
                                                smoothPoint = 0;
                                            }
                                        }
                                    } else {
                                        // When prevValid is 0 there is nothing before it, so first
                                        // becomes 0 and pos 1, which sends buildCurve into its
                                        // start case.
                                        first = prevValid;
                                        pos = 1;
                                    }
                                    if (smoothPoint != 0) {
                                        for (int k = pt + 1; k < seriesPoints[s].count; k++) {
                                            if (seriesPoints[s].getFlag(k)) {
                                                next = k;
                                                break;
                                            }
                                        }
                                        // With no valid point after pt, pos moves to the last
                                        // index so buildCurve takes its end case.
                                        if (next == -1) {
                                            pos = seriesPoints[s].count - 1;
                                        }
                                    }
                                } else {
                                    // Last point: the same backward search, but no next point is
                                    // looked for.
                                    int j = prevValid;
                                    if (prevValid != 0) {
                                        pos = pt;
                                        for (; j >= 0; j--) {
                                            if (seriesPoints[s].getFlag(j)) {
                                                prev = j;
                                                j--;
                                                break;
                                            }
                                        }
                                        if (prev == -1) {
                                            smoothPoint = 0;
                                        } else {
                                            for (; j >= 0; j--) {
                                                if (seriesPoints[s].getFlag(j)) {
                                                    first = j;
                                                    break;
                                                }
                                            }
                                            if (first == -1) {
                                                smoothPoint = 0;
                                            }
                                        }
                                    } else {
                                        first = prevValid;
                                        pos = 1;
                                    }
                                }
                            }
                            // Straight bridge: default-styled lines go from prevValid to pt
                            // through drawLine, and continue moves on to the next point, since
                            // nothing else follows for this one.
                            if (smoothPoint == 0) {
                                if (pointLineType < 1 && (kind != 4 || seriesSubKind != 0)) {
                                    if (varyColors) {
                                        ChartColors.drawLine(pt, graphics, (int) (seriesPoints[s].hitPolygon.xpoints[prevValid] * scaleX),
                                                (int) (seriesPoints[s].hitPolygon.ypoints[prevValid] * scaleY),
                                                (int) (seriesPoints[s].hitPolygon.xpoints[pt] * scaleX),
                                                (int) (seriesPoints[s].hitPolygon.ypoints[pt] * scaleY), drawMode, itemCount, chartStyle, colorStyle,
                                                styleVariant, quickStyle, scaleX, 0);
                                        continue;
                                    }
                                    ChartColors.drawLine(itemIds[s], graphics, (int) (seriesPoints[s].hitPolygon.xpoints[prevValid] * scaleX),
                                            (int) (seriesPoints[s].hitPolygon.ypoints[prevValid] * scaleY), (int) (seriesPoints[s].hitPolygon.xpoints[pt] * scaleX),
                                            (int) (seriesPoints[s].hitPolygon.ypoints[pt] * scaleY), drawMode, colorOffset, chartStyle, colorStyle,
                                            styleVariant, quickStyle, scaleX, kind);
                                    continue;
                                }
                                // Styled straight bridge inside the same device-scaling bracket.
                                // With skipGaps the scan starts at pt, which is valid, so the
                                // segment ends at pt when its value is finite. Otherwise the
                                // segment runs from prevValid to prevValid - 1, drawn only when
                                // that earlier value is finite and, with raw values in use, its
                                // raw value is not NaN.
                                if (pointLineType >= 1) {
                                    float segScaleX = scaleX;
                                    float segScaleY = scaleY;
                                    if (pointDeviceScale) {
                                        g2.scale(1.0F / printScale, 1.0F / printScale);
                                        segScaleX = scaleX * printScale;
                                        segScaleY = scaleY * printScale;
                                    }
                                    if (skipGaps != 0) {
                                        for (int back = pt; back > 0; back--) {
                                            if (!Double.isNaN(values[back]) && !Double.isInfinite(values[back])) {
                                                ChartColors.drawStyledLine(true, chartControl.document, itemIds[s], pointLineRef, graphics,
                                                        seriesPoints[s].hitPolygon.xpoints[prevValid], seriesPoints[s].hitPolygon.ypoints[prevValid],
                                                        seriesPoints[s].hitPolygon.xpoints[back], seriesPoints[s].hitPolygon.ypoints[back], pointLineWidth,
                                                        pointLinePattern, pointLineColor, pointLineType, 0, 2, printing, drawMode, segScaleX, segScaleY,
                                                        colorOffset, chartStyle, colorStyle, styleVariant);
                                                break;
                                            }
                                        }
                                    } else if (prevValid > 0 && !Double.isNaN(values[prevValid - 1]) && !Double.isInfinite(values[prevValid - 1])
                                            && (useRaw == 0 || useRaw != 0 && !Double.isNaN(rawValues[prevValid - 1]))) {
                                        ChartColors.drawStyledLine(true, chartControl.document, itemIds[s], pointLineRef, graphics,
                                                seriesPoints[s].hitPolygon.xpoints[prevValid], seriesPoints[s].hitPolygon.ypoints[prevValid],
                                                seriesPoints[s].hitPolygon.xpoints[prevValid - 1], seriesPoints[s].hitPolygon.ypoints[prevValid - 1],
                                                pointLineWidth, pointLinePattern, pointLineColor, pointLineType, 0, 2, printing, drawMode, segScaleX,
                                                segScaleY, colorOffset, chartStyle, colorStyle, styleVariant);
                                    }
                                    if (pointDeviceScale) {
                                        g2.scale(printScale, printScale);
                                    }
                                }
                                continue;
                            }
                            // Smoothed bridge from the indices chosen above, drawn with
                            // point-indexed or series-indexed colours depending on varyColors.
                            if (pointLineType < 1 && (kind != 4 || seriesSubKind != 0) || pointLineType >= 1) {
                                float segScaleX = scaleX;
                                float segScaleY = scaleY;
                                if (pointDeviceScale) {
                                    g2.scale(1.0F / printScale, 1.0F / printScale);
                                    segScaleX = scaleX * printScale;
                                    segScaleY = scaleY * printScale;
                                }
                                Shape shape = buildCurve(s, pt, first, prev, pos, next, segScaleX, segScaleY);
                                if (varyColors) {
                                    ChartColors.drawStyledCurve(chartControl.document, pt, pointLineRef, graphics, shape, printing, drawMode,
                                            itemCount, chartStyle, colorStyle, styleVariant, quickStyle, segScaleX);
                                } else {
                                    ChartColors.drawStyledCurve(chartControl.document, itemIds[s], pointLineRef, graphics, shape, printing,
                                            drawMode, colorOffset, chartStyle, colorStyle, styleVariant, quickStyle, segScaleX);
                                }
                                if (pointDeviceScale) {
                                    g2.scale(printScale, printScale);
                                }
                            }
                        }
                    }
                }
            }
            // Marker styling for the whole series, used when per-point styles are off. With a
            // marker flag below 1 the theme's marker line width and size apply.
            int markerNone = CommonKit.getStyleValue(chartControl.document, 268435490, markerRef, -163);
            // Themed marker line width, scaled by markerScale and truncated, then raised to at
            // least 1; without a quick style, or with an explicit marker, it is 1.
            int themedWidth = markerNone < 1 && quickStyle > 0 ? (int) (BitFields.getMarkerLineWidth(quickStyle) * markerScale) : 1;
            int markerLineWidth = themedWidth < 1 ? 1 : themedWidth;
            // With per-point styles these stay 0 and null; the marker loop below then never calls
            // drawMarker, the only call that takes these colours.
            int markerType = 0;
            int markerSize = 0;
            int borderStyle = 0;
            int fillStyle = 0;
            Color borderColor = null;
            Color fillColor = null;
            if (!pointStyles) {
                // An unset type (-1) takes the type ChartColors.getMarkerType gives for the series
                // id and quick style.
                markerType = CommonKit.getStyleValue(chartControl.document, 268435490, markerRef, -162);
                if (markerType == -1) {
                    markerType = ChartColors.getMarkerType(itemIds[s], quickStyle);
                }
                // Integer.MAX_VALUE marks an unset size; it, or a missing explicit marker, falls
                // back to the theme size. The size in points is then converted with POINT_TO_PIXEL
                // and markerScale and truncated to an int.
                int sizeAttr = CommonKit.getStyleInt(chartControl.document, 268435490, markerRef, -161, false);
                if (sizeAttr == Integer.MAX_VALUE || markerNone < 1) {
                    sizeAttr = BitFields.getMarkerSize(quickStyle);
                }
                markerSize = (int) (sizeAttr * DlgUtility.POINT_TO_PIXEL * markerScale);
                // The explicit border colour is used only when set and the marker flag is above 0.
                // Otherwise the series colour is used, its index shifted by 8 when both chartStyle
                // and quickStyle are negative; with a quick style it becomes the themed colour,
                // except that a null themed colour on an unfilled marker type keeps the series
                // colour.
                int borderAttr = CommonKit.getStyleInt(chartControl.document, 268435490, markerRef, -157, false);
                if (borderAttr != Integer.MAX_VALUE && markerNone > 0) {
                    borderColor = ColorUtil.getColor(borderAttr);
                } else {
                    borderColor = ChartColors.getSeriesColor(chartStyle < 0 && quickStyle < 0 ? itemIds[s] + 8 : itemIds[s], colorOffset,
                            chartStyle, colorStyle, styleVariant);
                    if (quickStyle > 0) {
                        Color themed = BitFields.getMarkerBorderColor(quickStyle, borderColor);
                        borderColor = themed == null && ChartColors.isUnfilledMarker(markerType) ? borderColor : themed;
                    }
                }
                // The fill colour follows the same rule, using the theme's fill colour and without
                // the unfilled-marker exception.
                int fillAttr = CommonKit.getStyleInt(chartControl.document, 268435490, markerRef, -156, false);
                if (fillAttr != Integer.MAX_VALUE && markerNone > 0) {
                    fillColor = ColorUtil.getColor(fillAttr);
                } else {
                    fillColor = ChartColors.getSeriesColor(chartStyle < 0 && quickStyle < 0 ? itemIds[s] + 8 : itemIds[s], colorOffset,
                            chartStyle, colorStyle, styleVariant);
                    if (quickStyle > 0) {
                        fillColor = BitFields.getMarkerFillColor(quickStyle, fillColor);
                    }
                }
                // Mode 1 turns both colours grey, mode 2 white, and black-and-white mode without
                // an explicit marker black. Modes above 90 then also pass the colours through
                // ShapeUtil.convertForPrint.
                if (mode == 1) {
                    if (borderColor != null) {
                        borderColor = ShapeUtil.toGrayColor(borderColor);
                    }
                    if (fillColor != null) {
                        fillColor = ShapeUtil.toGrayColor(fillColor);
                    }
                } else if (mode == 2) {
                    borderColor = Color.white;
                    fillColor = Color.white;
                } else if (mode == DrawMode.BLACK_WHITE && markerNone < 1) {
                    borderColor = Color.black;
                    fillColor = Color.black;
                }
                if (mode > 90) {
                    if (borderColor != null) {
                        borderColor = (Color) ShapeUtil.convertForPrint(borderColor);
                    }
                    if (fillColor != null) {
                        fillColor = (Color) ShapeUtil.convertForPrint(fillColor);
                    }
                }
                // The fill style is forced to -2 for unfilled marker types and for types 4, 5 and
                // 9 without an explicit fill colour; each style is forced to -2 when its colour is
                // null.
                borderStyle = CommonKit.getStyleValue(chartControl.document, 268435490, markerRef, -159);
                fillStyle = CommonKit.getStyleValue(chartControl.document, 268435490, markerRef, -158);
                if (ChartColors.isUnfilledMarker(markerType) || (markerType == 4 || markerType == 5 || markerType == 9) && fillAttr == Integer.MAX_VALUE) {
                    fillStyle = -2;
                }
                if (borderColor == null) {
                    borderStyle = -2;
                }
                if (fillColor == null) {
                    fillStyle = -2;
                }
            }
            // Markers are drawn only for points whose scaled position lies inside plotRect, with
            // one extra pixel allowed at the right and bottom; the wider clip leaves room for the
            // marker's half size around that area.
            for (int pt = 0; pt < itemCount; pt++) {
                if (pt < seriesPoints[s].count && (int) (seriesPoints[s].hitPolygon.ypoints[pt] * scaleY) >= plotRect.y
                        && (int) (seriesPoints[s].hitPolygon.ypoints[pt] * scaleY) <= plotRect.y + plotRect.height + 1
                        && (int) (seriesPoints[s].hitPolygon.xpoints[pt] * scaleX) >= plotRect.x
                        && (int) (seriesPoints[s].hitPolygon.xpoints[pt] * scaleX) <= plotRect.x + plotRect.width + 1) {
                    int pointMarkerRef;
                    // The per-point marker ref falls back to the series ref, so a comparison with
                    // -1 below tests whether any marker ref applies.
                    if (pointStyles) {
                        int ref = CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex, 327680, (itemIds[s] << 16) + pt, 30);
                        pointMarkerRef = ref == -1 ? markerRef : ref;
                    } else {
                        pointMarkerRef = markerRef;
                    }
                    if (pointStyles) {
                        int ref = CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex, 327680, (itemIds[s] << 16) + pt, 74);
                        int pointLineRef = ref == -1 ? lineRef : ref;
                    } else {
                        int pointLineRef = lineRef;
                    }
                    int symbolLineWidth;
                    // Types 6 and 7 take their line width from the marker size: markerSize / 5 is
                    // integer division before Math.round, so 12 gives 2 and 4 gives 0, which is
                    // raised to 1.
                    if (markerType != 6 && markerType != 7) {
                        symbolLineWidth = markerLineWidth;
                    } else {
                        int round = Math.round(markerSize / 5);
                        symbolLineWidth = round < 1 ? 1 : round;
                    }
                    // Invalid points get markers only in stacked charts.
                    if (seriesPoints[s].getFlag(pt) || stacked) {
                        // Without any marker ref, default markers are drawn except on kind 4 sub
                        // kinds 2 and 4 and kind 2 sub kinds 0 to 2, which get none. Series
                        // styling uses drawMarker with the colours resolved above; varyColors and
                        // per-point styles use drawDefaultMarker keyed by point index or series
                        // id.
                        if (pointMarkerRef == -1 && (kind != 4 || seriesSubKind != 2 && seriesSubKind != 4)
                                && (kind != 2 || seriesSubKind != 0 && seriesSubKind != 1 && seriesSubKind != 2)) {
                            if (!pointStyles && !varyColors) {
                                ChartColors.drawMarker(graphics, markerType, (int) (seriesPoints[s].hitPolygon.xpoints[pt] * scaleX),
                                        (int) (seriesPoints[s].hitPolygon.ypoints[pt] * scaleY), markerSize, borderColor, fillColor, -1, fillStyle, false,
                                        symbolLineWidth);
                            } else if (varyColors) {
                                ChartColors.drawDefaultMarker(chartControl.document, pt, markerType, graphics, (int) (seriesPoints[s].hitPolygon.xpoints[pt] * scaleX),
                                        (int) (seriesPoints[s].hitPolygon.ypoints[pt] * scaleY), symbolLineWidth, markerScale, mode, itemCount, chartStyle,
                                        colorStyle, styleVariant, quickStyle, false);
                            } else {
                                ChartColors.drawDefaultMarker(chartControl.document, itemIds[s], markerType, graphics,
                                        (int) (seriesPoints[s].hitPolygon.xpoints[pt] * scaleX), (int) (seriesPoints[s].hitPolygon.ypoints[pt] * scaleY),
                                        symbolLineWidth, markerScale, mode, seriesCount, chartStyle, colorStyle, styleVariant, quickStyle, false);
                            }
                        } else if (pointMarkerRef != -1) {
                            // With a marker ref, series styling draws unless the marker flag is
                            // exactly 1; the other cases hand the point's ref to drawStyledMarker,
                            // keyed by point index or series id.
                            if (!pointStyles && !varyColors) {
                                if (markerNone != 1) {
                                    ChartColors.drawMarker(graphics, markerType, (int) (seriesPoints[s].hitPolygon.xpoints[pt] * scaleX),
                                            (int) (seriesPoints[s].hitPolygon.ypoints[pt] * scaleY), markerSize, borderColor, fillColor, borderStyle,
                                            fillStyle, false, symbolLineWidth);
                                }
                            } else if (varyColors) {
                                ChartColors.drawStyledMarker(chartControl.document, pt, pointMarkerRef, graphics,
                                        (int) (seriesPoints[s].hitPolygon.xpoints[pt] * scaleX), (int) (seriesPoints[s].hitPolygon.ypoints[pt] * scaleY), false,
                                        symbolLineWidth, markerScale, mode, itemCount, chartStyle, colorStyle, styleVariant, quickStyle);
                            } else {
                                ChartColors.drawStyledMarker(chartControl.document, itemIds[s], pointMarkerRef, graphics,
                                        (int) (seriesPoints[s].hitPolygon.xpoints[pt] * scaleX), (int) (seriesPoints[s].hitPolygon.ypoints[pt] * scaleY), false,
                                        symbolLineWidth, markerScale, mode, colorOffset, chartStyle, colorStyle, styleVariant, quickStyle);
                            }
                        }
                    }
                }
            }
        }
        // The caller's clip is restored; the overlays then get a clip of just the plot rectangle,
        // one pixel larger each way, without the symbol margin.
        g2d.setClip(clip);
        g2d.clipRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        g2d.setClip(clip);
        g2d.clipRect(plotRect.x, plotRect.y, plotRect.width + 1, plotRect.height + 1);
        // Overlays exist only for kinds other than 4 and are painted as drop lines, then high-low
        // lines, then up/down bars, so the bars lie on top. Each one is gated by its own setting
        // equal to 1, the same tests needDropLine, needHiloLine and needUpDownBars report.
        if (getKind() != 4) {
            if (CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, -122) == 1) {
                drawDropLines(g2d, printing, mode, scaleX, scaleY);
            }
            if (CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, -121) == 1) {
                drawHiloLines(g2d, printing, mode, scaleX, scaleY);
            }
            if (CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, -120) == 1) {
                drawUpDownBars(g2d, printing, mode, scaleX, scaleY);
            }
        }
        // Leaves the graphics with the caller's original clip.
        g2d.setClip(clip);
    }

    /**
     * Sets bit 1 of flags for each point where the last series' pixel y is greater than or equal
     * to the first series' y, and bit 2 where it is smaller; only points valid in both and within
     * both counts take part. With isAuto and isHighlighted both true, the first such point moves
     * pt to maxCount and ends the loop without setting a bit. Needs at least two series.
     */
    protected void updateTrendFlags() {
        if (seriesPoints.length < 2) {
            return;
        }
        Polygon firstLine = seriesPoints[0].hitPolygon;
        Polygon lastLine = seriesPoints[seriesPoints.length - 1].hitPolygon;
        int maxCount = seriesPoints[0].count > seriesPoints[seriesPoints.length - 1].count ? seriesPoints[0].count : seriesPoints[seriesPoints.length - 1].count;
        for (int pt = 0; pt < maxCount; pt++) {
            if (pt < seriesPoints[0].count && pt < seriesPoints[seriesPoints.length - 1].count && seriesPoints[0].getFlag(pt) && seriesPoints[seriesPoints.length - 1].getFlag(pt)) {
                if (isAuto() && isHighlighted()) {
                    pt = maxCount;
                } else if (lastLine.ypoints[pt] >= firstLine.ypoints[pt]) {
                    flags |= 1;
                } else {
                    flags |= 2;
                }
            }
        }
    }

    /**
     * Same test as updateTrendFlags, but ORs the bits into a copy of flags and returns it, leaving
     * the field unchanged. Example: flags 0, one point with a larger last y and one with a smaller
     * last y gives 3. With fewer than two series it returns 0 whatever flags holds.
     */
    public int getTrendFlags() {
        if (seriesPoints.length < 2) {
            return 0;
        }
        Polygon firstLine = seriesPoints[0].hitPolygon;
        Polygon lastLine = seriesPoints[seriesPoints.length - 1].hitPolygon;
        int maxCount = seriesPoints[0].count > seriesPoints[seriesPoints.length - 1].count ? seriesPoints[0].count : seriesPoints[seriesPoints.length - 1].count;
        int result = flags;
        for (int pt = 0; pt < maxCount; pt++) {
            if (pt < seriesPoints[0].count && pt < seriesPoints[seriesPoints.length - 1].count && seriesPoints[0].getFlag(pt) && seriesPoints[seriesPoints.length - 1].getFlag(pt)) {
                if (isAuto() && isHighlighted()) {
                    pt = maxCount;
                } else if (lastLine.ypoints[pt] >= firstLine.ypoints[pt]) {
                    result |= 1;
                } else {
                    result |= 2;
                }
            }
        }
        return result;
    }

    /**
     * Draws one bar per point valid in both the first and last series, spanning vertically between
     * their y values and centred on the first series' x. The bar's direction picks the fill and
     * border refs and also ORs the matching trend bit into flags.
     */
    public void drawUpDownBars(Graphics graphics, boolean printing, int mode, float scaleX, float scaleY) {
        if (seriesPoints.length < 2) {
            return;
        }
        Polygon firstLine = seriesPoints[0].hitPolygon;
        Polygon lastLine = seriesPoints[seriesPoints.length - 1].hitPolygon;
        int maxCount = seriesPoints[0].count > seriesPoints[seriesPoints.length - 1].count ? seriesPoints[0].count : seriesPoints[seriesPoints.length - 1].count;
        // getBarWidth is negative when toPixel decreases with value, so its absolute value is used
        // here.
        int barWidth = getBarWidth();
        if (barWidth < 0) {
            barWidth = -barWidth;
        }
        int upFillRef = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, 63);
        int downFillRef = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, 64);
        int upLineRef = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, 78);
        int downLineRef = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, 81);
        Graphics2D g2d = (Graphics2D) graphics;
        float printScale = 1.0F;
        int scalePrint = 0;
        if (printing && UIConstants.OS != 1) {
            printScale = 72.0F / EditorHelper.defaultSize[0];
            scalePrint = 1;
        }
        int colorStyle = CommonKit.getColorStyle(chartControl.document, chartControl.chartIndex);
        int chartStyle = CommonKit.getChartStyle(chartControl.document, chartControl.chartIndex);
        int quickStyle = CommonKit.getQuickStyle(chartControl.document, chartControl.chartIndex);
        for (int pt = 0; pt < maxCount; pt++) {
            if (pt < seriesPoints[0].count && pt < seriesPoints[seriesPoints.length - 1].count && seriesPoints[0].getFlag(pt) && seriesPoints[seriesPoints.length - 1].getFlag(pt)) {
                // The bar is centred on the first series' x and shifted back inside the visible
                // rectangle when it would stick out on either side. Example: x 5, width 20,
                // visible.x 0 gives barX -5, which is moved to 0.
                int barX = firstLine.xpoints[pt] - barWidth / 2;
                Rectangle visible = chartControl.getAuxHandles().getVisibleRect();
                int right = visible.x + visible.width;
                if (barX < visible.x) {
                    barX = visible.x;
                } else if (barX + barWidth > right) {
                    barX = right - barWidth;
                }
                int abs = Math.abs(lastLine.ypoints[pt] - firstLine.ypoints[pt]);
                // The height is at least 2 pixels, so equal values still produce a visible bar.
                int barHeight = abs < 2 ? 2 : abs;
                int fillRef;
                int borderRef;
                int barY;
                int barKind;
                // A last y greater than or equal to the first takes the down refs, bar kind -6 and
                // trend bit 1, with the top at the first series' y; otherwise the up refs, bar
                // kind -5 and bit 2, with the top at the last series' y.
                if (lastLine.ypoints[pt] >= firstLine.ypoints[pt]) {
                    fillRef = downFillRef;
                    borderRef = downLineRef;
                    barY = firstLine.ypoints[pt];
                    flags |= 1;
                    barKind = -6;
                } else {
                    fillRef = upFillRef;
                    borderRef = upLineRef;
                    barY = lastLine.ypoints[pt];
                    flags |= 2;
                    barKind = -5;
                }
                float sx = scaleX;
                float sy = scaleY;
                // Device-scaled printing uses the same bracket as drawItem: the graphics is scaled
                // by 1 / printScale and the bar by scale * printScale, undone after the border.
                if (scalePrint != 0) {
                    g2d.scale(1.0F / printScale, 1.0F / printScale);
                    sx = scaleX * printScale;
                    sy = scaleY * printScale;
                }
                // A fill type below 1 draws the default bar, told whether the last y is smaller
                // than the first; widths and heights are rounded up with Math.ceil.
                if (CommonKit.getStyleValue(chartControl.document, 268435479, fillRef, -210) < 1) {
                    ChartColors.fillDefaultBar(graphics, (int) (barX * sx), (int) (barY * sy), (int) Math.ceil(barWidth * sx),
                            (int) Math.ceil(barHeight * sy), lastLine.ypoints[pt] < firstLine.ypoints[pt], mode, chartStyle, colorStyle, quickStyle);
                } else if (chartControl.getPaintCache().isDirty()) {
                    Paint paint = ChartColors.createBarPaint(chartControl.document, barKind, fillRef, graphics, barX * sx, barY * sy, barWidth * sx, barHeight * sy, -1, printing, mode,
                            false);
                    chartControl.getPaintCache().add(paint);
                } else {
                    // A clean cache is read by point index pt; a missing entry is created and
                    // appended without filling, and an existing one is handed to fillBar.
                    Paint paint = chartControl.getPaintCache().get(pt);
                    if (paint == null) {
                        Paint created = ChartColors.createBarPaint(chartControl.document, barKind, fillRef, graphics, barX * sx, barY * sy, barWidth * sx, barHeight * sy, -1, printing,
                                mode, false);
                        chartControl.getPaintCache().add(created);
                    } else {
                        ChartColors.fillBar(chartControl.document, barKind, fillRef, graphics, barX * sx, barY * sy, barWidth * sx, barHeight * sy, -1, printing, mode, false, paint);
                    }
                }
                // With no border ref, a quick style draws a themed border when it has a colour for
                // the bar's direction, and without a quick style the default border is drawn; a
                // set ref draws the styled border.
                if (borderRef == -1) {
                    if (quickStyle > 0) {
                        Color color = BitFields.getBorderColor(quickStyle, lastLine.ypoints[pt] < firstLine.ypoints[pt] ? 26 : 27);
                        if (color != null) {
                            ChartColors.drawThemedBorder(true, graphics, (int) (barX * sx), (int) (barY * sy), (int) (barWidth * sx), (int) (barHeight * sy),
                                    printing, sx, mode, color, BitFields.getLineWidth(quickStyle, lastLine.ypoints[pt] < firstLine.ypoints[pt] ? 26 : 27), 0);
                        }
                    } else {
                        ChartColors.drawDefaultBorder(true, graphics, (int) (barX * sx), (int) (barY * sy), (int) (barWidth * sx), (int) (barHeight * sy), printing,
                                sx, mode);
                    }
                } else {
                    ChartColors.drawBorder(true, chartControl.document, -1, borderRef, graphics, (int) (barX * sx), (int) (barY * sy), (int) (barWidth * sx),
                            (int) (barHeight * sy), -1.0F, -1, null, -1, printing, mode, sx);
                }
                if (scalePrint != 0) {
                    g2d.scale(printScale, printScale);
                }
            }
        }
    }

    /**
     * Draws a vertical line through each non-null rectangle in minBounds, from its top to top plus
     * height at its left x. A line type below 1 uses the default drop-line drawing with code 41
     * and the scaled rectangle widened by 2 pixels; a type above 1 draws the styled line; type 1
     * draws nothing.
     */
    private void drawHiloLines(Graphics graphics, boolean printing, int mode, float scaleX, float scaleY) {
        if (minBounds == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) graphics;
        float printScale = 1.0F;
        int scalePrint = 0;
        if (printing && UIConstants.OS != 1) {
            printScale = 72.0F / EditorHelper.defaultSize[0];
            scalePrint = 1;
        }
        int lineRef = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, 77);
        int lineType = CommonKit.getStyleValue(chartControl.document, 268435487, lineRef, -155);
        for (int i = 0; i < minBounds.length; i++) {
            if (minBounds[i] != null) {
                float sx = scaleX;
                float sy = scaleY;
                if (scalePrint != 0) {
                    g2d.scale(1.0F / printScale, 1.0F / printScale);
                    sx = scaleX * printScale;
                    sy = scaleY * printScale;
                }
                if (lineType < 1) {
                    ChartColors.drawDefaultDropLine(graphics, minBounds[i].x, minBounds[i].y, minBounds[i].x, minBounds[i].y + minBounds[i].height, sx, sy, mode,
                            CommonKit.getChartStyle(chartControl.document, chartControl.chartIndex), CommonKit.getQuickStyle(chartControl.document, chartControl.chartIndex), 41,
                            new Rectangle((int) (minBounds[i].x * sx), (int) (minBounds[i].y * sy), (int) (minBounds[i].width * sx) + 2,
                            (int) (minBounds[i].height * sy)));
                } else if (lineType > 1) {
                    ChartColors.drawStyledLine(chartControl.document, lineRef, graphics, minBounds[i].x, minBounds[i].y, minBounds[i].x, minBounds[i].y + minBounds[i].height, printing, mode, sx, sy);
                }
                if (scalePrint != 0) {
                    g2d.scale(printScale, printScale);
                }
            }
        }
    }

    /**
     * Same as drawHiloLines for the rectangles in maxBounds, with its own line ref and code 44.
     */
    private void drawDropLines(Graphics graphics, boolean printing, int mode, float scaleX, float scaleY) {
        if (maxBounds == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) graphics;
        float printScale = 1.0F;
        int scalePrint = 0;
        if (printing && UIConstants.OS != 1) {
            printScale = 72.0F / EditorHelper.defaultSize[0];
            scalePrint = 1;
        }
        int lineRef = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, 186);
        int lineType = CommonKit.getStyleValue(chartControl.document, 268435487, lineRef, -155);
        for (int i = 0; i < maxBounds.length; i++) {
            if (maxBounds[i] != null) {
                float sx = scaleX;
                float sy = scaleY;
                if (scalePrint != 0) {
                    g2d.scale(1.0F / printScale, 1.0F / printScale);
                    sx = scaleX * printScale;
                    sy = scaleY * printScale;
                }
                if (lineType < 1) {
                    ChartColors.drawDefaultDropLine(graphics, maxBounds[i].x, maxBounds[i].y, maxBounds[i].x, maxBounds[i].y + maxBounds[i].height, sx, sy, mode,
                            CommonKit.getChartStyle(chartControl.document, chartControl.chartIndex), CommonKit.getQuickStyle(chartControl.document, chartControl.chartIndex), 44,
                            new Rectangle((int) (maxBounds[i].x * sx), (int) (maxBounds[i].y * sy), (int) (maxBounds[i].width * sx) + 2,
                            (int) (maxBounds[i].height * sy)));
                } else if (lineType > 1) {
                    ChartColors.drawStyledLine(chartControl.document, lineRef, graphics, maxBounds[i].x, maxBounds[i].y, maxBounds[i].x, maxBounds[i].y + maxBounds[i].height, printing, mode, sx, sy);
                }
                if (scalePrint != 0) {
                    g2d.scale(printScale, printScale);
                }
            }
        }
    }

    /**
     * Outlines the up/down bars that match the selection: fill mode 26 marks bars whose last y is
     * smaller than the first, 27 those whose last y is larger; bars with equal y match neither.
     * The rectangles are centred and clamped like the drawn bars.
     */
    private void drawUpDownMarkers(Graphics graphics, float scaleX, float scaleY) {
        if (seriesPoints.length < 2) {
            return;
        }
        Polygon firstLine = seriesPoints[0].hitPolygon;
        Polygon lastLine = seriesPoints[seriesPoints.length - 1].hitPolygon;
        int maxCount = seriesPoints[0].count > seriesPoints[seriesPoints.length - 1].count ? seriesPoints[0].count : seriesPoints[seriesPoints.length - 1].count;
        int barWidth = getBarWidth();
        for (int pt = 0; pt < maxCount; pt++) {
            if (pt < seriesPoints[0].count && pt < seriesPoints[seriesPoints.length - 1].count && seriesPoints[0].getFlag(pt) && seriesPoints[seriesPoints.length - 1].getFlag(pt)) {
                int barX = firstLine.xpoints[pt] - barWidth / 2;
                Rectangle visible = chartControl.getAuxHandles().getVisibleRect();
                int right = visible.x + visible.width;
                if (barX < visible.x) {
                    barX = visible.x;
                } else if (barX + barWidth > right) {
                    barX = right - barWidth;
                }
                int abs = Math.abs(lastLine.ypoints[pt] - firstLine.ypoints[pt]);
                int barHeight = abs < 2 ? 2 : abs;
                int barY;
                if (lastLine.ypoints[pt] >= firstLine.ypoints[pt]) {
                    barY = firstLine.ypoints[pt];
                } else {
                    barY = lastLine.ypoints[pt];
                }
                if (chartControl.getFillMode() == 26 && lastLine.ypoints[pt] < firstLine.ypoints[pt] || chartControl.getFillMode() == 27 && lastLine.ypoints[pt] > firstLine.ypoints[pt]) {
                    ChartAccess.drawSelectionRect(graphics,
                            new Rectangle((int) (barX * scaleX), (int) (barY * scaleY), (int) (barWidth * scaleX), (int) (barHeight * scaleY)));
                }
            }
        }
    }

    /**
     * Draws 6 by 6 handles at both ends of each drop line, shifted by 3 so they are centred on the
     * scaled end points.
     */
    private void drawDropLineHandles(Graphics graphics, float scaleX, float scaleY) {
        if (maxBounds == null) {
            return;
        }
        for (int i = 0; i < maxBounds.length; i++) {
            if (maxBounds[i] != null) {
                ChartAccess.drawMarker(graphics, (int) (maxBounds[i].x * scaleX - 3.0F), (int) (maxBounds[i].y * scaleY - 3.0F), 6, 6);
                ChartAccess.drawMarker(graphics, (int) (maxBounds[i].x * scaleX - 3.0F), (int) ((maxBounds[i].y + maxBounds[i].height) * scaleY) - 3,
                        6, 6);
            }
        }
    }

    /**
     * Same handles for each high-low line in minBounds.
     */
    private void drawHiloLineHandles(Graphics graphics, float scaleX, float scaleY) {
        if (minBounds == null) {
            return;
        }
        for (int i = 0; i < minBounds.length; i++) {
            if (minBounds[i] != null) {
                ChartAccess.drawMarker(graphics, (int) (minBounds[i].x * scaleX - 3.0F), (int) (minBounds[i].y * scaleY - 3.0F), 6, 6);
                ChartAccess.drawMarker(graphics, (int) (minBounds[i].x * scaleX - 3.0F), (int) ((minBounds[i].y + minBounds[i].height) * scaleY) - 3,
                        6, 6);
            }
        }
    }

    // Smoothed segment ending at the given point; control points come from the neighbouring valid points.
    private Shape buildCurve(int series, int point, int first, int prev, int pos, int next, float sx, float sy) {
        // Each control point lies tension times a reference distance from its end of the segment;
        // a reference distance of 100 pixels, for example, puts it 13 pixels away.
        double tension = 0.13;
        // validTotal counts valid points in the series and validBefore those before pos; the
        // middle case needs at least two valid points at or after pos.
        int validTotal = 0;
        int validBefore = 0;
        for (int j = 0; j < seriesPoints[series].count; j++) {
            if (seriesPoints[series].getFlag(j)) {
                validTotal++;
            }
        }
        for (int j = 0; j < pos; j++) {
            if (seriesPoints[series].getFlag(j)) {
                validBefore++;
            }
        }
        // Returned, default-constructed, whenever a needed point has no valid substitute, so
        // callers always receive a shape.
        CubicCurve2D.Double emptyCurve = new CubicCurve2D.Double();
        int startX;
        int startY;
        int endX;
        int endY;
        float ctrl1X;
        float ctrl1Y;
        float ctrl2X;
        float ctrl2Y;
        // Start case: the curve runs from first to point. ctrl1 leaves the start toward the end,
        // and ctrl2 enters the end along the direction from first to next.
        if (pos == 1) {
            int fromX = seriesPoints[series].hitPolygon.xpoints[first];
            int fromY = seriesPoints[series].hitPolygon.ypoints[first];
            // An invalid first is replaced by the nearest valid point before it, scanning down to
            // index 1; invalid point and next indices are replaced by the nearest valid one at or
            // after them.
            if (!seriesPoints[series].getFlag(first)) {
                int found = 0;
                for (int j = first - 1; j > 0; j--) {
                    if (seriesPoints[series].getFlag(j)) {
                        fromX = seriesPoints[series].hitPolygon.xpoints[j];
                        fromY = seriesPoints[series].hitPolygon.ypoints[j];
                        found = 1;
                        break;
                    }
                }
                if (found == 0) {
                    return emptyCurve;
                }
            }
            int toX = seriesPoints[series].hitPolygon.xpoints[point];
            int toY = seriesPoints[series].hitPolygon.ypoints[point];
            if (!seriesPoints[series].getFlag(point)) {
                int found = 0;
                for (int j = point; j < seriesPoints[series].count; j++) {
                    if (seriesPoints[series].getFlag(j)) {
                        toX = seriesPoints[series].hitPolygon.xpoints[j];
                        toY = seriesPoints[series].hitPolygon.ypoints[j];
                        found = 1;
                        break;
                    }
                }
                if (found == 0) {
                    return emptyCurve;
                }
            }
            startX = fromX;
            startY = fromY;
            endX = toX;
            endY = toY;
            int baseX = fromX;
            int baseY = fromY;
            double angle = GeometryUtil.angle(fromX, fromY, toX, toY);
            double length = GeometryUtil.distance(fromX, fromY, toX, toY) * tension;
            ctrl1X = (float) (baseX + length * Math.cos(angle));
            ctrl1Y = (float) (baseY + length * Math.sin(angle));
            int endBaseX = toX;
            int endBaseY = toY;
            int nextX = seriesPoints[series].hitPolygon.xpoints[next];
            int nextY = seriesPoints[series].hitPolygon.ypoints[next];
            if (!seriesPoints[series].getFlag(next)) {
                int found = 0;
                for (int j = next; j < seriesPoints[series].count; j++) {
                    if (seriesPoints[series].getFlag(j)) {
                        nextX = seriesPoints[series].hitPolygon.xpoints[j];
                        nextY = seriesPoints[series].hitPolygon.ypoints[j];
                        found = 1;
                        break;
                    }
                }
                if (found == 0) {
                    return emptyCurve;
                }
            }
            double angle2 = GeometryUtil.angle(fromX, fromY, nextX, nextY);
            double length2 = GeometryUtil.distance(fromX, fromY, nextX, nextY) * tension;
            ctrl2X = (float) (endBaseX - length2 * Math.cos(angle2));
            ctrl2Y = (float) (endBaseY - length2 * Math.sin(angle2));
        } else if (pos < seriesPoints[series].count - 1 && validBefore < validTotal - 1) {
            int fromX = seriesPoints[series].hitPolygon.xpoints[first];
            int fromY = seriesPoints[series].hitPolygon.ypoints[first];
            if (!seriesPoints[series].getFlag(first)) {
                int found = 0;
                for (int j = first - 1; j > 0; j--) {
                    if (seriesPoints[series].getFlag(j)) {
                        fromX = seriesPoints[series].hitPolygon.xpoints[j];
                        fromY = seriesPoints[series].hitPolygon.ypoints[j];
                        found = 1;
                        break;
                    }
                }
                if (found == 0) {
                    return emptyCurve;
                }
            }
            int toX = seriesPoints[series].hitPolygon.xpoints[point];
            int toY = seriesPoints[series].hitPolygon.ypoints[point];
            if (!seriesPoints[series].getFlag(point)) {
                int found = 0;
                for (int j = point; j < seriesPoints[series].count; j++) {
                    if (seriesPoints[series].getFlag(j)) {
                        toX = seriesPoints[series].hitPolygon.xpoints[j];
                        toY = seriesPoints[series].hitPolygon.ypoints[j];
                        found = 1;
                        break;
                    }
                }
                if (found == 0) {
                    return emptyCurve;
                }
            }
            int prevX = seriesPoints[series].hitPolygon.xpoints[prev];
            int prevY = seriesPoints[series].hitPolygon.ypoints[prev];
            if (!seriesPoints[series].getFlag(prev)) {
                int found = 0;
                for (int j = prev - 1; j > 0; j--) {
                    if (seriesPoints[series].getFlag(j)) {
                        prevX = seriesPoints[series].hitPolygon.xpoints[j];
                        prevY = seriesPoints[series].hitPolygon.ypoints[j];
                        found = 1;
                        break;
                    }
                }
                if (found == 0) {
                    return emptyCurve;
                }
            }
            startX = prevX;
            startY = prevY;
            endX = toX;
            endY = toY;
            double angle = GeometryUtil.angle(fromX, fromY, toX, toY);
            double length = GeometryUtil.distance(fromX, fromY, toX, toY) * tension;
            ctrl1X = (float) (prevX + length * Math.cos(angle));
            ctrl1Y = (float) (prevY + length * Math.sin(angle));
            int segStartX = prevX;
            int segStartY = prevY;
            int segEndX = toX;
            int segEndY = toY;
            int nextX = seriesPoints[series].hitPolygon.xpoints[next];
            int nextY = seriesPoints[series].hitPolygon.ypoints[next];
            if (!seriesPoints[series].getFlag(next)) {
                int found = 0;
                for (int j = next; j < seriesPoints[series].count; j++) {
                    if (seriesPoints[series].getFlag(j)) {
                        nextX = seriesPoints[series].hitPolygon.xpoints[j];
                        nextY = seriesPoints[series].hitPolygon.ypoints[j];
                        found = 1;
                        break;
                    }
                }
                if (found == 0) {
                    return emptyCurve;
                }
            }
            double angle2 = GeometryUtil.angle(segStartX, segStartY, nextX, nextY);
            double length2 = GeometryUtil.distance(segStartX, segStartY, nextX, nextY) * tension;
            ctrl2X = (float) (segEndX - length2 * Math.cos(angle2));
            ctrl2Y = (float) (segEndY - length2 * Math.sin(angle2));
        } else {
            int fromX = seriesPoints[series].hitPolygon.xpoints[first];
            int fromY = seriesPoints[series].hitPolygon.ypoints[first];
            if (!seriesPoints[series].getFlag(first)) {
                int found = 0;
                for (int j = first - 1; j > 0; j--) {
                    if (seriesPoints[series].getFlag(j)) {
                        fromX = seriesPoints[series].hitPolygon.xpoints[j];
                        fromY = seriesPoints[series].hitPolygon.ypoints[j];
                        found = 1;
                        break;
                    }
                }
                if (found == 0) {
                    return emptyCurve;
                }
            }
            int toX = seriesPoints[series].hitPolygon.xpoints[point];
            int toY = seriesPoints[series].hitPolygon.ypoints[point];
            if (!seriesPoints[series].getFlag(point)) {
                int found = 0;
                for (int j = point; j < seriesPoints[series].count; j++) {
                    if (seriesPoints[series].getFlag(j)) {
                        toX = seriesPoints[series].hitPolygon.xpoints[j];
                        toY = seriesPoints[series].hitPolygon.ypoints[j];
                        found = 1;
                        break;
                    }
                }
                if (found == 0) {
                    return emptyCurve;
                }
            }
            int prevX = seriesPoints[series].hitPolygon.xpoints[prev];
            int prevY = seriesPoints[series].hitPolygon.ypoints[prev];
            if (!seriesPoints[series].getFlag(prev)) {
                int found = 0;
                for (int j = prev - 1; j > 0; j--) {
                    if (seriesPoints[series].getFlag(j)) {
                        prevX = seriesPoints[series].hitPolygon.xpoints[j];
                        prevY = seriesPoints[series].hitPolygon.ypoints[j];
                        found = 1;
                        break;
                    }
                }
                if (found == 0) {
                    return emptyCurve;
                }
            }
            startX = prevX;
            startY = prevY;
            endX = toX;
            endY = toY;
            double angle = GeometryUtil.angle(fromX, fromY, toX, toY);
            double length = GeometryUtil.distance(fromX, fromY, toX, toY) * tension;
            ctrl1X = (float) (prevX + length * Math.cos(angle));
            ctrl1Y = (float) (prevY + length * Math.sin(angle));
            int segStartX = prevX;
            int segStartY = prevY;
            int segEndX = toX;
            int segEndY = toY;
            int nextX = seriesPoints[series].hitPolygon.xpoints[point];
            int nextY = seriesPoints[series].hitPolygon.ypoints[point];
            if (!seriesPoints[series].getFlag(point)) {
                int found = 0;
                for (int j = point; j < seriesPoints[series].count; j++) {
                    if (seriesPoints[series].getFlag(j)) {
                        nextX = seriesPoints[series].hitPolygon.xpoints[j];
                        nextY = seriesPoints[series].hitPolygon.ypoints[j];
                        found = 1;
                        break;
                    }
                }
                if (found == 0) {
                    return emptyCurve;
                }
            }
            double angle2 = GeometryUtil.angle(segStartX, segStartY, nextX, nextY);
            double length2 = GeometryUtil.distance(segStartX, segStartY, nextX, nextY) * tension;
            ctrl2X = (float) (segEndX - length2 * Math.cos(angle2));
            ctrl2Y = (float) (segEndY - length2 * Math.sin(angle2));
        }
        // Writes into the shared ChartColors.curve, scaling all eight coordinates by sx and sy;
        // the control points were computed in unscaled pixels. The same object comes back from
        // every call.
        CubicCurve2D.Double result = ChartColors.curve;
        result.setCurve(startX * sx, startY * sy, ctrl1X * sx, ctrl1Y * sy, ctrl2X * sx, ctrl2Y * sy, endX * sx, endY * sy);
        return result;
    }

    /**
     * Finds how far smoothed curves bulge past the visible rectangle and widens automatic axis
     * limits to cover them, returning whether any limit needed widening. It repeats drawItem's
     * point walk at scale 1, measuring curve bounds instead of drawing.
     */
    protected boolean adjustAxisRange() {
        if (disabled) {
            return false;
        }
        int itemCount = chartControl.getItemCount();
        int seriesCount = itemIds.length;
        int curveMode = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, -196);
        boolean showLines = CommonKit.isBitSet(CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, -124), 0);
        // Starts from the visible rectangle; any curve bound beyond it pushes the matching min or
        // max outward.
        Rectangle visible = chartControl.getAuxHandles().getVisibleRect();
        int minX = visible.x;
        int minY = visible.y;
        int maxX = visible.x + visible.width;
        int maxY = visible.y + visible.height;
        for (int s = 0; s < seriesCount; s++) {
            int smoothAttr = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, itemIds[s], 16397);
            int smooth = (smoothAttr != 1 && (smoothAttr != -1 || getKind() != 4 || getSlot() != 3 && getSlot() != 4) ? 0 : 1) & (seriesPoints[s].count > 2 ? 1 : 0);
            for (int pt = 0; pt < itemCount; pt++) {
                if (pt < seriesPoints[s].count) {
                    int smoothPoint = smooth;
                    boolean valid = seriesPoints[s].getFlag(pt);
                    // Same selection as drawItem, except that a smoothed middle segment needs both
                    // pt - 2 and pt + 1 valid, and the previous point must be valid unless
                    // stacked.
                    if ((valid || stacked && s > 0) && pt > 0) {
                        int drawSegment = 1;
                        if (smoothPoint != 0) {
                            if (pt == 1) {
                                drawSegment = !seriesPoints[s].getFlag(pt + 1) && curveMode == 2 ? 0 : 1;
                            } else if (pt < seriesPoints[s].count - 1) {
                                drawSegment = seriesPoints[s].getFlag(pt + 1) && seriesPoints[s].getFlag(pt - 2) || curveMode != 2 ? 1 : 0;
                            } else {
                                drawSegment = !seriesPoints[s].getFlag(pt - 2) && curveMode == 2 ? 0 : 1;
                            }
                        }
                        if ((seriesPoints[s].getFlag(pt - 1) && drawSegment != 0 || stacked && s > 0) && showLines) {
                            int first = -1;
                            int prev = -1;
                            int next = -1;
                            int pos = -1;
                            if (smoothPoint != 0) {
                                if (pt == 1) {
                                    if (!seriesPoints[s].getFlag(pt + 1)) {
                                        smoothPoint = 0;
                                    } else {
                                        first = pt - 1;
                                        next = pt + 1;
                                        pos = pt;
                                    }
                                } else if (pt < seriesPoints[s].count - 1) {
                                    if (seriesPoints[s].getFlag(pt + 1) && seriesPoints[s].getFlag(pt - 2)) {
                                        first = pt - 2;
                                        prev = pt - 1;
                                        next = pt + 1;
                                        pos = pt;
                                    } else {
                                        smoothPoint = 0;
                                    }
                                } else if (!seriesPoints[s].getFlag(pt - 2)) {
                                    smoothPoint = 0;
                                } else {
                                    first = pt - 2;
                                    prev = pt - 1;
                                    pos = pt;
                                }
                            }
                            // Straight segments stay inside their endpoints' bounds, so nothing is
                            // measured; continue also skips the bridging check below for this
                            // point.
                            if (smoothPoint == 0) {
                                continue;
                            }
                            // Built at scale 1 so the bounds are in the same unscaled pixels as
                            // the visible rectangle.
                            Rectangle curveBounds = buildCurve(s, pt, first, prev, pos, next, 1.0F, 1.0F).getBounds();
                            int right = curveBounds.x + curveBounds.width;
                            int bottom = curveBounds.y + curveBounds.height;
                            minX = curveBounds.x < minX ? curveBounds.x : minX;
                            minY = curveBounds.y < minY ? curveBounds.y : minY;
                            maxX = right > maxX ? right : maxX;
                            maxY = bottom > maxY ? bottom : maxY;
                        }
                        // Bridging curves are measured only for curveMode 2, with the same
                        // neighbour search as drawItem.
                        if (curveMode == 2 && CommonKit.isBitSet(CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, -124), 0)
                                && !stacked && valid) {
                            int prevValid;
                            for (prevValid = pt - 1; prevValid >= 0 && (prevValid >= seriesPoints[s].count || !seriesPoints[s].getFlag(prevValid)); prevValid--) {}
                            if (prevValid >= 0) {
                                int first = -1;
                                int prev = -1;
                                int next = -1;
                                int pos = -1;
                                if (smoothPoint != 0) {
                                    if (pt == 1) {
                                        if (seriesPoints[s].flags[pt + 1]) {
                                            first = 1;
                                            next = 1;
                                            pos = pt;
                                        } else if (!seriesPoints[s].flags[pt + 1]) {
                                            for (int j = pt + 1; j < seriesPoints[s].count; j++) {
                                                if (seriesPoints[s].getFlag(j)) {
                                                    first = 1;
                                                    next = j;
                                                    pos = pt;
                                                    break;
                                                }
                                            }
                                        }
                                        if (first == -1) {
                                            smoothPoint = 0;
                                        }
                                    } else if (pt < seriesPoints[s].count - 1) {
                                        int j = prevValid;
                                        if (prevValid != 0) {
                                            pos = pt;
                                            for (; j >= 0; j--) {
                                                if (seriesPoints[s].getFlag(j)) {
                                                    prev = j;
                                                    j--;
                                                    break;
                                                }
                                            }
                                            if (prev == -1) {
                                                smoothPoint = 0;
                                            } else {
                                                for (; j >= 0; j--) {
                                                    if (seriesPoints[s].getFlag(j)) {
                                                        first = j;
                                                        break;
                                                    }
                                                }
                                                if (first == -1) {
                                                    smoothPoint = 0;
                                                }
                                            }
                                        } else {
                                            first = prevValid;
                                            pos = 1;
                                        }
                                        if (smoothPoint != 0) {
                                            for (int k = pt + 1; k < seriesPoints[s].count; k++) {
                                                if (seriesPoints[s].getFlag(k)) {
                                                    next = k;
                                                    break;
                                                }
                                            }
                                            if (next == -1) {
                                                pos = seriesPoints[s].count - 1;
                                            }
                                        }
                                    } else {
                                        int j = prevValid;
                                        if (prevValid != 0) {
                                            pos = pt;
                                            for (; j >= 0; j--) {
                                                if (seriesPoints[s].getFlag(j)) {
                                                    prev = j;
                                                    j--;
                                                    break;
                                                }
                                            }
                                            if (prev == -1) {
                                                smoothPoint = 0;
                                            } else {
                                                for (; j >= 0; j--) {
                                                    if (seriesPoints[s].getFlag(j)) {
                                                        first = j;
                                                        break;
                                                    }
                                                }
                                                if (first == -1) {
                                                    smoothPoint = 0;
                                                }
                                            }
                                        } else {
                                            first = prevValid;
                                            pos = 1;
                                        }
                                    }
                                }
                                if (smoothPoint == 0) {
                                    continue;
                                }
                                Rectangle curveBounds = buildCurve(s, pt, first, prev, pos, next, 1.0F, 1.0F).getBounds();
                                int right = curveBounds.x + curveBounds.width;
                                int bottom = curveBounds.y + curveBounds.height;
                                minX = curveBounds.x < minX ? curveBounds.x : minX;
                                minY = curveBounds.y < minY ? curveBounds.y : minY;
                                maxX = right > maxX ? right : maxX;
                                maxY = bottom > maxY ? bottom : maxY;
                            }
                        }
                    }
                }
            }
        }
        boolean changed = false;
        // Only kind 4 adjusts the primary axis. A curve left of the visible area converts to an
        // axis value; on a reversed axis with automatic max it can raise max, on a normal axis
        // with automatic min it can lower min.
        if (getKind() == 4) {
            Range2 xRange = primaryAxis.getRange();
            if (minX < visible.x) {
                double value = primaryAxis.toValue(minX);
                if (primaryAxis.isReversed() && primaryAxis.isMaxAuto() && value > xRange.max) {
                    // The new limit is taken only when it has the old limit's sign, so widening
                    // never moves the limit across zero; changed is set even when the limit is
                    // left alone.
                    if (xRange.max >= 0.0 && value >= 0.0 || xRange.max <= 0.0 && value <= 0.0) {
                        xRange.max = value;
                    }
                    changed = true;
                } else if (!primaryAxis.isReversed() && primaryAxis.isMinAuto() && value < xRange.min) {
                    // Lowering min is skipped only when min is at least 0 and the value lies in
                    // [-0.05, 0). Example: min 0 with value -0.03 keeps 0; value -0.2 becomes the
                    // new min.
                    if (!(xRange.min >= 0.0) || !(value < 0.0) || !(value >= -0.05)) {
                        xRange.min = value;
                    }
                    changed = true;
                }
            }
            // The right edge is only checked with an automatic max; the reversed branch can then
            // lower min and the normal branch raise max, under the same sign rule.
            if (primaryAxis.isMaxAuto() && maxX > visible.x + visible.width) {
                double value = primaryAxis.toValue(maxX);
                if (primaryAxis.isReversed() && primaryAxis.isMinAuto() && value < xRange.min) {
                    if (xRange.min >= 0.0 && value >= 0.0 || xRange.min <= 0.0 && value <= 0.0) {
                        xRange.min = value;
                    }
                    changed = true;
                } else if (!primaryAxis.isReversed() && primaryAxis.isMaxAuto() && value > xRange.max) {
                    if (xRange.max >= 0.0 && value >= 0.0 || xRange.max <= 0.0 && value <= 0.0) {
                        xRange.max = value;
                    }
                    changed = true;
                }
            }
        }
        // Secondary axis values are rounded with ChartColors.roundTo at 2 digits before they are
        // stored.
        Range2 yRange = secondaryAxis.getRange();
        int digits = 2;
        // A curve above the visible top, at a smaller pixel y, widens the reversed axis at min or
        // the normal axis at max. On a log axis max is not touched, but changed is still reported.
        if (minY < visible.y) {
            double value = secondaryAxis.toValue(minY);
            if (secondaryAxis.isReversed() && secondaryAxis.isMinAuto() && value < yRange.min) {
                double rounded = ChartColors.roundTo(digits, value);
                if (yRange.min >= 0.0 && rounded >= 0.0 || yRange.min <= 0.0 && rounded <= 0.0) {
                    yRange.min = rounded;
                }
                changed = true;
            } else if (!secondaryAxis.isReversed() && secondaryAxis.isMaxAuto() && value > yRange.max) {
                if (!secondaryAxis.isLogScale()) {
                    double rounded = ChartColors.roundTo(digits, value);
                    if (yRange.min >= 0.0 && rounded >= 0.0 || yRange.min <= 0.0 && rounded <= 0.0) {
                        yRange.max = rounded;
                    }
                }
                changed = true;
            }
        }
        // A curve below the visible bottom: on a reversed axis with automatic max, or on a normal
        // axis with automatic min where the value lies below min, the rounded value is stored
        // under the same sign rule.
        if (maxY > visible.y + visible.height) {
            double value = secondaryAxis.toValue(maxY);
            if (secondaryAxis.isReversed() && secondaryAxis.isMaxAuto() && value > yRange.max) {
                double rounded = ChartColors.roundTo(digits, value);
                if (yRange.min >= 0.0 && rounded >= 0.0 || yRange.min <= 0.0 && rounded <= 0.0) {
                    yRange.min = rounded;
                }
                changed = true;
            } else if (!secondaryAxis.isReversed() && secondaryAxis.isMinAuto() && value < yRange.min) {
                double rounded = ChartColors.roundTo(digits, value);
                if (yRange.min >= 0.0 && rounded >= 0.0 || yRange.min <= 0.0 && rounded <= 0.0) {
                    yRange.min = rounded;
                }
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Invalidates, rebuilds the points with buildPoints(false, false), then measures the rebuilt
     * curves with adjustAxisRange, whose result it returns.
     */
    @Override
    public boolean refreshAxisRange() {
        invalidate();
        super.buildPoints(false, false);
        return adjustAxisRange();
    }

    /**
     * Returns the hit code: series+1 in the high 16 bits, and point+1 in the low bits or 0 for the
     * whole series. Overlays return -labelMode. 0 means no hit.
     */
    @Override
    public int hitTest2(int mode, Point point, float scaleX, float scaleY) {
        // Order of tests: the selected point's handle, then markers of all series from the last,
        // then overlays, then line segments of all series from the last; the first hit ends the
        // search.
        int result = 0;
        if (disabled) {
            return result;
        }
        int selected = getSelectedIndex();
        int offset = getSeriesOffset(selected);
        int seriesPos = indexOfSeries(selected);
        int curveMode = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, -196);
        int handleHit = 0;
        // offset -1 means the selection has no point in this renderer. A press on the selected
        // point's handle returns the control's current selection code and sets the hit flag to
        // true, as marker hits do; segment hits set it to false.
        if (offset != -1 && ChartColors.getPointHitRect((int) (seriesPoints[seriesPos].hitPolygon.xpoints[offset] * scaleX), (int) (seriesPoints[seriesPos].hitPolygon.ypoints[offset] * scaleY)).contains(point)) {
            handleHit = 1;
            result = chartControl.getSelectedIndex();
            chartControl.setHitFlag(true);
        }
        if (handleHit == 0) {
            int kind = getKind();
            int subKind = getSlot();
            int defaultKind = chartControl.getOriginX();
            int defaultSubKind = chartControl.getOriginY();
            boolean hit = false;
            int count = seriesPoints.length;
            // Markers are searched from the last series down, against drawItem's painting order,
            // so the topmost marker wins.
            int s = count - 1;
            while (true) {
                // Exit branch of the marker loop. Without a marker hit the overlays are tried;
                // each returns -labelMode on a hit and -1 otherwise, and only results below -1 end
                // the search there.
                if (s < 0) {
                    if (!hit) {
                        if (CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, -120) == 1 && getKind() != 4) {
                            int barHit = hitUpDownBars(mode, point, scaleX, scaleY);
                            if (barHit < -1) {
                                return barHit;
                            }
                        }
                        if (CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, -121) == 1 && getKind() != 4) {
                            int hiloHit = hitHiloLines(mode, point, scaleX, scaleY);
                            if (hiloHit < -1) {
                                return hiloHit;
                            }
                        }
                        if (CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, -122) == 1 && getKind() != 4) {
                            int dropHit = hitDropLines(mode, point, scaleX, scaleY);
                            if (dropHit < -1) {
                                return dropHit;
                            }
                        }
                        // Segment pass, again from the last series; the same sub kind resolution
                        // and smoothing rule as drawItem decide between curved and straight hit
                        // shapes.
                        for (int t = count - 1; t >= 0; t--) {
                            int typeAttr = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, itemIds[t], 16243);
                            int seriesSubKind;
                            if (typeAttr == -1) {
                                if (defaultKind == kind) {
                                    seriesSubKind = defaultSubKind;
                                } else {
                                    seriesSubKind = subKind;
                                }
                            } else {
                                seriesSubKind = typeAttr & 0xffff;
                            }
                            int smoothAttr = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, itemIds[t], 16397);
                            int smooth = (smoothAttr != 1 && (smoothAttr != -1 || getKind() != 4 || seriesSubKind != 3 && seriesSubKind != 4) ? 0 : 1)
                                    & (seriesPoints[t].count > 2 ? 1 : 0);
                            int pointTotal = seriesPoints[t].count;
                            for (int pt = 0; pt < pointTotal; pt++) {
                                // A point's line ref falls back to the series ref. Segments are
                                // tested when the ref is set with a type other than 1, or unset on
                                // anything but kind 4 sub kind 0.
                                int ref = CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex, 327680, (itemIds[t] << 16) + pt, 74);
                                int pointLineRef = ref == -1 ? CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex, 655360, itemIds[t], 72) : ref;
                                int lineType = CommonKit.getStyleValue(chartControl.document, 268435487, pointLineRef, -155);
                                if (pt > 0 && (pointLineRef != -1 && lineType != 1 || pointLineRef == -1 && (getKind() != 4 || seriesSubKind != 0))) {
                                    int smoothPoint = smooth;
                                    Polygon line = seriesPoints[t].hitPolygon;
                                    // For curveMode 2 on unstacked series the segment from the
                                    // nearest earlier valid point is tested, curved through the
                                    // stroked shape of ChartColors.hitStroke or straight through
                                    // getLineHitShape.
                                    if (curveMode == 2 && !stacked && seriesPoints[t].getFlag(pt)) {
                                        int prevValid;
                                        for (prevValid = pt - 1; prevValid >= 0 && (prevValid >= seriesPoints[t].count || !seriesPoints[t].getFlag(prevValid)); prevValid--) {}
                                        if (prevValid >= 0) {
                                            int first = -1;
                                            int prev = -1;
                                            int next = -1;
                                            int pos = -1;
                                            if (smoothPoint != 0) {
                                                if (pt == 1) {
                                                    if (seriesPoints[t].flags[pt + 1]) {
                                                        first = 1;
                                                        next = 1;
                                                        pos = pt;
                                                    } else if (!seriesPoints[t].flags[pt + 1]) {
                                                        for (int j = pt + 1; j < seriesPoints[t].count; j++) {
                                                            if (seriesPoints[t].getFlag(j)) {
                                                                first = 1;
                                                                next = j;
                                                                pos = pt;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    if (first == -1) {
                                                        smoothPoint = 0;
                                                    }
                                                } else if (pt < seriesPoints[t].count - 1) {
                                                    int j = prevValid;
                                                    if (prevValid != 0) {
                                                        pos = pt;
                                                        for (; j >= 0; j--) {
                                                            if (seriesPoints[t].getFlag(j)) {
                                                                prev = j;
                                                                j--;
                                                                break;
                                                            }
                                                        }
                                                        if (prev == -1) {
                                                            smoothPoint = 0;
                                                        } else {
                                                            for (; j >= 0; j--) {
                                                                if (seriesPoints[t].getFlag(j)) {
                                                                    first = j;
                                                                    break;
                                                                }
                                                            }
                                                            if (first == -1) {
                                                                smoothPoint = 0;
                                                            }
                                                        }
                                                    } else {
                                                        first = prevValid;
                                                        pos = 1;
                                                    }
                                                    if (smoothPoint != 0) {
                                                        for (int k = pt + 1; k < seriesPoints[t].count; k++) {
                                                            if (seriesPoints[t].getFlag(k)) {
                                                                next = k;
                                                                break;
                                                            }
                                                        }
                                                        if (next == -1) {
                                                            pos = seriesPoints[t].count - 1;
                                                        }
                                                    }
                                                } else {
                                                    int j = prevValid;
                                                    if (prevValid != 0) {
                                                        pos = pt;
                                                        for (; j >= 0; j--) {
                                                            if (seriesPoints[t].getFlag(j)) {
                                                                prev = j;
                                                                j--;
                                                                break;
                                                            }
                                                        }
                                                        if (prev == -1) {
                                                            smoothPoint = 0;
                                                        } else {
                                                            for (; j >= 0; j--) {
                                                                if (seriesPoints[t].getFlag(j)) {
                                                                    first = j;
                                                                    break;
                                                                }
                                                            }
                                                            if (first == -1) {
                                                                smoothPoint = 0;
                                                            }
                                                        }
                                                    } else {
                                                        first = prevValid;
                                                        pos = 1;
                                                    }
                                                }
                                            }
                                            if (smoothPoint != 0) {
                                                hit = ChartColors.hitStroke.createStrokedShape(buildCurve(t, pt, first, prev, pos, next, scaleX, scaleY))
                                                        .contains(point);
                                            } else {
                                                hit = ChartColors.getLineHitShape((int) (line.xpoints[prevValid] * scaleX), (int) (line.ypoints[prevValid] * scaleY),
                                                        (int) (line.xpoints[pt] * scaleX), (int) (line.ypoints[pt] * scaleY))
                                                        .contains(point);
                                            }
                                        }
                                    } else {
                                        // Otherwise the segment from pt - 1 is tested, curved only
                                        // when its outer neighbours are valid, as in
                                        // adjustAxisRange.
                                        int first = -1;
                                        int prev = -1;
                                        int next = -1;
                                        int pos = -1;
                                        if (smoothPoint != 0) {
                                            if (pt == 1) {
                                                if (!seriesPoints[t].getFlag(pt + 1)) {
                                                    smoothPoint = 0;
                                                } else {
                                                    first = pt - 1;
                                                    next = pt + 1;
                                                    pos = pt;
                                                }
                                            } else if (pt < seriesPoints[t].count - 1) {
                                                if (seriesPoints[t].getFlag(pt + 1) && seriesPoints[t].getFlag(pt - 2)) {
                                                    first = pt - 2;
                                                    prev = pt - 1;
                                                    next = pt + 1;
                                                    pos = pt;
                                                } else {
                                                    smoothPoint = 0;
                                                }
                                            } else if (!seriesPoints[t].getFlag(pt - 2)) {
                                                smoothPoint = 0;
                                            } else {
                                                first = pt - 2;
                                                prev = pt - 1;
                                                pos = pt;
                                            }
                                        }
                                        if (smoothPoint != 0) {
                                            hit = ChartColors.hitStroke.createStrokedShape(buildCurve(t, pt, first, prev, pos, next, scaleX, scaleY))
                                                    .contains(point);
                                        } else {
                                            hit = ChartColors.getLineHitShape((int) (line.xpoints[pt - 1] * scaleX), (int) (line.ypoints[pt - 1] * scaleY),
                                                    (int) (line.xpoints[pt] * scaleX), (int) (line.ypoints[pt] * scaleY))
                                                    .contains(point);
                                        }
                                    }
                                    // A segment hit clears the hit flag. Mode 0 returns a point
                                    // code only inside the selected series and a series code
                                    // elsewhere; other modes always return a point code. Example:
                                    // series id 0, point 4 gives (1 << 16) + 5 = 65541, and its
                                    // series code is 65536.
                                    if (hit) {
                                        chartControl.setHitFlag(false);
                                        if (mode == 0) {
                                            if (selected == itemIds[t]) {
                                                result = (itemIds[t] + 1 << 16) + pt + 1;
                                            } else {
                                                result = itemIds[t] + 1 << 16;
                                            }
                                        } else {
                                            result = (itemIds[t] + 1 << 16) + pt + 1;
                                        }
                                        // Setting t to -1 and pt to pointTotal ends both loops
                                        // right after the first hit.
                                        t = -1;
                                        pt = pointTotal;
                                    }
                                }
                            }
                        }
                        return result;
                    }
                    return result;
                }
                // Marker test: each point's hit rectangle sits around its scaled position.
                int pointTotal = seriesPoints[s].count;
                for (int pt = 0; pt < pointTotal; pt++) {
                    Polygon line = seriesPoints[s].hitPolygon;
                    hit = ChartColors.getPointHitRect((int) (line.xpoints[pt] * scaleX), (int) (line.ypoints[pt] * scaleY)).contains(point);
                    // An invalid point is skipped unless stacked and not the first series; its
                    // rectangle then uses the previous series' x with this series' y.
                    if (!seriesPoints[s].getFlag(pt)) {
                        if (!stacked || s <= 0) {
                            continue;
                        }
                        hit = ChartColors.getPointHitRect((int) (seriesPoints[s - 1].hitPolygon.xpoints[pt] * scaleX), (int) (line.ypoints[pt] * scaleY)).contains(point);
                    }
                    if (hit) {
                        chartControl.setHitFlag(true);
                        // Modes other than 0 and 2 return point codes; mode 0 does so only inside
                        // the selected series; mode 2 and the remaining mode 0 hits return series
                        // codes.
                        if (mode != 0 && mode != 2) {
                            result = (itemIds[s] + 1 << 16) + pt + 1;
                        } else if (selected == itemIds[s] && mode == 0) {
                            result = (itemIds[s] + 1 << 16) + pt + 1;
                        } else {
                            result = itemIds[s] + 1 << 16;
                        }
                        // s -1 plus the decrement below gives -2, so the next pass enters the exit
                        // branch with hit true and returns result.
                        s = -1;
                        pt = pointTotal;
                    }
                }
                s--;
            }
        }
        return result;
    }

    /**
     * Tells whether point touches a marker or a segment of the series whose id is in the code's
     * high 16 bits minus 1. Smoothing here counts only an explicit attribute of 1, not the
     * kind-based default drawItem also accepts.
     */
    @Override
    public boolean hitTest(int code, Point point, float scaleX, float scaleY) {
        int seriesPos = indexOfSeries((code >> 16) - 1);
        if (seriesPos != -1) {
            int smooth = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, itemIds[seriesPos], 16397) == 1 ? 1 : 0;
            int curveMode = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, -196);
            int pointTotal = seriesPoints[seriesPos].count;
            for (int pt = 0; pt < pointTotal; pt++) {
                Polygon line = seriesPoints[seriesPos].hitPolygon;
                if (ChartColors.getPointHitRect(line.xpoints[pt], line.ypoints[pt]).contains(point)) {
                    return true;
                }
                // Segments are tested only with lines shown and from point 1 on, using the same
                // bridging and neighbour rules as hitTest2.
                if (CommonKit.isBitSet(CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, -124), 0) && pt > 0) {
                    int smoothPoint = smooth;
                    boolean hit = false;
                    if (curveMode == 2 && !stacked && seriesPoints[seriesPos].getFlag(pt)) {
                        int prevValid;
                        for (prevValid = pt - 1; prevValid >= 0 && (prevValid >= seriesPoints[seriesPos].count || !seriesPoints[seriesPos].getFlag(prevValid)); prevValid--) {}
                        if (prevValid >= 0) {
                            int first = -1;
                            int prev = -1;
                            int next = -1;
                            int pos = -1;
                            if (smoothPoint != 0) {
                                if (pt == 1) {
                                    if (seriesPoints[seriesPos].flags[pt + 1]) {
                                        first = 1;
                                        next = 1;
                                        pos = pt;
                                    } else if (!seriesPoints[seriesPos].flags[pt + 1]) {
                                        for (int j = pt + 1; j < seriesPoints[seriesPos].count; j++) {
                                            if (seriesPoints[seriesPos].getFlag(j)) {
                                                first = 1;
                                                next = j;
                                                pos = pt;
                                                break;
                                            }
                                        }
                                    }
                                    if (first == -1) {
                                        smoothPoint = 0;
                                    }
                                } else if (pt < seriesPoints[seriesPos].count - 1) {
                                    int j = prevValid;
                                    if (prevValid != 0) {
                                        pos = pt;
                                        for (; j >= 0; j--) {
                                            if (seriesPoints[seriesPos].getFlag(j)) {
                                                prev = j;
                                                j--;
                                                break;
                                            }
                                        }
                                        if (prev == -1) {
                                            smoothPoint = 0;
                                        } else {
                                            for (; j >= 0; j--) {
                                                if (seriesPoints[seriesPos].getFlag(j)) {
                                                    first = j;
                                                    break;
                                                }
                                            }
                                            if (first == -1) {
                                                smoothPoint = 0;
                                            }
                                        }
                                    } else {
                                        first = prevValid;
                                        pos = 1;
                                    }
                                    if (smoothPoint != 0) {
                                        for (int k = pt + 1; k < seriesPoints[seriesPos].count; k++) {
                                            if (seriesPoints[seriesPos].getFlag(k)) {
                                                next = k;
                                                break;
                                            }
                                        }
                                        if (next == -1) {
                                            pos = seriesPoints[seriesPos].count - 1;
                                        }
                                    }
                                } else {
                                    int j = prevValid;
                                    if (prevValid != 0) {
                                        pos = pt;
                                        for (; j >= 0; j--) {
                                            if (seriesPoints[seriesPos].getFlag(j)) {
                                                prev = j;
                                                j--;
                                                break;
                                            }
                                        }
                                        if (prev == -1) {
                                            smoothPoint = 0;
                                        } else {
                                            for (; j >= 0; j--) {
                                                if (seriesPoints[seriesPos].getFlag(j)) {
                                                    first = j;
                                                    break;
                                                }
                                            }
                                            if (first == -1) {
                                                smoothPoint = 0;
                                            }
                                        }
                                    } else {
                                        first = prevValid;
                                        pos = 1;
                                    }
                                }
                            }
                            if (smoothPoint != 0) {
                                hit = ChartColors.hitStroke.createStrokedShape(buildCurve(seriesPos, pt, first, prev, pos, next, scaleX, scaleY)).contains(point);
                            } else {
                                hit = ChartColors.getLineHitShape((int) (line.xpoints[prevValid] * scaleX), (int) (line.ypoints[prevValid] * scaleY),
                                        (int) (line.xpoints[pt] * scaleX), (int) (line.ypoints[pt] * scaleY)).contains(point);
                            }
                        }
                    } else {
                        int first = -1;
                        int prev = -1;
                        int next = -1;
                        int pos = -1;
                        if (smoothPoint != 0) {
                            if (pt == 1) {
                                if (!seriesPoints[seriesPos].getFlag(pt + 1)) {
                                    smoothPoint = 0;
                                } else {
                                    first = pt - 1;
                                    next = pt + 1;
                                    pos = pt;
                                }
                            } else if (pt < seriesPoints[seriesPos].count - 1) {
                                if (seriesPoints[seriesPos].getFlag(pt + 1) && seriesPoints[seriesPos].getFlag(pt - 2)) {
                                    first = pt - 2;
                                    prev = pt - 1;
                                    next = pt + 1;
                                    pos = pt;
                                } else {
                                    smoothPoint = 0;
                                }
                            } else if (!seriesPoints[seriesPos].getFlag(pt - 2)) {
                                smoothPoint = 0;
                            } else {
                                first = pt - 2;
                                prev = pt - 1;
                                pos = pt;
                            }
                        }
                        if (smoothPoint != 0) {
                            hit = ChartColors.hitStroke.createStrokedShape(buildCurve(seriesPos, pt, first, prev, pos, next, scaleX, scaleY)).contains(point);
                        } else {
                            hit = ChartColors.getLineHitShape((int) (line.xpoints[pt - 1] * scaleX), (int) (line.ypoints[pt - 1] * scaleY),
                                    (int) (line.xpoints[pt] * scaleX), (int) (line.ypoints[pt] * scaleY)).contains(point);
                        }
                    }
                    if (hit) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Starts a drag when the press falls on the selected point's handle and that point is valid,
     * returning true; it returns false when the selection lies outside this renderer, has no
     * point, or the press misses.
     */
    @Override
    public boolean handlePress(int x, int y) {
        int selected = getSelectedIndex();
        if (!containsSeries(selected)) {
            return false;
        }
        int offset = getSeriesOffset(selected);
        if (offset == -1) {
            return false;
        }
        int seriesPos = indexOfSeries(selected);
        // Press coordinates are moved into polyline space by subtracting the handle padding.
        int localX = x - chartControl.getAuxHandles().getWidth3();
        int localY = y - chartControl.getAuxHandles().getHeight2();
        // The drag state is cleared up front, so a missed press leaves no stale connector ends
        // behind.
        dragPoint = null;
        nextPoint = null;
        prevPoint = null;
        Polygon line = seriesPoints[seriesPos].hitPolygon;
        if (handleBounds == null) {
            handleBounds = new Rectangle();
        }
        // 6 by 6 square centred on the point, then scaled. Example: point (100, 50) at scale 2
        // gives (97, 47, 6, 6) and then (194, 94, 12, 12).
        handleBounds.setBounds(line.xpoints[offset] - 3, line.ypoints[offset] - 3, 6, 6);
        float scaleX = chartControl.getScaleX();
        float scaleY = chartControl.getScaleY();
        handleBounds.setBounds((int) (handleBounds.x * scaleX), (int) (handleBounds.y * scaleY), (int) (handleBounds.width * scaleX), (int) (handleBounds.height * scaleY));
        if (handleBounds.contains(localX, localY) && seriesPoints[seriesPos].getFlag(offset)) {
            int padX = chartControl.getAuxHandles().getWidth3();
            int padY = chartControl.getAuxHandles().getHeight2();
            // Neighbours are stored with the padding added back, in the same space as dragPoint;
            // each exists only when its index lies inside the series.
            if (offset - 1 >= 0) {
                prevPoint = new Point(seriesPoints[seriesPos].hitPolygon.xpoints[offset - 1] + padX, seriesPoints[seriesPos].hitPolygon.ypoints[offset - 1] + padY);
            }
            if (offset + 1 <= seriesPoints[seriesPos].flags.length - 1) {
                nextPoint = new Point(seriesPoints[seriesPos].hitPolygon.xpoints[offset + 1] + padX, seriesPoints[seriesPos].hitPolygon.ypoints[offset + 1] + padY);
            }
            return true;
        }
        return false;
    }

    /**
     * Finishes a drag: the connectors are drawn once more with the last positions, the release y
     * becomes a secondary-axis value, and setPointValue writes it. Nothing happens when the
     * renderer is not editable.
     */
    @Override
    public void onRelease(int x, int y) {
        if (!editable) {
            return;
        }
        int selected = getSelectedIndex();
        int offset = getSeriesOffset(selected);
        int seriesPos = indexOfSeries(selected);
        drawConnector(prevPoint, dragPoint);
        drawConnector(dragPoint, nextPoint);
        float scaleY = chartControl.getScaleY();
        int pos = y - chartControl.getAuxHandles().getHeight2();
        // In stacked charts the value must be the series' own part: the distance from the series
        // below (or from the cross value's pixel for the first series) to the release y is
        // measured and re-applied from the base. Example: base 300, lower series at 200, release
        // at 150 gives delta 50 and pos 250.
        if (stacked) {
            int base = (int) (secondaryAxis.toPixel(secondaryAxis.getCrossValue()) * scaleY);
            int delta;
            if (seriesPos > 0) {
                delta = (int) (seriesPoints[seriesPos - 1].hitPolygon.ypoints[offset] * scaleY - pos);
            } else {
                delta = base - pos;
            }
            pos = base - delta;
        }
        // pos is divided by scaleY back into unscaled pixels before the axis converts it.
        double value = secondaryAxis.toValue((int) (pos / scaleY));
        // Percent stacks (slot 2 or 5): ratio is the current share of the total, others is the sum
        // of the remaining series, and a released percentage v becomes others * v / (100 - v).
        // Example: current 20 at a 25% share gives others 60; releasing at 40% gives 60 * 0.4 /
        // 0.6 = 40.
        if (stacked && (getSlot() == 2 || getSlot() == 5)) {
            int base = (int) (secondaryAxis.toPixel(secondaryAxis.getCrossValue()) * scaleY);
            int top = (int) (seriesPoints[seriesPos].hitPolygon.ypoints[offset] * scaleY);
            int delta;
            if (seriesPos > 0) {
                delta = (int) (seriesPoints[seriesPos - 1].hitPolygon.ypoints[offset] * scaleY) - top;
            } else {
                delta = base - top;
            }
            double ratio = secondaryAxis.toValue((int) ((base - delta) / scaleY)) / 100.0;
            double current = super.getSeriesValues(seriesPos)[offset];
            double others = current / ratio - current;
            // With nothing from the other series, no value yields the chosen share, so the release
            // is dropped without writing.
            if (others <= 0.0) {
                return;
            }
            value = Math.abs(others * (value / 100.0) / (1.0 - value / 100.0));
        }
        setPointValue(selected, offset, value);
    }

    /**
     * Moves the rubber-band connectors and updates dragValue: the connectors are drawn with the
     * old dragPoint, dragPoint moves, and they are drawn again with the new position.
     */
    @Override
    public void onDrag(int x, int y) {
        int selected = getSelectedIndex();
        int offset = getSeriesOffset(selected);
        int seriesPos = indexOfSeries(selected);
        boolean horizontal = primaryAxis.isHorizontal();
        drawConnector(prevPoint, dragPoint);
        drawConnector(dragPoint, nextPoint);
        // The first drag seeds dragPoint from the point's position; later drags move x only on a
        // horizontal primary axis and y otherwise, dividing by the scale.
        if (dragPoint == null) {
            dragPoint = new Point(seriesPoints[seriesPos].hitPolygon.xpoints[offset] + chartControl.getAuxHandles().getWidth3(), seriesPoints[seriesPos].hitPolygon.ypoints[offset] + chartControl.getAuxHandles().getHeight2());
        } else if (horizontal) {
            dragPoint.x = (int) (x / chartControl.getScaleX());
        } else {
            dragPoint.y = (int) (y / chartControl.getScaleY());
        }
        drawConnector(prevPoint, dragPoint);
        drawConnector(dragPoint, nextPoint);
        // dragValue follows the same stacked adjustment as onRelease, but without the scaleY
        // factors; for percent stacks only its absolute value is kept.
        int pos = y - chartControl.getAuxHandles().getHeight2();
        if (stacked) {
            int base = secondaryAxis.toPixel(secondaryAxis.getCrossValue());
            int delta;
            if (seriesPos > 0) {
                delta = seriesPoints[seriesPos - 1].hitPolygon.ypoints[offset] - pos;
            } else {
                delta = base - pos;
            }
            pos = base - delta;
        }
        dragValue = secondaryAxis.toValue(pos);
        if (stacked && (getSlot() == 2 || getSlot() == 5)) {
            dragValue = Math.abs(dragValue);
        }
    }

    /**
     * Draws selection decorations chosen by the control's fill mode: 41 high-low handles, 44
     * drop-line handles, 26 and 27 up/down bar outlines, anything else handles on the selected
     * series or point. Mode 41 also reaches that last branch, since the else-if chain only
     * excludes 44, 26 and 27.
     */
    @Override
    public void paintBackground(Graphics graphics, float scaleX, float scaleY) {
        if (chartControl.getFillMode() == 41) {
            drawHiloLineHandles(graphics, scaleX, scaleY);
        }
        if (chartControl.getFillMode() == 44) {
            drawDropLineHandles(graphics, scaleX, scaleY);
        } else if (chartControl.getFillMode() != 26 && chartControl.getFillMode() != 27) {
            int hitCode = chartControl.getSelectedIndex();
            // The selection code is unpacked like hitTest2's result: series id from the high 16
            // bits minus 1, point index from the low bits minus 1, where -1 means the whole
            // series.
            int series = (hitCode >> 16) - 1;
            int pointIndex = (hitCode & 0xffff) - 1;
            int seriesPos = indexOfSeries(series);
            if (seriesPos != -1) {
                if (pointIndex == -1) {
                    // Pixel bounds of both axes, ordered by reversal; points outside them get no
                    // handle.
                    int maxX = primaryAxis.isReversed() ? primaryAxis.toPixel(primaryAxis.getMax()) : primaryAxis.toPixel(primaryAxis.getMin());
                    int minX = primaryAxis.isReversed() ? primaryAxis.toPixel(primaryAxis.getMin()) : primaryAxis.toPixel(primaryAxis.getMax());
                    int minY = secondaryAxis.isReversed() ? secondaryAxis.toPixel(secondaryAxis.getMax()) : secondaryAxis.toPixel(secondaryAxis.getMin());
                    int maxY = secondaryAxis.isReversed() ? secondaryAxis.toPixel(secondaryAxis.getMin()) : secondaryAxis.toPixel(secondaryAxis.getMax());
                    int pointTotal = seriesPoints[seriesPos].count;
                    // Large series are thinned to every count / 100-th point. Example: 250 points
                    // give step 2 and at most 125 handles.
                    int step = 1;
                    if (pointTotal > 100) {
                        step = pointTotal / 100;
                    }
                    for (int pt = 0; pt < seriesPoints[seriesPos].count; pt += step) {
                        if (seriesPoints[seriesPos].getFlag(pt)) {
                            int px = seriesPoints[seriesPos].hitPolygon.xpoints[pt];
                            int py = seriesPoints[seriesPos].hitPolygon.ypoints[pt];
                            if (px <= maxX && px >= minX && py >= minY && py <= maxY) {
                                ChartAccess.drawMarker(graphics, (int) (px * scaleX) - 4, (int) (py * scaleY) - 4, 8, 8);
                            }
                        }
                    }
                    return;
                }
                // A single selected point gets an 8 by 8 handle centred on it, only when that
                // point is valid.
                if (seriesPoints[seriesPos].getFlag(pointIndex)) {
                    ChartAccess.drawMarker(graphics, (int) (seriesPoints[seriesPos].hitPolygon.xpoints[pointIndex] * scaleX) - 4,
                            (int) (seriesPoints[seriesPos].hitPolygon.ypoints[pointIndex] * scaleY) - 4, 8, 8);
                }
            }
        } else {
            drawUpDownMarkers(graphics, scaleX, scaleY);
        }
    }

    /**
     * Bar width in pixels for one category unit: a setting n gives a width of 1 / (1 + n / 100) in
     * axis units, measured as the pixel distance from -width / 2 to +width / 2. Example: n 150
     * gives 0.4, the span toPixel(0.2) - toPixel(-0.2).
     */
    private int getBarWidth() {
        double width = 1.0 / (1.0 + CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, -119) / 100.0);
        int left = primaryAxis.toPixel(0.0 - width / 2.0);
        return primaryAxis.toPixel(width / 2.0) - left;
    }

    /**
     * Tests the up/down bar rectangles, centred and clamped like the drawn bars. A hit records hit
     * kind 27 or 26, or in mode 1 hit mode 2 or 1, and returns -labelMode; a miss returns -1 with
     * the hit mode reset to 0.
     */
    private int hitUpDownBars(int mode, Point point, float scaleX, float scaleY) {
        chartControl.setHitMode(0);
        int result = -1;
        if (seriesPoints.length < 2) {
            return result;
        }
        Polygon firstLine = seriesPoints[0].hitPolygon;
        Polygon lastLine = seriesPoints[seriesPoints.length - 1].hitPolygon;
        int maxCount = seriesPoints[0].count > seriesPoints[seriesPoints.length - 1].count ? seriesPoints[0].count : seriesPoints[seriesPoints.length - 1].count;
        int barWidth = getBarWidth();
        for (int pt = 0; pt < maxCount; pt++) {
            if (pt < seriesPoints[0].count && pt < seriesPoints[seriesPoints.length - 1].count) {
                int barX = firstLine.xpoints[pt] - barWidth / 2;
                Rectangle visible = chartControl.getAuxHandles().getVisibleRect();
                int right = visible.x + visible.width;
                if (barX < visible.x) {
                    barX = visible.x;
                } else if (barX + barWidth > right) {
                    barX = right - barWidth;
                }
                int abs = Math.abs(lastLine.ypoints[pt] - firstLine.ypoints[pt]);
                Rectangle hit = ChartColors.hitRect;
                // A last y larger than the first selects kind 27 or mode 2; otherwise kind 26 or
                // mode 1.
                if (lastLine.ypoints[pt] > firstLine.ypoints[pt]) {
                    hit.setBounds((int) (barX * scaleX), (int) (firstLine.ypoints[pt] * scaleY), (int) (barWidth * scaleX), (int) (abs * scaleY));
                    if (hit.contains(point)) {
                        if (mode != 1) {
                            chartControl.setHitKind(27);
                        } else {
                            chartControl.setHitMode(2);
                        }
                        return -labelMode;
                    }
                } else {
                    hit.setBounds((int) (barX * scaleX), (int) (lastLine.ypoints[pt] * scaleY), (int) (barWidth * scaleX), (int) (abs * scaleY));
                    if (hit.contains(point)) {
                        if (mode != 1) {
                            chartControl.setHitKind(26);
                        } else {
                            chartControl.setHitMode(1);
                        }
                        return -labelMode;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Hit test on the drop-line rectangles grown by 2 pixels on every side; a hit returns
     * -labelMode with hit kind 44, or hit mode 4 in mode 1, and a miss returns -1.
     */
    private int hitDropLines(int mode, Point point, float scaleX, float scaleY) {
        chartControl.setHitMode(0);
        int result = -1;
        if (maxBounds == null) {
            return result;
        }
        Rectangle rectangle = new Rectangle();
        for (int i = 0; i < maxBounds.length; i++) {
            if (maxBounds[i] != null) {
                rectangle.setBounds((int) (maxBounds[i].x * scaleX) - 2, (int) (maxBounds[i].y * scaleY) - 2, (int) (maxBounds[i].width * scaleX) + 4,
                        (int) (maxBounds[i].height * scaleY) + 4);
                if (rectangle.contains(point)) {
                    if (mode != 1) {
                        chartControl.setHitKind(44);
                    } else {
                        chartControl.setHitMode(4);
                    }
                    return -labelMode;
                }
            }
        }
        return result;
    }

    /**
     * Same test on minBounds, recording hit kind 41 or, in mode 1, hit mode 3.
     */
    private int hitHiloLines(int mode, Point point, float scaleX, float scaleY) {
        chartControl.setHitMode(0);
        int result = -1;
        if (minBounds == null) {
            return result;
        }
        Rectangle rectangle = new Rectangle();
        for (int i = 0; i < minBounds.length; i++) {
            if (minBounds[i] != null) {
                rectangle.setBounds((int) (minBounds[i].x * scaleX) - 2, (int) (minBounds[i].y * scaleY) - 2, (int) (minBounds[i].width * scaleX) + 4,
                        (int) (minBounds[i].height * scaleY) + 4);
                if (rectangle.contains(point)) {
                    if (mode != 1) {
                        chartControl.setHitKind(41);
                    } else {
                        chartControl.setHitMode(3);
                    }
                    return -labelMode;
                }
            }
        }
        return result;
    }

    /**
     * Sets symbolSize to the largest marker size in pixels that drawItem could draw, using the
     * same scale choice; it restarts from 0 on each call, while a disabled renderer keeps its
     * previous value.
     */
    protected void computeSymbolSize() {
        if (disabled) {
            return;
        }
        int kind = getKind();
        int subKind = getSlot();
        int defaultKind = chartControl.getOriginX();
        int defaultSubKind = chartControl.getOriginY();
        symbolSize = 0;
        int seriesCount = itemIds.length;
        int itemCount = chartControl.getItemCount();
        boolean pointStyles = isStackedFlag();
        float scale = chartControl.getScaleX();
        if (chartControl.useFixedScale()) {
            scale = 0.78125F;
        }
        for (int s = 0; s < seriesCount; s++) {
            int typeAttr = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, itemIds[s], 16243);
            int seriesSubKind;
            if (typeAttr == -1) {
                if (defaultKind == kind) {
                    seriesSubKind = defaultSubKind;
                } else {
                    seriesSubKind = subKind;
                }
            } else {
                seriesSubKind = typeAttr & 0xffff;
            }
            int markerRef = CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex, 655360, itemIds[s], 30);
            int lineRef = CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex, 655360, itemIds[s], 72);
            // An unset line weight counts as 2.
            int lineWeight = CommonKit.getStyleValue(chartControl.document, 268435487, lineRef, -153);
            if (lineWeight == -1) {
                lineWeight = 2;
            }
            int markerNone = CommonKit.getStyleValue(chartControl.document, 268435490, markerRef, -163);
            int sizeAttr = CommonKit.getStyleInt(chartControl.document, 268435490, markerRef, -161, false);
            // The series marker size follows drawItem: theme size when unset or without an
            // explicit marker, then converted from points to pixels.
            if (sizeAttr == Integer.MAX_VALUE || markerNone < 1) {
                sizeAttr = BitFields.getMarkerSize(CommonKit.getQuickStyle(chartControl.document, chartControl.chartIndex));
            }
            int markerSize = (int) (sizeAttr * DlgUtility.POINT_TO_PIXEL * scale);
            // The series marker counts when its flag is not 1 and it is either set or a default
            // marker on a kind and sub kind that shows one.
            if (markerNone != 1 && (markerRef == -1 && (kind != 4 || seriesSubKind != 2 && seriesSubKind != 4) && (kind != 2 || seriesSubKind != 0 && seriesSubKind != 1 && seriesSubKind != 2)
                    || markerRef != -1)) {
                symbolSize = symbolSize > markerSize ? symbolSize : markerSize;
            }
            // With per-point styles every point's own marker ref is checked as well, since it may
            // be larger than the series marker.
            if (pointStyles) {
                for (int pt = 0; pt < itemCount; pt++) {
                    int pointMarkerRef;
                    int pointLineRef;
                    if (pointStyles) {
                        int ref = CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex, 327680, (itemIds[s] << 16) + pt, 30);
                        pointMarkerRef = ref == -1 ? markerRef : ref;
                        int ref2 = CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex, 327680, (itemIds[s] << 16) + pt, 74);
                        pointLineRef = ref2 == -1 ? lineRef : ref2;
                    } else {
                        pointMarkerRef = markerRef;
                        pointLineRef = lineRef;
                    }
                    int pointLineWeight;
                    if (pointLineRef == lineRef) {
                        pointLineWeight = lineWeight;
                    } else {
                        pointLineWeight = CommonKit.getStyleValue(chartControl.document, 268435487, pointLineRef, -153);
                        if (pointLineWeight == -1) {
                            pointLineWeight = 2;
                        }
                    }
                    int pointSize;
                    if (pointMarkerRef == markerRef) {
                        pointSize = markerSize;
                    } else {
                        int pointNone = CommonKit.getStyleValue(chartControl.document, 268435490, pointMarkerRef, -163);
                        int pointSizeAttr = CommonKit.getStyleValue(chartControl.document, 268435490, pointMarkerRef, -161);
                        // A point's own marker with flag 0 takes its size from the line weight as
                        // (weight - 1) * 2 + 3 points; a weight of 2 gives 5.
                        if (pointNone == 0) {
                            pointSizeAttr = (pointLineWeight - 1) * 2 + 3;
                        }
                        pointSize = (int) (pointSizeAttr * DlgUtility.POINT_TO_PIXEL * scale);
                        if (pointMarkerRef == -1) {
                            pointSize = (int) (((pointLineWeight - 1) * 2 + 3) * DlgUtility.POINT_TO_PIXEL * scale);
                        }
                    }
                    // Point sizes count for valid points, or for all points when stacked.
                    if ((seriesPoints[s].getFlag(pt) || stacked) && (pointMarkerRef == -1 && (kind != 4 || seriesSubKind != 2)
                            && (kind != 2 || seriesSubKind != 0 && seriesSubKind != 1 && seriesSubKind != 2) || pointMarkerRef != -1)) {
                        symbolSize = symbolSize > pointSize ? symbolSize : pointSize;
                    }
                }
            }
        }
    }

    /**
     * Drops the drag state and the handle rectangle before the base class clears its own state.
     */
    @Override
    public void clear() {
        bounds = null;
        handleBounds = null;
        dragPoint = null;
        prevPoint = null;
        nextPoint = null;
        super.clear();
    }

    /**
     * True only for kinds other than 4 with the drop-line setting equal to 1, the test drawItem
     * and hitTest2 also use.
     */
    public boolean needDropLine() {
        if (getKind() != 4) {
            if (CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, -122) == 1) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * True only for kinds other than 4 with the high-low setting equal to 1.
     */
    public boolean needHiloLine() {
        if (getKind() != 4) {
            if (CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, -121) == 1) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * True only for kinds other than 4 with the up/down bar setting equal to 1.
     */
    public boolean needUpDownBars() {
        if (getKind() != 4) {
            if (CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, -120) == 1) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Same smoothing rule as drawItem; the non-short-circuit & evaluates both sides, so
     * seriesPoints[series] is always read.
     */
    public boolean isSmooth(int series, int kind, int subKind) {
        int smoothAttr = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, itemIds[series], 16397);
        return (smoothAttr == 1 || smoothAttr == -1 && kind == 4 && (subKind == 3 || subKind == 4)) & seriesPoints[series].count > 2;
    }

    /**
     * Describes the drop line as a map whose "line" key holds a style map or null. Line type 1
     * gives null; type 2 reads the explicit pattern, width and colour; anything else uses the
     * quick style's values, or pattern 0, width 1 and an equal-component grey when chartStyle is
     * at least 0, or black.
     */
    public HashMap dropLineStyle(int chartStyle, int quickStyle) {
        HashMap map = new HashMap<>();
        HashMap lineMap = null;
        int pattern = -1;
        Color color = null;
        float width = 0.0F;
        int lineRef = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, 186);
        int lineType = CommonKit.getStyleValue(chartControl.document, 268435487, lineRef, -155);
        switch (lineType) {
            case 1:
                break;
            case 2:
                pattern = CommonKit.getStyleValue(chartControl.document, 268435487, lineRef, -154);
                width = ChartColors.getLineWidth(chartControl.document, -1, lineRef);
                color = ChartColors.getLineColor(chartControl.document, -1, lineRef, lineType, -1, -1, -1, -1);
                break;
            default:
                pattern = 0;
                width = 1.0F;
                if (quickStyle > 0) {
                    color = (Color) BitFields.resolvePaint(quickStyle, 44, null);
                    pattern = BitFields.getLineStyle(quickStyle, 44);
                    width = BitFields.getLineWidth(quickStyle, 44);
                    break;
                }
                if (chartStyle >= 0) {
                    color = ColorUtil.getColor(158, 158, 158);
                }
                color = color == null ? Color.black : color;
                break;
        }
        if (color != null) {
            lineMap = new HashMap<>();
            lineMap.put("pattern", pattern);
            lineMap.put("color", new int[]{color.getRed(), color.getGreen(), color.getBlue()});
            lineMap.put("width", width);
        }
        map.put("line", lineMap);
        return map;
    }

    /**
     * Same as dropLineStyle for the high-low line, with its own line ref and theme code 41.
     */
    public HashMap hiloLineStyle(int chartStyle, int quickStyle) {
        HashMap map = new HashMap<>();
        HashMap lineMap = null;
        int pattern = -1;
        Color color = null;
        float width = 0.0F;
        int lineRef = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, 77);
        int lineType = CommonKit.getStyleValue(chartControl.document, 268435487, lineRef, -155);
        switch (lineType) {
            case 1:
                break;
            case 2:
                pattern = CommonKit.getStyleValue(chartControl.document, 268435487, lineRef, -154);
                width = ChartColors.getLineWidth(chartControl.document, -1, lineRef);
                color = ChartColors.getLineColor(chartControl.document, -1, lineRef, lineType, -1, -1, -1, -1);
                break;
            default:
                pattern = 0;
                width = 1.0F;
                if (quickStyle > 0) {
                    color = (Color) BitFields.resolvePaint(quickStyle, 41, null);
                    pattern = BitFields.getLineStyle(quickStyle, 41);
                    width = BitFields.getLineWidth(quickStyle, 41);
                    break;
                }
                if (chartStyle >= 0) {
                    color = ColorUtil.getColor(158, 158, 158);
                }
                color = color == null ? Color.black : color;
                break;
        }
        if (color != null) {
            lineMap = new HashMap<>();
            lineMap.put("pattern", pattern);
            lineMap.put("color", new int[]{color.getRed(), color.getGreen(), color.getBlue()});
            lineMap.put("width", width);
        }
        map.put("line", lineMap);
        return map;
    }

    /**
     * Returns the border style of up or down bars as a flat map, not wrapped in a "line" key, or
     * null when no colour results. Without a ref a quick style supplies colour and a width raised
     * to at least 1, else black at width 1; with a ref, types above 1 read pattern and width,
     * others use pattern 1 and width 1.
     */
    public HashMap upDownLineStyle(boolean up, int quickStyle) {
        HashMap map = null;
        int pattern = -1;
        float width = 0.0F;
        int lineRef;
        if (up) {
            lineRef = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, 78);
        } else {
            lineRef = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, 81);
        }
        Color color;
        if (lineRef == -1) {
            if (quickStyle > 0) {
                color = BitFields.getBorderColor(quickStyle, up ? 26 : 27);
                if (color != null) {
                    pattern = 0;
                    float themedWidth = BitFields.getLineWidth(quickStyle, up ? 26 : 27);
                    width = themedWidth < 1.0F ? 1.0F : themedWidth;
                }
            } else {
                pattern = 0;
                color = Color.black;
                width = 1.0F;
            }
        } else {
            int lineType = CommonKit.getStyleValue(chartControl.document, 268435487, lineRef, -155);
            if (lineType > 1) {
                pattern = CommonKit.getStyleValue(chartControl.document, 268435487, lineRef, -154);
                width = ChartColors.getLineWidth(chartControl.document, -1, lineRef);
            } else {
                pattern = 1;
                width = 1.0F;
            }
            color = ChartColors.getLineColor(chartControl.document, -1, lineRef, lineType, -1, -1, -1, -1);
        }
        if (color != null) {
            map = new HashMap<>();
            map.put("pattern", pattern);
            map.put("color", new int[]{color.getRed(), color.getGreen(), color.getBlue()});
            map.put("width", width);
        }
        return map;
    }

    /**
     * Describes the up or down bar fill: null for fill type 1, a "pureColor" RGB array when the
     * paint is a Color, and otherwise the single key "others". Default fills come from the quick
     * style, red or blue when chartStyle is negative, or BarPalette by chartStyle modulo 8, so
     * style 10 uses entry 2.
     */
    public HashMap upDownFillStyle(boolean up, int colorStyle, int chartStyle, int quickStyle) {
        HashMap map = null;
        int fillRef;
        if (up) {
            fillRef = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, 63);
        } else {
            fillRef = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, labelMode, 64);
        }
        int fillType = CommonKit.getStyleValue(chartControl.document, 268435479, fillRef, -210);
        Paint paint = null;
        switch (fillType) {
            case 1:
                break;
            case 2:
                paint = PaintUtil.createPaint(chartControl.document.getOwnerDoor().getBinder(), 268435479, fillRef, null, false, null, 0, null);
                break;
            default:
                if (up) {
                    if (quickStyle > 0) {
                        paint = FormatUtil.getBarFill(quickStyle, 26, null);
                        break;
                    }
                    if (chartStyle < 0) {
                        paint = Color.RED;
                        break;
                    }
                    paint = BarPalette.upColors[chartStyle % 8];
                    break;
                }
                if (quickStyle > 0) {
                    paint = FormatUtil.getBarFill(quickStyle, 27, null);
                    break;
                }
                if (chartStyle < 0) {
                    paint = Color.BLUE;
                    break;
                }
                paint = BarPalette.downColors[chartStyle % 8];
                break;
        }
        if (paint != null) {
            map = new HashMap<>();
            if (paint instanceof Color) {
                map.put("pureColor",
                        new int[]{((Color) paint).getRed(), ((Color) paint).getGreen(), ((Color) paint).getBlue()});
            } else {
                map.put("others", "others");
            }
        }
        return map;
    }

    /**
     * Builds the marker map for one point with keys type, size, lw, lc and fc, following
     * drawItem's marker choice, and returns null where drawItem draws no marker. Sizes stay in
     * points and are converted with POINT_TO_PIXEL only at the end, without markerScale.
     */
    public HashMap symbolStyle(int series, int point, int quickStyle, int colorOffset, int colorStyle, int chartStyle, int styleVariant, boolean pointStyles, boolean varyColors, int pointTotal,
            int seriesCount, int kind, int subKind) {
        HashMap map = new HashMap<>();
        int markerRef = CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex, 655360, itemIds[series], 30);
        int markerNone = CommonKit.getStyleValue(chartControl.document, 268435490, markerRef, -163);
        int markerType = CommonKit.getStyleValue(chartControl.document, 268435490, markerRef, -162);
        if (markerType == -1) {
            markerType = ChartColors.getMarkerType(itemIds[series], quickStyle);
        }
        int markerSize = CommonKit.getStyleInt(chartControl.document, 268435490, markerRef, -161, false);
        if (markerSize == Integer.MAX_VALUE || markerNone < 1) {
            markerSize = BitFields.getMarkerSize(quickStyle);
        }
        int themedWidth = markerNone < 1 && quickStyle > 0 ? BitFields.getMarkerLineWidth(quickStyle) : 1;
        int lineWidth = themedWidth < 1 ? 1 : themedWidth;
        // Types 6 and 7 divide lineWidth by 5 in integer arithmetic and raise it to 1; their final
        // width is recomputed from the size further down.
        if (markerType == 6 || markerType == 7) {
            int round = Math.round(lineWidth / 5);
            lineWidth = round < 1 ? 1 : round;
        }
        int borderAttr = CommonKit.getStyleInt(chartControl.document, 268435490, markerRef, -157, false);
        Color borderColor;
        if (borderAttr != Integer.MAX_VALUE && markerNone > 0) {
            borderColor = ColorUtil.getColor(borderAttr);
        } else {
            borderColor = ChartColors.getSeriesColor(chartStyle < 0 && quickStyle < 0 ? itemIds[series] + 8 : itemIds[series], colorOffset, chartStyle, colorStyle, styleVariant);
            if (quickStyle > 0) {
                Color themed = BitFields.getMarkerBorderColor(quickStyle, borderColor);
                // The themed colour replaces the series colour unless it is pure white (255, 255,
                // 255).
                if (themed.getBlue() != 255 || themed.getGreen() != 255 || themed.getRed() != 255) {
                    borderColor = themed == null && ChartColors.isUnfilledMarker(markerType) ? borderColor : themed;
                }
            }
        }
        int fillAttr = CommonKit.getStyleInt(chartControl.document, 268435490, markerRef, -156, false);
        Color fillColor;
        if (fillAttr != Integer.MAX_VALUE && markerNone > 0) {
            fillColor = ColorUtil.getColor(fillAttr);
        } else {
            fillColor = ChartColors.getSeriesColor(chartStyle < 0 && quickStyle < 0 ? itemIds[series] + 8 : itemIds[series], colorOffset, chartStyle, colorStyle, styleVariant);
            if (quickStyle > 0) {
                Color themed = BitFields.getMarkerBorderColor(quickStyle, fillColor);
                if (themed.getBlue() != 255 || themed.getGreen() != 255 || themed.getRed() != 255) {
                    fillColor = themed;
                }
            }
        }
        // Unfilled marker types carry no fill colour, so fc is left out for them.
        if (ChartColors.isUnfilledMarker(markerType)) {
            fillColor = null;
        }
        int pointMarkerRef;
        if (pointStyles) {
            int ref = CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex, 327680, (itemIds[series] << 16) + point, 30);
            pointMarkerRef = ref == -1 ? markerRef : ref;
        } else {
            pointMarkerRef = markerRef;
        }
        int type;
        int size;
        int width;
        Color fill;
        Color line;
        // No marker ref on a kind and sub kind that shows default markers: series styling uses the
        // values above; varyColors and per-point styles derive type and colour from the point
        // index or series id, with the theme size or (lineWidth - 1) * 2 + 3, so width 1 gives 3.
        if (pointMarkerRef == -1 && (kind != 4 || subKind != 2 && subKind != 4) && (kind != 2 || subKind != 0 && subKind != 1 && subKind != 2)) {
            if (!pointStyles && !varyColors) {
                type = markerType;
                size = markerSize;
                width = lineWidth;
                line = borderColor;
                fill = fillColor;
            } else if (varyColors) {
                type = ChartColors.getMarkerType(point, quickStyle);
                size = (lineWidth - 1) * 2 + 3;
                if (quickStyle > 0) {
                    size = BitFields.getMarkerSize(quickStyle);
                }
                int themed = quickStyle > 0 ? BitFields.getMarkerLineWidth(quickStyle) : 1;
                width = themed < 1 ? 1 : themed;
                line = fill = ChartColors.getSeriesColor(chartStyle < 0 && quickStyle < 0 ? point + 8 : point, pointTotal, chartStyle, colorStyle, styleVariant);
                if (quickStyle > 0) {
                    line = fill = BitFields.getMarkerBorderColor(quickStyle, line);
                }
                if (ChartColors.isUnfilledMarker(type)) {
                    fill = null;
                }
            } else {
                type = ChartColors.getMarkerType(itemIds[series], quickStyle);
                size = (lineWidth - 1) * 2 + 3;
                if (quickStyle > 0) {
                    size = BitFields.getMarkerSize(quickStyle);
                }
                int themed = quickStyle > 0 ? BitFields.getMarkerLineWidth(quickStyle) : 1;
                width = themed < 1 ? 1 : themed;
                line = fill = ChartColors.getSeriesColor(chartStyle < 0 && quickStyle < 0 ? itemIds[series] + 8 : itemIds[series], seriesCount, chartStyle, colorStyle, styleVariant);
                if (quickStyle > 0) {
                    line = fill = BitFields.getMarkerBorderColor(quickStyle, line);
                }
                if (ChartColors.isUnfilledMarker(type)) {
                    fill = null;
                }
            }
        } else {
            // A ref of -1 here means a kind and sub kind without default markers, so there is no
            // symbol.
            if (pointMarkerRef == -1) {
                return null;
            }
            // Series styling with an explicit marker yields no symbol when the marker flag is
            // exactly 1.
            if (!pointStyles && !varyColors) {
                if (markerNone == 1) {
                    return null;
                }
                type = markerType;
                size = markerSize;
                width = lineWidth;
                line = borderColor;
                fill = fillColor;
            } else if (varyColors) {
                // Marker from the point's own ref: its flag 1 yields null, an unset type takes the
                // point-indexed default, and theme size and width apply when the flag is below 1;
                // border and fill come from the ref when set and the flag is above 0, otherwise
                // from point-indexed colours.
                int pointNone = CommonKit.getStyleValue(chartControl.document, 268435490, pointMarkerRef, -163);
                if (pointNone == 1) {
                    return null;
                }
                type = CommonKit.getStyleValue(chartControl.document, 268435490, pointMarkerRef, -162);
                if (type == -1) {
                    type = ChartColors.getMarkerType(point, quickStyle);
                }
                size = CommonKit.getStyleValue(chartControl.document, 268435490, pointMarkerRef, -161);
                if (pointNone < 1) {
                    size = (lineWidth - 1) * 2 + 3;
                    if (quickStyle > 0) {
                        size = BitFields.getMarkerSize(quickStyle);
                    }
                }
                int themed = pointNone < 1 && quickStyle > 0 ? BitFields.getMarkerLineWidth(quickStyle) : 1;
                width = themed < 1 ? 1 : themed;
                int pointBorder = CommonKit.getStyleInt(chartControl.document, 268435490, pointMarkerRef, -157, false);
                if (pointBorder != Integer.MAX_VALUE && pointNone > 0) {
                    line = ColorUtil.getColor(pointBorder);
                } else {
                    line = ChartColors.getSeriesColor(chartStyle < 0 && styleVariant < 0 ? point + 8 : point, pointTotal, chartStyle, colorStyle, styleVariant);
                    if (quickStyle > 0) {
                        line = BitFields.getMarkerBorderColor(quickStyle, line);
                    }
                }
                int pointFill = CommonKit.getStyleInt(chartControl.document, 268435490, pointMarkerRef, -156, false);
                if (pointFill != Integer.MAX_VALUE && pointNone > 0) {
                    fill = ColorUtil.getColor(pointFill);
                } else {
                    fill = ChartColors.getSeriesColor(chartStyle < 0 && styleVariant < 0 ? point + 8 : point, pointTotal, chartStyle, colorStyle, styleVariant);
                    if (quickStyle > 0) {
                        fill = BitFields.getMarkerBorderColor(quickStyle, fill);
                    }
                }
                if (ChartColors.isUnfilledMarker(type)) {
                    fill = null;
                }
            } else {
                // Per-point styles without varyColors: the same resolution, but default colours
                // come from the series id and colorOffset.
                int pointNone = CommonKit.getStyleValue(chartControl.document, 268435490, pointMarkerRef, -163);
                if (pointNone == 1) {
                    return null;
                }
                type = CommonKit.getStyleValue(chartControl.document, 268435490, pointMarkerRef, -162);
                if (type == -1) {
                    type = ChartColors.getMarkerType(point, quickStyle);
                }
                size = CommonKit.getStyleValue(chartControl.document, 268435490, pointMarkerRef, -161);
                if (pointNone < 1) {
                    size = (lineWidth - 1) * 2 + 3;
                    if (quickStyle > 0) {
                        size = BitFields.getMarkerSize(quickStyle);
                    }
                }
                int themed = pointNone < 1 && quickStyle > 0 ? BitFields.getMarkerLineWidth(quickStyle) : 1;
                width = themed < 1 ? 1 : themed;
                int pointBorder = CommonKit.getStyleInt(chartControl.document, 268435490, pointMarkerRef, -157, false);
                if (pointBorder != Integer.MAX_VALUE && pointNone > 0) {
                    line = ColorUtil.getColor(pointBorder);
                } else {
                    line = ChartColors.getSeriesColor(chartStyle < 0 && styleVariant < 0 ? itemIds[series] + 8 : itemIds[series], colorOffset, chartStyle, colorStyle, styleVariant);
                    if (quickStyle > 0) {
                        line = BitFields.getMarkerBorderColor(quickStyle, line);
                    }
                }
                int pointFill = CommonKit.getStyleInt(chartControl.document, 268435490, pointMarkerRef, -156, false);
                if (pointFill != Integer.MAX_VALUE && pointNone > 0) {
                    fill = ColorUtil.getColor(pointFill);
                } else {
                    fill = ChartColors.getSeriesColor(chartStyle < 0 && styleVariant < 0 ? itemIds[series] + 8 : itemIds[series], colorOffset, chartStyle, colorStyle, styleVariant);
                    if (quickStyle > 0) {
                        fill = BitFields.getMarkerBorderColor(quickStyle, fill);
                    }
                }
                if (ChartColors.isUnfilledMarker(type)) {
                    fill = null;
                }
            }
        }
        // Types 6 and 7 get their line width from the size through ChartColors.getMarkerLineWidth.
        if (type == 6 || type == 7) {
            width = ChartColors.getMarkerLineWidth(size);
        }
        map.put("type", type);
        map.put("size", (int) (size * DlgUtility.POINT_TO_PIXEL));
        map.put("lw", width);
        map.put("lc", new int[]{line.getRed(), line.getGreen(), line.getBlue()});
        // fc is written only when a fill colour remains.
        if (fill != null) {
            map.put("fc", new int[]{fill.getRed(), fill.getGreen(), fill.getBlue()});
        }
        return map;
    }

    /**
     * Exports the renderer as nested HashMaps: overlay flags with their geometry and styles, and
     * under "ss" one map per series with its smoothing and, for each point, position, validity,
     * line style and symbol. Coordinates get the handle padding added, the same offset handlePress
     * subtracts.
     */
    @Override
    public HashMap getAttributes() {
        int colorOffset = ChartUtil.getColorOffset(chartControl.document, chartControl.chartIndex);
        int chartStyle = CommonKit.getChartStyle(chartControl.document, chartControl.chartIndex);
        int styleVariant = CommonKit.getStyleVariant(chartControl.document, chartControl.chartIndex);
        int quickStyle = CommonKit.getQuickStyle(chartControl.document, chartControl.chartIndex);
        int colorStyle = CommonKit.getColorStyle(chartControl.document, chartControl.chartIndex);
        boolean varyColors = isHighlightedFlag();
        boolean pointStyles = isStackedFlag();
        chartControl.getItemCount();
        int seriesCount = itemIds.length;
        int padX = chartControl.getAuxHandles().getWidth3();
        int padY = chartControl.getAuxHandles().getHeight2();
        HashMap map = new HashMap<>();
        map.put("type", "polyLine");
        // labelMode 58 is reported as "primaryAxis" and any other value as "subAxis".
        map.put("drawAt", labelMode == 58 ? "primaryAxis" : "subAxis");
        map.put("isStacking", stacked);
        map.put("needDropLine", needDropLine());
        // Drop lines are listed only when needDropLine is true and maxBounds exists; each entry
        // keeps x, y and height.
        if (maxBounds != null && needDropLine()) {
            ArrayList list = new ArrayList<>();
            for (int i = 0; i < maxBounds.length; i++) {
                if (maxBounds[i] != null) {
                    HashMap lineMap = new HashMap<>();
                    lineMap.put("x", maxBounds[i].x + padX);
                    lineMap.put("y", maxBounds[i].y + padY);
                    lineMap.put("height", maxBounds[i].height);
                    list.add(lineMap);
                }
            }
            map.put("maxBounds", list);
            map.put("dropLineStyle", dropLineStyle(chartStyle, quickStyle));
        }
        map.put("needHiloLine", needHiloLine());
        if (minBounds != null && needHiloLine()) {
            ArrayList list = new ArrayList<>();
            for (int i = 0; i < minBounds.length; i++) {
                if (minBounds[i] != null) {
                    HashMap lineMap = new HashMap<>();
                    lineMap.put("x", minBounds[i].x + padX);
                    lineMap.put("y", minBounds[i].y + padY);
                    lineMap.put("height", minBounds[i].height);
                    list.add(lineMap);
                }
            }
            map.put("minBounds", list);
            map.put("hiloLineStyle", hiloLineStyle(chartStyle, quickStyle));
        }
        map.put("needUpDownBars", needUpDownBars());
        // Up/down bars: one entry per point valid in both outer series, with the same centring and
        // 2-pixel minimum height as drawUpDownBars but without clamping to the visible rectangle;
        // a smaller last y marks the bar as rising and picks the up styles.
        if (seriesPoints.length >= 2 && needUpDownBars()) {
            ArrayList list = new ArrayList<>();
            Polygon firstLine = seriesPoints[0].hitPolygon;
            Polygon lastLine = seriesPoints[seriesPoints.length - 1].hitPolygon;
            int maxCount = seriesPoints[0].count > seriesPoints[seriesPoints.length - 1].count ? seriesPoints[0].count : seriesPoints[seriesPoints.length - 1].count;
            int barWidth = getBarWidth();
            // The four style maps are built once and shared by every bar entry.
            HashMap upLine = upDownLineStyle(true, quickStyle);
            HashMap downLine = upDownLineStyle(false, quickStyle);
            HashMap upFill = upDownFillStyle(true, colorStyle, chartStyle, quickStyle);
            HashMap downFill = upDownFillStyle(false, colorStyle, chartStyle, quickStyle);
            for (int pt = 0; pt < maxCount; pt++) {
                if (pt < seriesPoints[0].count && pt < seriesPoints[seriesPoints.length - 1].count && seriesPoints[0].getFlag(pt) && seriesPoints[seriesPoints.length - 1].getFlag(pt)) {
                    HashMap barMap = new HashMap<>();
                    HashMap styleMap = new HashMap<>();
                    int barX = firstLine.xpoints[pt] - barWidth / 2;
                    int barY;
                    int rising;
                    if (lastLine.ypoints[pt] >= firstLine.ypoints[pt]) {
                        barY = firstLine.ypoints[pt];
                        rising = 0;
                    } else {
                        barY = lastLine.ypoints[pt];
                        rising = 1;
                    }
                    int width = barWidth;
                    int abs = Math.abs(lastLine.ypoints[pt] - firstLine.ypoints[pt]);
                    int barHeight = abs < 2 ? 2 : abs;
                    barMap.put("x", barX + padX);
                    barMap.put("y", barY + padY);
                    barMap.put("width", width);
                    barMap.put("height", barHeight);
                    styleMap.put("line", rising != 0 ? upLine : downLine);
                    styleMap.put("fill", rising != 0 ? upFill : downFill);
                    barMap.put("style", styleMap);
                    list.add(barMap);
                }
            }
            map.put("upDownBars", list);
        }
        ArrayList list = new ArrayList<>();
        // pattern and width live outside the point loop, but they only reach a line map together
        // with a non-null colour, and every branch that yields a colour sets both first.
        int pattern = -1;
        float width = 0.0F;
        int kind = getKind();
        int subKind = getSlot();
        int defaultKind = chartControl.getOriginX();
        int defaultSubKind = chartControl.getOriginY();
        for (int s = 0; s < seriesCount; s++) {
            int typeAttr = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, itemIds[s], 16243);
            int seriesSubKind;
            if (typeAttr == -1) {
                if (defaultKind == kind) {
                    seriesSubKind = defaultSubKind;
                } else {
                    seriesSubKind = subKind;
                }
            } else {
                seriesSubKind = typeAttr & 0xffff;
            }
            HashMap seriesMap = new HashMap<>();
            seriesMap.put("isSmooth", isSmooth(s, kind, seriesSubKind));
            ArrayList pts = new ArrayList<>();
            int lineRef = CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex, 655360, itemIds[s], 72);
            int pointTotal = seriesPoints[s].count;
            for (int pt = 0; pt < pointTotal; pt++) {
                HashMap ptMap = new HashMap<>();
                ptMap.put("isValid", seriesPoints[s].getFlag(pt));
                ptMap.put("x", seriesPoints[s].hitPolygon.xpoints[pt] + padX);
                ptMap.put("y", seriesPoints[s].hitPolygon.ypoints[pt] + padY);
                HashMap styleMap = new HashMap<>();
                HashMap lineMap = null;
                int ref = CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex, 327680, (itemIds[s] << 16) + pt, 74);
                int pointLineRef = ref == -1 ? lineRef : ref;
                int lineType = CommonKit.getStyleValue(chartControl.document, 268435487, pointLineRef, -155);
                Color color;
                // Line type 1 gives no line, type 2 the explicit style, and anything else the
                // default, except on kind 4 sub kind 0, where there is none.
                switch (lineType) {
                    case 1:
                        color = null;
                        break;
                    case 2:
                        pattern = CommonKit.getStyleValue(chartControl.document, 268435487, pointLineRef, -154);
                        color = ChartColors.getLineColor(chartControl.document, itemIds[s], pointLineRef, lineType, colorOffset, chartStyle, colorStyle, styleVariant);
                        width = ChartColors.getLineWidth(chartControl.document, -1, pointLineRef);
                        break;
                    default:
                        if (kind == 4 && seriesSubKind == 0) {
                            color = null;
                            break;
                        }
                        pattern = 0;
                        if (quickStyle > 0) {
                            pattern = BitFields.getLinePattern(quickStyle);
                        }
                        if (varyColors) {
                            color = ChartColors.getSeriesColor(chartStyle < 0 && quickStyle < 0 ? pt + 8 : pt, colorOffset, chartStyle, colorStyle, styleVariant);
                        } else {
                            color = ChartColors.getSeriesColor(chartStyle < 0 && quickStyle < 0 ? itemIds[s] + 8 : itemIds[s], colorOffset, chartStyle, colorStyle, styleVariant);
                        }
                        width = 1.0F;
                        // With a style variant of at least 0 on kinds 2, 4 and 7, the quick
                        // style's line colour and width replace the defaults.
                        if (styleVariant >= 0 && (kind == 2 || kind == 4 || kind == 7)) {
                            color = BitFields.getLineColor(quickStyle, color);
                            width = BitFields.getLineWidth(quickStyle);
                        }
                        break;
                }
                if (color != null) {
                    lineMap = new HashMap<>();
                    lineMap.put("pattern", pattern);
                    lineMap.put("color", new int[]{color.getRed(), color.getGreen(), color.getBlue()});
                    lineMap.put("width", width);
                }
                styleMap.put("line", lineMap);
                ptMap.put("style", styleMap);
                // symbolStyle may return null, which is stored as the point's symbol value.
                ptMap.put("symbol", symbolStyle(s, pt, quickStyle, colorOffset, colorStyle, chartStyle, styleVariant, pointStyles, varyColors, pointTotal, seriesCount, kind, seriesSubKind));
                pts.add(ptMap);
            }
            seriesMap.put("pts", pts);
            list.add(seriesMap);
        }
        map.put("ss", list);
        // symbolSize as left by the last refresh.
        map.put("maxSymbol", symbolSize);
        return map;
    }
}
