/*
 * Sizes, paints, labels and hit-tests the bubbles of a bubble chart series, and lets the user drag
 * a bubble's value handle. refresh must run first: it lays out the base renderer, computes one
 * radius per visible point into radii and marks negative points, then calls drawLabels. drawItem,
 * paintBackground, hitTest and hitTest2 read those radii together with the point centres in each
 * seriesPoints[i].hitPolygon. Dragging follows clearState, then handlePress, then onDrag moves,
 * then onRelease, sharing prevHandle, dragHandle, nextHandle and dragBounds; clearCache drops all
 * of this state.
 */
package chart.render;

import app.chart.data.BorderEditor;
import app.chart.data.ChartUtil;
import app.shape.draw.ShapeUtil;
import app.label.RichLabelSchemeSetting;
import app.office.display.ScreenInfo;
import app.attrs.StyleUtil;
import app.text.run.FillStyle;
import constants.ShapeTypeTable;
import emo.chart.control.AuxHandleSet;
import emo.chart.control.ChartAccess;
import game.commonkit.CellAttributes3;
import game.commonkit.CommonKit;
import game.commonkit.SheetUtils;
import emo.commonkit.font.CompositeFontMetrics;
import emo.dialog.texture.MultiStopGradientPaint;
import emo.dialog.texture.TextureGridPanel;
import emo.doors.AttrTable;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;

/**
 * Selection and handle codes pack a series and a point as ((seriesId + 1) << 16) + pointIndex + 1,
 * so a low half of zero means the whole series; for series 2, point 3 the code is (3 << 16) + 4.
 */
public class BubbleSeriesView extends AbstractSeriesRenderer {
    /**
     * Allocated only for series whose values are non-null; for other series the entry stays null,
     * and drawItem checks for that before reading it.
     */
    boolean[][] negativeFlags;           // 负值标志（以白色填充绘制）
    /**
     * Indexed [series][point] with one slot per visible point; rebuilt by refresh and read by
     * drawItem, the hit tests, paintBackground, drawLabels and getPointPosition, so none of these
     * may run before refresh.
     */
    double[][] radii;                    // 气泡半径数组（像素）
    /**
     * Never left at zero after refresh, because refresh replaces a near-zero maximum with 1 before
     * dividing by it.
     */
    double maxValue;                     // 最大绝对值，用于归一化气泡大小
    /**
     * One eighth of the shorter side of the auxiliary handle bounds, for example 30 pixels for a
     * 400 by 240 area.
     */
    double baseSize;                     // 基准气泡大小（像素）
    double unitSize;
    /**
     * Used as the upper bound for the next drag handle in clearState and as the colour count when
     * each point gets its own colour in drawItem.
     */
    int pointCount;                      // 每系列的数据点数
    Point prevHandle;                     // 拖动句柄的前一个顶点
    Point nextHandle;                     // 拖动句柄的后一个顶点
    Point dragHandle;                     // 可拖动的句柄位置
    Rectangle dragBounds;                 // 拖动时的绘图区边界
    Rectangle hitBounds;                   // 句柄命中检测临时矩形

    @Override
    public void refresh() {
        // On the disabled path, both this class's caches and the base class's caches are cleared,
        // so later calls see null radii rather than stale ones.
        invalidate();
        if (disabled) {
            clearCache();
            super.clearCache();
            return;
        }
        // The base layout fills seriesPoints and the axes, and the radius computation below
        // depends on them.
        super.layout(false);
        horizontal = primaryAxis.isHorizontal();
        int seriesCount = itemIds.length;
        pointCount = chartControl.getItemCount();
        radii = new double[seriesCount][];
        maxValue = 0;
        // The three options share the same read keys and differ only in the last key; a result of
        // 0 here selects the square-root (area) sizing formula below.
        boolean isAreaBased = CommonKit.read(chartControl.document, chartControl.chartIndex,
                196608, labelMode, -534) == 0;
        // A result of 1 makes negative values count by magnitude and marks them for the white fill
        // in drawItem.
        boolean isDistinguishNegative = CommonKit.read(chartControl.document, chartControl.chartIndex,
                196608, labelMode, -532) == 1;
        // Scale percentage applied to every radius; 100 leaves the base size unchanged.
        int bubbleScale = CommonKit.read(chartControl.document, chartControl.chartIndex,
                196608, labelMode, -533);
        negativeFlags = new boolean[seriesCount][];
        // Holds each series' values as returned by getDoubleValues; NaN or infinite entries are
        // overwritten with 0 in that array, and the second loop reads the corrected values.
        double[][] seriesValues = new double[seriesCount][];
        for (int i = 0; i < seriesCount; i++) {
            // Only flagged points are scanned, and the scan stops at the end of the value array
            // when it is shorter than the point count.
            int visiblePts = seriesPoints[i].count;
            radii[i] = new double[visiblePts];
            seriesValues[i] = chartControl.getDoubleValues(itemIds[i]);
            if (seriesValues[i] != null) {
                negativeFlags[i] = new boolean[visiblePts];
                for (int j = 0; j < visiblePts; j++) {
                    if (seriesPoints[i].flags[j]) {
                        if (j >= seriesValues[i].length) {
                            break;
                        }
                        double val = seriesValues[i][j];
                        if (Double.isNaN(val) || Double.isInfinite(val)) {
                            val = 0;
                        }
                        // Tracks the largest magnitude. Negative values raise it only when
                        // negatives are distinguished, so otherwise they never affect the maximum.
                        maxValue = Math.max(maxValue, val);
                        if (isDistinguishNegative && val < 0) {
                            negativeFlags[i][j] = true;
                            maxValue = Math.max(maxValue, -val);
                        } else {
                            maxValue = Math.max(maxValue, val);
                        }
                        seriesValues[i][j] = val;
                    }
                }
            }
        }
        // When all values are zero or there are none, the maximum becomes 1 so the divisions below
        // give radius 0 instead of NaN.
        if (Math.abs(maxValue - 0) < 1e-200) {
            maxValue = 1;
        }
        AuxHandleSet handles = chartControl.getAuxHandles();
        // Integer width and height are divided by 8.0, so the base size keeps its fraction, for
        // example min(250, 300) / 8.0 = 31.25.
        baseSize = Math.min(handles.getBounds().width, handles.getBounds().height) / 8.0;
        // Scales above 100 grow at three quarters of the rate: 150 gives (50 * 0.75) + 100 =
        // 137.5, while 80 stays 80. Only the linear formula uses this factor; the area formula
        // uses bubbleScale directly.
        double scaleFactor = bubbleScale < 100 ? bubbleScale : (bubbleScale - 100) * 0.75 + 100;
        for (int i = 0; i < seriesCount; i++) {
            if (seriesValues[i] == null) {
                continue;
            }
            // This loop does not check the point flags, so unflagged points are sized from their
            // raw value, and a NaN value there leaves a NaN radius.
            int len = seriesValues[i].length;
            int validCount = seriesPoints[i].count;
            for (int j = 0; j < len; j++) {
                if (j >= validCount) {
                    continue;
                }
                // For a negative value the sign is flipped so the radius is positive. In area
                // mode, with base 30, scale 100 and a value of -max/4, the radius is sqrt(900 *
                // 100 * 0.25 / 100) = 15.
                if (isDistinguishNegative && seriesValues[i][j] < 0) {
                    if (isAreaBased) {
                        radii[i][j] = Math.sqrt(-Math.pow(baseSize, 2) * bubbleScale * seriesValues[i][j] / maxValue / 100.0);
                    } else {
                        radii[i][j] = -baseSize * scaleFactor * (seriesValues[i][j] / maxValue / 100.0);
                    }
                } else {
                    // Area mode makes bubble area proportional to the value: base 30, scale 100
                    // and value = max give radius 30, and a quarter of max gives 15. Linear mode
                    // gives 30 * 100 * (0.25 / 100) = 7.5 for the quarter value.
                    if (isAreaBased) {
                        radii[i][j] = Math.sqrt(Math.pow(baseSize, 2) * bubbleScale * seriesValues[i][j] / maxValue / 100.0);
                    } else {
                        radii[i][j] = baseSize * scaleFactor * (seriesValues[i][j] / maxValue / 100.0);
                    }
                }
            }
        }
        // Labels are placed here because they need the freshly computed radii to offset text from
        // each bubble.
        drawLabels();
    }

    @Override
    public void drawItem(Graphics g, boolean forExport, int colorIndex, float scaleX, float scaleY) {
        if (disabled) {
            return;
        }
        int seriesCount = itemIds.length;
        Paint mainFill = null;
        Paint mainLine = null;
        Paint fillPaint = null;
        AttrTable attrs = chartControl.document.getBinder().getAttrTable();
        // These cached style locals are initialised but not read anywhere in the method.
        int cachedStyleDataId = -1;
        int cachedFillStyle = 0;
        int cachedBorderStyle = -1;
        int cachedLinePattern = -1;
        float cachedLineWidth = -1.0f;
        int cachedGradientVariant = -1;
        int cachedAlpha = -1;
        Paint baseFillPaint = null;
        float cachedShadeAmount = -1.0f;
        int cachedBorderColorIdx = -1;
        int cachedFillTypePt = -1;
        boolean isHighlighted = isHighlighted();
        boolean hasPointFormats = hasPointStyles();
        Paint pointFillPaint = null;
        // A single shared ellipse is reused for every point and re-framed before each use, so its
        // frame at any call is the one set just before.
        Ellipse2D ellipse = ChartColors.ellipse;
        Rectangle handleBounds = chartControl.getAuxHandles().getBounds();
        // The clip rectangle is compared against scaled point centres, so a bubble whose centre is
        // outside is skipped entirely even if part of it would be visible.
        double clipLeft = handleBounds.x * scaleX;
        double clipTop = handleBounds.y * scaleY;
        double clipRight = (handleBounds.x + handleBounds.width) * scaleX;
        double clipBottom = (handleBounds.y + handleBounds.height) * scaleY;
        Graphics2D g2d = (Graphics2D) g;
        float printScale = 1.0f;
        boolean usePrintResolution = false;
        // For export, printScale is 72 / dpi (0.75 at 96 dpi). The graphics are scaled by its
        // inverse and coordinates by printScale, so a point at x = 100 is drawn at 75 in the
        // scaled space, which lands on device x = 100.
        if (forExport && UIConstants.OS != 1) {
            printScale = 72.0f / ScreenInfo.dpi[0];
            usePrintResolution = true;
        }
        int chartDisplayMode = chartControl.getDisplayMode();
        int seriesColorIndex = ChartUtil.getBorderKind(chartControl.document, chartControl.chartIndex);
        int patternStyle = CommonKit.getLineStyle(chartControl.document, chartControl.chartIndex);
        int fillStyleBase = CommonKit.getFillPattern(chartControl.document, chartControl.chartIndex);
        int zOrderBase = CommonKit.getShapeType(chartControl.document, chartControl.chartIndex);
        int markerTypeBase = CommonKit.getSymbolCode(chartControl.document, chartControl.chartIndex);
        // For marker types 271 and 274 with fill pattern -1 and shape type 0, the line style
        // passed to the colour helpers is forced to 0.
        if ((markerTypeBase == 271 || markerTypeBase == 274)
                && fillStyleBase == -1 && zOrderBase == 0) {
            patternStyle = 0;
        }
        for (int i = 0; i < seriesCount; i++) {
            int pointStyle = CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex, 655360, itemIds[i], 66);
            int lineStyle = CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex, 655360, itemIds[i], 72);
            int dataStyle = CommonKit.getItemAttr(chartControl.document, chartControl.chartIndex, 655360, itemIds[i], -182, false);
            // When colorIndex is the NO_INDEX sentinel, 0 is passed instead, and the same
            // substitution is repeated at every resolve call below.
            Paint fill = CellAttributes3.resolveTexturedPaint(attrs, 268435479, pointStyle, null, false, null,
                    colorIndex == SheetUtils.NO_INDEX ? 0 : colorIndex, null);
            int fillTypePt = CellAttributes3.getFillType(attrs, 268435479, pointStyle);
            boolean isGradientFill = CellAttributes3.isFillVisible(attrs, 268435479, pointStyle);
            Color fallback = ChartColors.getSeriesColor(itemIds[i], seriesColorIndex, fillStyleBase, patternStyle, zOrderBase);
            // When the style gives no paint, colorIndex chooses the fallback: 1 gives the grey of
            // the series colour, 2 gives white, and NO_INDEX cycles by itemId mod 19 through
            // black, white and 17 textures (id 21 uses pattern 2). Any other value takes the
            // marker-type paint.
            if (fill == null) {
                if (colorIndex == 1) {
                    fill = ShapeUtil.toGrayColor(ChartColors.getSeriesColor(itemIds[i], seriesColorIndex, fillStyleBase, patternStyle, zOrderBase));
                } else if (colorIndex == 2) {
                    fill = Color.WHITE;
                } else if (colorIndex == SheetUtils.NO_INDEX) {
                    if (itemIds[i] % 19 == 0) {
                        fill = Color.BLACK;
                    } else if (itemIds[i] % 19 == 1) {
                        fill = Color.WHITE;
                    } else {
                        fill = TextureGridPanel.createTexturePaint(ShapeTypeTable.patternIds[itemIds[i] % 19], Color.black, Color.WHITE);
                    }
                } else {
                    fill = HeadTable.getPaint(markerTypeBase, fallback);
                }
            }
            // In a positive display mode a plain colour becomes a shade paint, and that colour is
            // kept in fallback so later shading and borders reuse it.
            if (fill instanceof Color && chartDisplayMode > 0) {
                fallback = (Color) fill;
                fill = ChartColors.makeShadePaint(null, null, fallback);
            }
            int pointLineWidth = CommonKit.getStyleValue(chartControl.document, 268435479, pointStyle, -210);
            int pointBorderStyle = CommonKit.getStyleValue(chartControl.document, 268435487, lineStyle, -155);
            int pointBorderColorIdx = CommonKit.getStyleValue(chartControl.document, 268435487, lineStyle, -154);
            float pointLineWidthF = ChartColors.getLineWidth(chartControl.document, -1, lineStyle);
            Color pointBorderColor = ChartColors.getLineColor(chartControl.document, -1, lineStyle, pointBorderStyle);
            boolean isDashed = ChartColors.isDashed(chartControl.document, lineStyle, usePrintResolution);
            // Loops over the visible point count; unflagged points and points whose centre is
            // outside the clip bounds are skipped before any graphics scaling, so no scale has to
            // be undone for them.
            for (int j = 0; j < seriesPoints[i].count; j++) {
                if (!seriesPoints[i].flags[j]) {
                    continue;
                }
                double tx = seriesPoints[i].hitPolygon.xpoints[j] * scaleX;
                double ty = seriesPoints[i].hitPolygon.ypoints[j] * scaleY;
                if (tx < clipLeft || tx > clipRight || ty < clipTop || ty > clipBottom) {
                    continue;
                }
                float drawScaleX = scaleX;
                float drawScaleY = scaleY;
                if (usePrintResolution) {
                    // This scale is undone at the print-scale restore after the fill is drawn;
                    // every path through the loop body reaches that restore, so scaling does not
                    // pile up across points.
                    g2d.scale(1 / printScale, 1 / printScale);
                    drawScaleX = scaleX * printScale;
                    drawScaleY = scaleY * printScale;
                }
                double r = radii[i][j] * drawScaleX;
                double x = seriesPoints[i].hitPolygon.xpoints[j] * drawScaleX;
                double y = seriesPoints[i].hitPolygon.ypoints[j] * drawScaleY;
                int effStyle = pointStyle;
                // Per-point formats are looked up with the packed key (seriesId << 16) +
                // pointIndex; a result of -1 means no override.
                if (hasPointFormats) {
                    int pointFmt = CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex, 327680,
                            (itemIds[i] << 16) + j, 68);
                    if (pointFmt != -1) {
                        effStyle = pointFmt;
                    }
                }
                // In display mode 1, style 46 or 409 is replaced by the style one below it.
                if (chartDisplayMode == 1 && (effStyle == 46 || effStyle == 409)) {
                    effStyle--;
                }
                int effFillTypePt = CommonKit.getStyleValue(chartControl.document, 268435479, effStyle, -210);
                Paint effFill;
                // A point-specific style with a fill type of at least 1 gets its own paint,
                // resolved for the bubble's integer bounds. If that gives no paint or a plain
                // colour while the series fill is a sphere shade in a positive display mode, the
                // result is re-wrapped as a shade over the exact bounds.
                if (effStyle != pointStyle && effFillTypePt >= 1) {
                    ellipse.setFrame((int) (x - r), (int) (y - r), (int) (r * 2), (int) (r * 2));
                    effFill = CellAttributes3.resolveTexturedPaint(attrs, 268435479, effStyle, ellipse, false, null,
                            colorIndex == SheetUtils.NO_INDEX ? 0 : colorIndex, null);
                    if ((effFill == null || effFill instanceof Color) && fill instanceof SphereShadePaint
                            && chartDisplayMode > 0) {
                        ellipse.setFrame(x - r, y - r, r * 2, r * 2);
                        effFill = ChartColors.makeShadePaint((SphereShadePaint) fill, ellipse.getBounds(), (Color) effFill);
                    }
                } else {
                    // A series gradient or texture fill is refitted to this bubble's ellipse, so
                    // every bubble shows the whole gradient rather than a slice of a shared one.
                    if (effFillTypePt >= 1 && fillTypePt != Integer.MAX_VALUE && fillTypePt != -1
                            && isGradientFill && !(fill instanceof Color)) {
                        ellipse.setFrame(x - r, y - r, r * 2, r * 2);
                        effFill = CellAttributes3.adjustPaintToShape(attrs, 268435479, pointStyle,
                                fillTypePt, fill, ellipse,
                                colorIndex == SheetUtils.NO_INDEX ? 0 : colorIndex,
                                ShapeUtil.getBookmark(chartControl.getAppContext()),
                                ShapeUtil.getSelectionIndexes(chartControl.getAppContext()));
                    } else {
                        ellipse.setFrame(x - r, y - r, r * 2 + 0.0000000000001, r * 2 + 0.0000000000001);
                        // When the fill is not visible and isHighlighted is true, the colour is
                        // chosen by point index j out of pointCount rather than by series, using
                        // the same colorIndex fallback chain as the series fill.
                        if (!isGradientFill && isHighlighted) {
                            if (fill instanceof SphereShadePaint && chartDisplayMode > 0) {
                                effFill = ChartColors.makeShadePaint((SphereShadePaint) fill, ellipse.getBounds(),
                                        ChartColors.getSeriesColor(j, pointCount, fillStyleBase, patternStyle, zOrderBase));
                            } else if (colorIndex == 1) {
                                effFill = ShapeUtil.toGrayColor(ChartColors.getSeriesColor(j, pointCount, fillStyleBase, patternStyle, zOrderBase));
                            } else if (colorIndex == 2) {
                                effFill = Color.WHITE;
                            } else if (colorIndex == SheetUtils.NO_INDEX) {
                                if (j % 19 == 0) {
                                    effFill = Color.BLACK;
                                } else if (j % 19 == 1) {
                                    effFill = Color.WHITE;
                                } else {
                                    effFill = TextureGridPanel.createTexturePaint(ShapeTypeTable.patternIds[j % 19], Color.black, Color.WHITE);
                                }
                            } else {
                                effFill = HeadTable.getPaint(markerTypeBase, ChartColors.getSeriesColor(j, pointCount, fillStyleBase, patternStyle, zOrderBase));
                                // A multi-stop gradient is re-bounded to each bubble before
                                // drawing, so one paint object is reused across points.
                                if (effFill instanceof MultiStopGradientPaint) {
                                    ((MultiStopGradientPaint) effFill).setBounds(ellipse.getBounds());
                                }
                            }
                        } else if (fill instanceof SphereShadePaint && chartDisplayMode > 0) {
                            effFill = ChartColors.makeShadePaint((SphereShadePaint) fill, ellipse.getBounds(), fallback);
                        } else {
                            effFill = fill;
                            if (effFill instanceof MultiStopGradientPaint) {
                                ((MultiStopGradientPaint) effFill).setBounds(ellipse.getBounds());
                            }
                        }
                    }
                    // In this branch the fill-type argument passed to drawSymbol becomes the value
                    // read for the series style.
                    effFillTypePt = pointLineWidth;
                }
                int pointBorderColorIdx2 = pointBorderColorIdx;
                int effBorderStyle2 = pointBorderStyle;
                Color effBorderColor = pointBorderColor;

                int effLineStyle;
                // The point line format uses the same packed key, and -1 keeps the series line
                // style.
                if (hasPointFormats) {
                    int lineFmt = CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex,
                            327680, (itemIds[i] << 16) + j, 74);
                    effLineStyle = lineFmt != -1 ? lineFmt : lineStyle;
                } else {
                    effLineStyle = lineStyle;
                }
                float effBorderWidth = pointLineWidthF;
                boolean effDashed = isDashed;
                // For an overriding line style the border width, colour and colour index become
                // -1, null and -1, so drawBar gets only the overriding style's values.
                if (effLineStyle != lineStyle) {
                    effBorderStyle2 = CommonKit.getStyleValue(chartControl.document, 268435487, effLineStyle, -155);
                    effBorderWidth = -1.0f;
                    effBorderColor = null;
                    pointBorderColorIdx2 = -1;
                    effDashed = ChartColors.isDashed(chartControl.document, effLineStyle, usePrintResolution);
                }
                int fillTypePt2;
                // A per-point value other than Integer.MAX_VALUE overrides the series value; 1
                // selects the drawSymbol path, and any other value fills the ellipse through
                // drawSymbolFull.
                if (hasPointFormats) {
                    int pt2 = CommonKit.getItemAttr(chartControl.document, chartControl.chartIndex, 327680,
                            (itemIds[i] << 16) + j, -178, false);
                    if (pt2 != Integer.MAX_VALUE) {
                        fillTypePt2 = pt2;
                    } else {
                        fillTypePt2 = dataStyle;
                    }
                } else {
                    fillTypePt2 = dataStyle;
                }
                // Negative points (only marked when negatives are distinguished) are filled white,
                // or white-shaded in a positive display mode, replacing whatever fill was resolved
                // above.
                if (negativeFlags[i] != null && negativeFlags[i][j]) {
                    if (chartDisplayMode > 0) {
                        ellipse.setFrame(x - r, y - r, r * 2, r * 2);
                        if (effFill instanceof SphereShadePaint) {
                            effFill = ChartColors.makeShadePaint((SphereShadePaint) effFill, ellipse.getBounds(), Color.white);
                        } else {
                            effFill = ChartColors.makeShadePaint(null, ellipse.getBounds(), Color.white);
                        }
                    } else {
                        effFill = Color.white;
                    }
                }
                if (fillTypePt2 == 1) {
                    ChartColors.drawSymbol(chartControl.document, itemIds[i], effStyle, g, (int) (x - r), (int) (y - r), (int) (r * 2), (int) (r * 2), 2, effFillTypePt, effFill, attrs, forExport, colorIndex);
                } else if (effFill != null) {
                    ellipse.setFrame((int) (x - r), (int) (y - r), (int) (r * 2), (int) (r * 2));
                    ChartColors.drawSymbolFull(chartControl.document, itemIds[i], effStyle, g, ellipse, -1, -1, -1,
                            -1, effFill, null, forExport, colorIndex, false,
                            seriesColorIndex, fillStyleBase, patternStyle, zOrderBase);
                }
                // Restores the export scaling before the border so markers are drawn in screen
                // scale, which is why the border code recomputes radius and centre from scaleX and
                // scaleY.
                if (usePrintResolution) {
                    g2d.scale(printScale, printScale);
                }
                // Border style below 1 draws a marker outline of at least 1 pixel; style 1 draws
                // no border; above 1 draws through drawBar. The outline is black when both the
                // fill pattern and marker type are negative; otherwise its colour follows the
                // point-index colour when highlighted and the series colour when not.
                if (effBorderStyle2 < 1) {
                    drawScaleX = scaleX;
                    drawScaleY = scaleY;
                    double pr = radii[i][j] * drawScaleX;
                    double px = seriesPoints[i].hitPolygon.xpoints[j] * drawScaleX;
                    double py = seriesPoints[i].hitPolygon.ypoints[j] * drawScaleY;
                    final int pointSymbolSize = (int) (pr * 2);
                    int ss = pointSymbolSize < 1 ? 1 : pointSymbolSize;
                    if (fillStyleBase < 0 && markerTypeBase < 0) {
                        ChartColors.drawMarker(g2d, (int) (px - pr), (int) (py - pr), ss, ss, printScale, patternStyle, Color.black, 0, 0);
                    } else {
                        if (isHighlighted) {
                            ChartColors.drawMarker(g2d, (int) (px - pr), (int) (py - pr), ss, ss,
                                    printScale, patternStyle, BitFields.getBorderColor(markerTypeBase,
                                            ChartColors.getSeriesColor(j, pointCount, fillStyleBase, patternStyle, zOrderBase)),
                                    BitFields.getBorderWidth(markerTypeBase),
                                    BitFields.getBorderPattern(markerTypeBase));
                        } else {
                            ChartColors.drawMarker(g2d, (int) (px - pr), (int) (py - pr), ss, ss,
                                    printScale, patternStyle, BitFields.getBorderColor(markerTypeBase, fallback),
                                    BitFields.getBorderWidth(markerTypeBase),
                                    BitFields.getBorderPattern(markerTypeBase));
                        }
                    }
                } else if (effBorderStyle2 > 1) {
                    drawScaleX = scaleX;
                    drawScaleY = scaleY;
                    if (effDashed) {
                        // Only dashed borders are drawn at print resolution; when not exporting,
                        // printScale is 1 and the scaling changes nothing.
                        g2d.scale(1 / printScale, 1 / printScale);
                        drawScaleX = scaleX * printScale;
                        drawScaleY = scaleY * printScale;
                    }
                    double pr = radii[i][j] * drawScaleX;
                    double px = seriesPoints[i].hitPolygon.xpoints[j] * drawScaleX;
                    double py = seriesPoints[i].hitPolygon.ypoints[j] * drawScaleY;
                    ChartColors.drawBar(chartControl.document, -1, effLineStyle, g, (int) (px - pr), (int) (py - pr),
                            (int) (pr * 2), (int) (pr * 2), effBorderWidth,
                            pointBorderColorIdx2, effBorderColor,
                            effBorderStyle2, forExport, colorIndex, drawScaleX);
                    if (effDashed) {
                        g2d.scale(printScale, printScale);
                    }
                }
            }
        }
    }

    @Override
    public void paintBackground(Graphics g, float scaleX, float scaleY) {
        int selected = chartControl.getSelectedHandle();
        // Decodes the packed handle code; for ((3 << 16) + 4) this gives series id 2 and point
        // index 3. A low half of 0 gives index -1, which selects the whole-series case.
        int seriesIdx = (selected >> 16) - 1;
        int valueHandleIdx = (selected & 0xffff) - 1;
        int targetSeriesIdx = indexOfSeries(seriesIdx);
        if (targetSeriesIdx == -1) {
            return;
        }
        if (valueHandleIdx == -1) {
            for (int j = 0; j < seriesPoints[targetSeriesIdx].count; j++) {
                if (!Double.isNaN(radii[targetSeriesIdx][j])
                        && seriesPoints[targetSeriesIdx].getFlag(j)) {
                    ChartAccess.drawMarker(g,
                            (int) (seriesPoints[targetSeriesIdx].hitPolygon.xpoints[j] * scaleX) - 4,
                            (int) (seriesPoints[targetSeriesIdx].hitPolygon.ypoints[j] * scaleY) - 4,
                            8, 8);
                }
            }
            return;
        }
        if (!seriesPoints[targetSeriesIdx].getFlag(valueHandleIdx)) {
            return;
        }
        ChartAccess.drawMarker(g,
                (int) (seriesPoints[targetSeriesIdx].hitPolygon.xpoints[valueHandleIdx] * scaleX) - 4,
                (int) (seriesPoints[targetSeriesIdx].hitPolygon.ypoints[valueHandleIdx] * scaleY) - 4,
                8, 8);
    }

    @Override
    protected void drawLabels() {
        pending = false;
        int seriesCount = itemIds.length;
        int totalPoints = chartControl.getItemCount();
        int seriesIdx = CommonKit.read(chartControl.document, chartControl.chartIndex,
                196608, 31);
        boolean hasPerPointStyles = hasPointStyles();
        // Stops with no labels when prepareCaches reports that none are needed; hiddenFlags and
        // labelBounds are only written past this point.
        if (!prepareCaches(seriesCount, totalPoints, seriesIdx, hasPerPointStyles)) {
            return;
        }
        String defaultSeparator;
        // A chart label index of -1 means there is no default separator; series separators
        // override it when present.
        if (seriesIdx == -1) {
            defaultSeparator = null;
        } else {
            defaultSeparator = CommonKit.getAttrString(chartControl.document,
                    268435491, seriesIdx, 125);
        }
        int emptyCellMode = CommonKit.read(chartControl.document, chartControl.chartIndex,
                196608, -196);
        // Series whose font index equals this default reuse its metrics and text style instead of
        // creating new ones.
        int defaultFontIdx = chartControl.computeLength(true, 1.0F, true, 17);
        CompositeFontMetrics defaultFontMetrics = ChartColors.getFontMetrics(defaultFontIdx, chartControl.document);

        int labelWrapFlag = -1;
        Object richText = null;
        Object richText0 = null;
        FillStyle defaultTextStyle = ChartColors.toFillStyle(StyleUtil.getDefaultStyle(defaultFontIdx,
                chartControl.document.getBinder().getAttrTable(), ChartAccess.DEFAULT_STYLE));
        Object leaderLine = null;
        int borderStyle = -1;
        int borderColorIdx = -1;
        int borderWeight = 0;
        Object borderColor = null;
        int capStyle = 1;
        int joinStyle = 1;
        int rotation = 0;
        Object labelFont = null;
        boolean linkedFormat = isLinkedFormat();
        int background = 0;
        Object labelText = null;
        Object labelRect = null;
        Object anchorPoint = null;
        Object labelBuffer = null;
        int segmentCount = CommonKit.read(chartControl.document, chartControl.chartIndex,
                196608, 31, -134);
        Rectangle handleBounds = chartControl.getAuxHandles().getBounds();
        int minX = handleBounds.x;
        int minY = handleBounds.y;
        int maxX = handleBounds.x + handleBounds.width;
        int maxY = handleBounds.y + handleBounds.height;
        double valueMapScale = secondaryAxis.getHeight();
        double angleMapScale = primaryAxis.getHeight();
        // The clipped array is reallocated on every call in clipped mode, so earlier clip results
        // are not kept.
        if (isClippedMode()) {
            clipped = new boolean[seriesCount][totalPoints];
        }
        for (int i = 0; i < seriesCount; i++) {
            int seriesId = itemIds[i];
            int seriesFixedIdx = CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex, 655360,
                    seriesId, 31);
            String[] categoryNames = chartControl.getLabels(seriesId);
            double[] rawValues = chartControl.getNumericValues(seriesId);
            double[] positions = chartControl.getDoubleValues(seriesId);
            String seriesText = chartControl.formatSeriesLabel(seriesId, 0, false, true);
            String seriesSeparator = seriesFixedIdx == -1 ? null
                    : CommonKit.getAttrString(chartControl.document, 268435491, seriesFixedIdx, 125);
            String separator = seriesSeparator == null ? defaultSeparator : seriesSeparator;
            int itemCount = rawValues.length;
            int fontIdx = getFontIndex(seriesId, true);
            CompositeFontMetrics seriesFontMetrics;
            FillStyle uif;
            if (fontIdx == defaultFontIdx) {
                seriesFontMetrics = defaultFontMetrics;
                uif = defaultTextStyle;
            } else {
                seriesFontMetrics = ChartColors.getFontMetrics(fontIdx, chartControl.document);
                uif = ChartColors.toFillStyle(StyleUtil.getDefaultStyle(fontIdx,
                        chartControl.document.getBinder().getAttrTable(), ChartAccess.DEFAULT_STYLE));
            }
            int seriesSrcIdx = CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex, 655360,
                    seriesId, 25);
            boolean isFirstLabel2 = CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex, 655360,
                    seriesId, -175) == 1;
            int decimals = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360,
                    seriesId, 31, -134);
            double[] itemValues = chartControl.getCoordinates(seriesId);
            String[] specText = chartControl.getCategoryLabels(seriesId);
            boolean isSpecText = chartControl.isFlagged(seriesId);
            int columns;
            String seriesStaticText2;
            // When the series has a source index and its -175 option is not 1, the number format
            // comes from that style; otherwise it comes from the linked cell-range scheme, or
            // format 0 with no code if there is none.
            if (!isFirstLabel2 && seriesSrcIdx != -1) {
                columns = CommonKit.getStyleValue(chartControl.document, 268435485, seriesSrcIdx, -260);
                seriesStaticText2 = CommonKit.getAttrString(chartControl.document, 268435485,
                        seriesSrcIdx, 124);
            } else {
                RichLabelSchemeSetting seriesScheme = BorderEditor.getCellRangeByFlags(
                        chartControl.document, chartControl.chartIndex, true, linkedFormat, seriesId, true);
                if (seriesScheme != null) {
                    columns = seriesScheme.formatId;
                    seriesStaticText2 = seriesScheme.formatCode;
                } else {
                    columns = 0;
                    seriesStaticText2 = null;
                }
            }
            int seriesPointCount = seriesPoints[i].count;
            for (int j = 0; j < itemCount && j < seriesPointCount; j++) {
                // Skips points with no value or coordinate, unflagged points, and NaN values when
                // the empty-cell mode is 0. The loop also stops at the shorter of the value count
                // and the visible point count.
                if (rawValues == null || j >= rawValues.length
                        || itemValues == null || j >= itemValues.length || !seriesPoints[i].flags[j]
                        || (emptyCellMode == 0 && Double.isNaN(rawValues[j]))) {
                    continue;
                }
                int x = seriesPoints[i].hitPolygon.xpoints[j];
                int y = seriesPoints[i].hitPolygon.ypoints[j];
                if (x < minX || x > maxX || y < minY || y > maxY) {
                    continue;
                }
                int labelId = (seriesId << 16) + j;
                int pointFixedIdx = CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex,
                        327680, labelId, 31);
                // Label style precedence is point style, then series style, then the chart-level
                // index, each used only when the more specific one is not -1.
                int labelStyleId = pointFixedIdx == -1 ? seriesFixedIdx == -1 ? seriesIdx : seriesFixedIdx
                        : pointFixedIdx;
                int localColumns;
                String localSeriesStaticText;
                int localDecimals;
                boolean percentFormat;
                if (hasPerPointStyles) {
                    int pointSrcIdx = CommonKit.getStyleRef(chartControl.document, chartControl.chartIndex,
                            327680, labelId, 25);
                    int srcIdx = pointSrcIdx == -1 ? seriesSrcIdx : pointSrcIdx;
                    // Format lookups are repeated only when the point's source or label style
                    // differs from the series one, so points that inherit reuse the series values.
                    if (srcIdx == seriesSrcIdx) {
                        localColumns = columns;
                        localSeriesStaticText = seriesStaticText2;
                    } else {
                        localColumns = CommonKit.getStyleValue(chartControl.document, 268435485,
                                srcIdx, -260);
                        localSeriesStaticText = CommonKit.getAttrString(chartControl.document,
                                268435485, srcIdx, 124);
                    }
                    if (labelStyleId == seriesFixedIdx) {
                        localDecimals = decimals;
                    } else {
                        localDecimals = CommonKit.read(chartControl.document, chartControl.chartIndex,
                                327680, labelId, 31, -134);
                    }
                    percentFormat = readBoolOption(labelId, isFirstLabel2);
                } else {
                    localColumns = columns;
                    localSeriesStaticText = seriesStaticText2;
                    percentFormat = isFirstLabel2;
                    localDecimals = decimals;
                }

                int oneDecimal = mergeFlags(segmentCount, decimals, localDecimals);
                String combinedText;
                // Operator precedence makes this (not special and not percent) or axis height not
                // 1. For example, a height of 1000 formats a coordinate of 2500 as 2.5 through the
                // series format.
                if (!isSpecText && !percentFormat || angleMapScale != 1.0) {
                    combinedText = formatValue(itemValues[j] / angleMapScale, localColumns, localSeriesStaticText);
                } else if (specText != null && j < specText.length) {
                    combinedText = specText[j];
                } else {
                    combinedText = j < itemValues.length ? formatValue(itemValues[j], 0, null) : "";
                }
                // A missing or short positions array gives position 0 for the percent text.
                double position = positions != null && j < positions.length ? positions[j] : 0.0;
                String seriesPercent;
                if (percentFormat) {
                    RichLabelSchemeSetting localSeriesFormat = BorderEditor.getCellRangeByFlagsEx(
                            chartControl.document, chartControl.chartIndex, false, linkedFormat,
                            labelId, false, true);
                    int schemeColumns;
                    String schemeText;
                    if (localSeriesFormat != null) {
                        schemeColumns = localSeriesFormat.formatId;
                        schemeText = localSeriesFormat.formatCode;
                    } else {
                        schemeColumns = 0;
                        schemeText = null;
                    }
                    seriesPercent = formatValue(position, schemeColumns, schemeText);
                } else {
                    seriesPercent = formatValue(position, localColumns, localSeriesStaticText);
                }

                StringBuffer text = buildCellText(labelId, labelStyleId, seriesText,
                        categoryNames == null ? null : categoryNames[j], combinedText, separator,
                        !Double.isNaN(rawValues[j]) && !Double.isInfinite(rawValues[j])
                                ? rawValues[j] / valueMapScale : 0.0,
                        position, seriesPercent, false, localColumns, localSeriesStaticText, oneDecimal,
                        percentFormat && valueMapScale == 1.0, isSpecText, false);
                // Stores pending as it stands after buildCellText, since pending is cleared at the
                // start of the method and not set in this loop.
                hiddenFlags[i][j] = pending;
                // The radius is truncated to whole pixels for label placement, so bubbles smaller
                // than 1 pixel place labels as if the radius were 0.
                labelBounds[i][j] = updateRectBounds2(seriesPoints[i].hitPolygon.xpoints[j],
                        seriesPoints[i].hitPolygon.ypoints[j], text, pending, labelId,
                        (int) radii[i][j], fontIdx, seriesFontMetrics, uif,
                        getLabelPosition(seriesId, labelId), i, j);
            }
        }
    }

    @Override
    protected int[] getPointPosition(int seriesIndex, int valueIndex) {
        int cx = seriesPoints[seriesIndex].hitPolygon.xpoints[valueIndex];
        int cy = seriesPoints[seriesIndex].hitPolygon.ypoints[valueIndex];
        return new int[]{cx + (int) radii[seriesIndex][valueIndex], cy, cx};
    }

    @Override
    public void onDrag(int x, int y) {
        boolean useHorizontal = primaryAxis.isHorizontal();
        // The connectors to both neighbours are drawn with the handle before it moves and again
        // after, so each move touches both segments at the old and at the new position.
        drawConnector(prevHandle, dragHandle);
        drawConnector(dragHandle, nextHandle);
        int realX = (int) (x / chartControl.getScaleX());
        int realY = (int) (y / chartControl.getScaleY());
        int valueHandleId = getSelectedIndex();
        int labelId = getSeriesOffset(valueHandleId);
        int valueHandleIdx = indexOfSeries(valueHandleId);
        if (dragHandle == null) {
            dragHandle = new Point(seriesPoints[valueHandleIdx].hitPolygon.xpoints[labelId]
                    + chartControl.getAuxHandles().getWidth3(),
                    seriesPoints[valueHandleIdx].hitPolygon.ypoints[labelId]
                            + chartControl.getAuxHandles().getHeight2());
        } else {
            if (useHorizontal) {
                dragHandle.x = realX;
            } else {
                dragHandle.y = realY;
            }
        }
        drawConnector(prevHandle, dragHandle);
        drawConnector(dragHandle, nextHandle);
    }

    @Override
    public void clearState() {
        int valueHandleId = getSelectedIndex();
        if (!containsSeries(valueHandleId)) {
            return;
        }
        int labelId = getSeriesOffset(valueHandleId);
        if (labelId == -1) {
            return;
        }
        int valueHandleIdx = indexOfSeries(valueHandleId);
        dragBounds = chartControl.getAuxHandles().getPlotRect();
        dragHandle = null;
        nextHandle = null;
        prevHandle = null;
        // Neighbours exist only inside 0 to pointCount - 1, so the first point has no prevHandle
        // and the last has no nextHandle; both stay null then.
        if (labelId - 1 >= 0) {
            prevHandle = new Point(
                    seriesPoints[valueHandleIdx].hitPolygon.xpoints[labelId - 1]
                            + chartControl.getAuxHandles().getWidth3(),
                    seriesPoints[valueHandleIdx].hitPolygon.ypoints[labelId - 1]
                            + chartControl.getAuxHandles().getHeight2());
        }
        if (labelId + 1 <= pointCount - 1) {
            nextHandle = new Point(
                    seriesPoints[valueHandleIdx].hitPolygon.xpoints[labelId + 1]
                            + chartControl.getAuxHandles().getWidth3(),
                    seriesPoints[valueHandleIdx].hitPolygon.ypoints[labelId + 1]
                            + chartControl.getAuxHandles().getHeight2());
        }
    }

    @Override
    public boolean handlePress(int x, int y) {
        int valueHandleId = getSelectedIndex();
        if (!containsSeries(valueHandleId)) {
            return false;
        }
        int labelId = getSeriesOffset(valueHandleId);
        if (labelId == -1) {
            return false;
        }
        int valueHandleIdx = indexOfSeries(valueHandleId);
        x -= chartControl.getAuxHandles().getOriginX();
        y -= chartControl.getAuxHandles().getOriginY();
        Polygon polygon = seriesPoints[valueHandleIdx].hitPolygon;
        if (hitBounds == null) {
            hitBounds = new Rectangle();
        }
        hitBounds.setBounds(polygon.xpoints[labelId] - 3,
                polygon.ypoints[labelId] - 3, 6, 6);
        float zx = chartControl.getScaleX();
        float zy = chartControl.getScaleY();
        hitBounds.setBounds((int) (hitBounds.x * zx), (int) (hitBounds.y * zy),
                (int) (hitBounds.width * zx), (int) (hitBounds.height * zy));
        // An unflagged point never starts a drag even when the press hits its box.
        return hitBounds.contains(x, y) && seriesPoints[valueHandleIdx].getFlag(labelId);
    }

    @Override
    public void onRelease(int x, int y) {
        if (!interactive) {
            return;
        }
        x = (int) (x / chartControl.getScaleX());
        y = (int) (y / chartControl.getScaleY());
        drawConnector(prevHandle, dragHandle);
        drawConnector(dragHandle, nextHandle);
        int valueHandleId = getSelectedIndex();
        int labelId = getSeriesOffset(valueHandleId);
        int newValue = primaryAxis.isHorizontal() ? x - dragBounds.x : y - dragBounds.y;
        setPointValue(valueHandleId, labelId,
                chartControl.getAuxHandles().getValueMapper().toValue(newValue));
    }

    @Override
    public int hitTest2(int param, Point pt, float zx, float zy) {
        int curSelIdx;
        int ret;
        boolean hit;
        if (disabled) {
            return 0;
        }
        ret = 0;
        curSelIdx = getSelectedIndex();
        hit = false;
        for (int i = seriesPoints.length - 1; i >= 0 && !hit; i--) {
            int upper = seriesPoints[i].count;
            for (int j = 0; j < upper; j++) {
                if (!seriesPoints[i].getFlag(j)) {
                    continue;
                }
                Ellipse2D tmp = ChartColors.ellipse;
                // The frame is built from integer-truncated, zoomed coordinates, so a bubble under
                // 1 pixel across has zero size and cannot be hit.
                tmp.setFrame((int) ((seriesPoints[i].hitPolygon.xpoints[j] - radii[i][j]) * zx),
                        (int) ((seriesPoints[i].hitPolygon.ypoints[j] - radii[i][j]) * zy),
                        (int) (radii[i][j] * 2 * zx), (int) (radii[i][j] * 2 * zy));
                if (tmp.contains(pt)) {
                    if (param == 0) {
                        if (curSelIdx == itemIds[i]) {
                            ret = ((itemIds[i] + 1) << 16) + j + 1;
                        } else {
                            ret = (itemIds[i] + 1) << 16;
                        }
                    } else {
                        ret = ((itemIds[i] + 1) << 16) + j + 1;
                    }
                    hit = true;
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public boolean hitTest(int prarm, Point pt, float zx, float zy) {
        int idx = indexOfSeries((prarm >> 16) - 1);
        if (idx == -1) {
            return false;
        }
        int upper = seriesPoints[idx].count;
        for (int j = 0; j < upper; j++) {
            Ellipse2D tmp = ChartColors.ellipse;
            tmp.setFrame((int) ((seriesPoints[idx].hitPolygon.xpoints[j] - radii[idx][j]) * zx),
                    (int) ((seriesPoints[idx].hitPolygon.ypoints[j] - radii[idx][j]) * zy),
                    (int) (radii[idx][j] * 2 * zx), (int) (radii[idx][j] * 2 * zy));
            if (tmp.contains(pt)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void clear() {
        clearCache();
        super.clear();
    }

    @Override
    protected void clearCache() {
        radii = null;
        prevHandle = null;
        nextHandle = null;
        dragHandle = null;
        dragBounds = null;
        hitBounds = null;
    }
}
