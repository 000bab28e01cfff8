package emo.chart.control;

import ext.awt.graphics.export.ExportGraphics2D;
import game.commonkit.CommonKit;
import game.commonkit.SheetUtils;
import emo.commonkit.font.FontCache;
import emo.dialog.texture.TextureGridPanel;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.chart.core.ChartSeriesUtil;
import chart.render.BitFields;
import chart.render.ChartColors;
import app.attrs.StyleUtil;
import app.doc.util.ScreenInfo;
import constants.ShapeTypeTable;
import app.paint.PaintUtil;
import app.chart.style2.CharacterStyle;
import app.view.kit.api.ViewControl;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

/**
 * Static helpers for painting one chart cell and deriving style indices at a given zoom. The
 * shared borderInfo node is overwritten by every call to scaledStyleIndex and styleIndex.
 */
public class ChartAccess implements ViewControl {

    public static CharacterStyle borderInfo = new CharacterStyle();
    private static Color selectionColor = new Color(87, 124, 164);
    private static Rectangle cachedBounds;

    public static void drawCell(Graphics g, int cellX, int cellY, int outlineLeft, int outlineRight,
                                int textureIndex, int formatIndex, int pointIndex, ChartControl view,
                                boolean deviceScaled, int fillMode, int categoryCount, int foreColor,
                                int colorFlags, int backColor, int borderStyle, boolean inverted, int left,
                                int top, int width, int height, float zoomX, float zoomY, boolean enterCell) {
        Graphics2D g2d = (Graphics2D) g;
        float defaultScale = 1.0F;
        boolean needRestoreScale = false;
        // Device output: draw in 72 dpi units instead of screen resolution
        if (deviceScaled && UIConstants.OS != 1
                && !(g2d instanceof ExportGraphics2D)) {
            // Device units per screen pixel. At 96 dpi this is 72 / 96 = 0.75.
            defaultScale = 72.0F
                    / ScreenInfo.dpi[0];
            needRestoreScale = true;
        }
        float currentZoomX = zoomX;
        float currentZoomY = zoomY;
        if (needRestoreScale) {
            // Scales the graphics up by 1 / defaultScale and shrinks the zoom by the same factor,
            // so sizes come out unchanged. For example, left 100 at zoom 1 and 96 dpi gives 75
            // units, and 75 × 1.333 = 100 pixels. Every path must undo this with
            // scale(defaultScale) before drawing borders or returning.
            g2d.scale(1.0F / defaultScale, 1.0F / defaultScale);
            currentZoomX = zoomX * defaultScale;
            currentZoomY = zoomY * defaultScale;
        }
        // Read before any fill is painted. It decides which border path runs after the scale is
        // restored.
        int borderType = CommonKit.getIntAttr(view.document, 268435487, formatIndex, -155);
        int curType = view.getOriginX();

        int curSubtype = view.getOriginY();

        if (textureIndex == -1) {

            Paint bgPaint;
            if (fillMode == 1) {
                bgPaint = BitFields.createFillPaint(borderStyle,
                        (Color) ChartColors.getSeriesColor(pointIndex, categoryCount, foreColor, colorFlags, backColor),
                        new Rectangle((int) (left * currentZoomX), (int) (top * currentZoomY),
                                (int) (width * currentZoomX), (int) (height * currentZoomY)), inverted, curType == 1);
                if (bgPaint != null) {
                    bgPaint = PaintUtil.toPaint(ChartColors.getSeriesColor(pointIndex, categoryCount, foreColor, colorFlags, backColor));
                }
            } else if (fillMode == 2) {
                bgPaint = Color.WHITE;
            } else if (fillMode == SheetUtils.NO_INDEX) {
                // Cycles through 19 pattern slots, so point 20 uses slot 1. A negative pointIndex
                // would give a negative slot and fail the array lookup.
                int col = pointIndex % 19;
                if (inverted) {
                    // In inverted mode slot 0 is white and slot 18 is black. In normal mode slot 0
                    // is black and slot 1 is white.
                    if (col == 0) {
                        bgPaint = Color.WHITE;
                    } else if (col == 18) {
                        bgPaint = Color.BLACK;
                    } else {
                        bgPaint = TextureGridPanel.createPatternPaint(ShapeTypeTable.invertedPatterns[col], Color.black, Color.WHITE);
                    }
                } else {
                    if (col == 0) {
                        bgPaint = Color.BLACK;
                    } else if (col == 1) {
                        bgPaint = Color.WHITE;
                    } else {
                        bgPaint = TextureGridPanel.createPatternPaint(ShapeTypeTable.normalPatterns[col], Color.black, Color.WHITE);
                    }

                }
            } else if (curType == 9) {
                bgPaint = BitFields.createFillPaint(borderStyle,
                        (Color) ChartColors.getSeriesColor(0, 0, foreColor, colorFlags, backColor),
                        new Rectangle((int) (left * currentZoomX), (int) (top * currentZoomY),
                                (int) (width * currentZoomX), (int) (height * currentZoomY)), inverted, curType == 1);
            } else {
                // The high 16 bits of pointIndex, less one, select the series. For example,
                // 0x00030005 gives series 2.
                boolean hasDefaultFormat = CommonKit.getChartAttr(view.document, view.chartIndex, 655360, (pointIndex >> 16) - 1, -180) == 1;
                boolean variedColors = ChartSeriesUtil.isSeriesVisible(view.document, view.chartIndex, hasDefaultFormat, curType);

                int[] seriesIndices = ChartSeriesUtil.getSeriesIndices(view.document, view.chartIndex);

                Color seriesColor;
                // With type 6, a single series and no per-point colours, every point takes the
                // colour of that one series.
                if (curType == 6 && !variedColors && seriesIndices != null && seriesIndices.length == 1) {
                    seriesColor = ChartColors.getSeriesColor(seriesIndices[0], view.getCategoryCount(), foreColor, colorFlags, backColor);
                } else {
                    seriesColor = ChartColors.getSeriesColor(pointIndex, categoryCount, foreColor, colorFlags, backColor);
                }

                bgPaint = BitFields.createFillPaint(borderStyle, (Color) seriesColor,
                        new Rectangle((int) (left * currentZoomX), (int) (top * currentZoomY),
                                (int) (width * currentZoomX), (int) (height * currentZoomY)), inverted, curType == 1);
            }

            // Type 13 returns early, so it skips the shared fill below and all border drawing.
            // Each branch therefore restores the scale itself.
            if (curType == 13) {
                if (curSubtype != 0 && curSubtype != 2) {
                    int id = CommonKit.getChartAttr(view.document, view.chartIndex, 327680, pointIndex, 74);
                    if (CommonKit.getIntAttr(view.document, 268435487, id, -155) == 2) {
                        bgPaint = new Color(CommonKit.getColorAttr(view.document, 268435487, id, -151, false));
                    }
                    // The scale is restored before the outline, so the outline uses the raw zoomX
                    // and zoomY.
                    if (needRestoreScale) {
                        g2d.scale(defaultScale, defaultScale);
                    }
                    ChartColors.drawOutline(true, g, left * zoomX, top * zoomY, width * zoomX, height * zoomY,
                            deviceScaled, zoomX, fillMode, bgPaint, 1.0F, BitFields.getLineType(borderStyle));
                } else {
                    int id = CommonKit.getChartAttr(view.document, view.chartIndex, 327680, pointIndex, 68);
                    if (CommonKit.getIntAttr(view.document, 268435479, id, -210) == 2) {
                        bgPaint = new Color(CommonKit.getIntAttr(view.document, 268435479, id, -229));
                    }
                    ChartColors.fillArea(pointIndex, g, left * currentZoomX, top * currentZoomY, width * currentZoomX,
                            height * currentZoomY, -1, bgPaint, fillMode);
                    // Here the fill is drawn with the reduced zoom first, and the scale is
                    // restored afterwards.
                    if (needRestoreScale) {
                        g2d.scale(defaultScale, defaultScale);
                    }
                }
                return;
            }
            // Unlike the type 13 fill, these coordinates are truncated to whole units.
            ChartColors.fillArea(pointIndex, g, (int) (left * currentZoomX), (int) (top * currentZoomY),
                    (int) (width * currentZoomX), (int) (height * currentZoomY), -1, bgPaint, fillMode);

        } else {
            ChartColors.fillTexture(view.document, pointIndex, textureIndex, g, (int) (left * currentZoomX),
                    (int) (top * currentZoomY), (int) (width * currentZoomX), (int) (height * currentZoomY), -1,
                    deviceScaled, fillMode, inverted, false, enterCell, categoryCount, foreColor, colorFlags,
                    backColor, null);
        }
        // Restored here so that both border paths below start from the caller's unscaled graphics.
        if (needRestoreScale) {
            g2d.scale(defaultScale, defaultScale);
        }
        // Border type 1 draws nothing here. Lower values draw an outline. When both colours are
        // negative, the line-colour call is short-circuited and borderColor stays null.
        if (borderType <= 1) {
            if (borderType != 1) {
                Color borderColor = null;
                if (foreColor < 0 && backColor < 0 || borderStyle > 0 && (borderColor = BitFields.getLineColor(borderStyle,
                        curType == 9 ? ChartColors.getSeriesColor(0, 0, foreColor, colorFlags, backColor)
                                : ChartColors.getSeriesColor(pointIndex, categoryCount, foreColor, colorFlags, backColor),
                        inverted)) != null) {
                    ChartColors.drawOutline(true, g, left * zoomX, top * zoomY,
                            width * zoomX, height * zoomY, deviceScaled, zoomX, fillMode,
                            borderColor, BitFields.getLineWidth(borderStyle), BitFields.getLineType(borderStyle));
                }
            }
        } else if (foreColor < 0 && backColor < 0
                || CommonKit.getIntAttr(view.document, 268435487, formatIndex, -155) != 0) {
            // When this is true the device scale is applied again just for the border, and it must
            // be removed again at line 179.
            boolean unscaledBorder = ChartColors.isUnscaledBorder(view.document, formatIndex, needRestoreScale);
            float zoomTempX = zoomX;
            float zoomTempY = zoomY;
            if (unscaledBorder) {
                g2d.scale(1.0F / defaultScale, 1.0F / defaultScale);
                zoomTempX = zoomX * defaultScale;
                zoomTempY = zoomY * defaultScale;
            }
            ChartColors.drawBorder(true, view.document, -1, formatIndex, g, (int) (left * zoomTempX),
                    (int) (top * zoomTempY), (int) (width * zoomTempX), (int) (height * zoomTempY), -1.0F,
                    -1, null, -1, deviceScaled, fillMode, zoomTempX);
            if (unscaledBorder) {
                g2d.scale(defaultScale, defaultScale);
            }
        }
    }

    /**
     * Returns false when there is no chart view.
     */
    public static boolean isDisplayable(AppContext2 context) {
        ChartControl view = getChartView(context);
        if (view == null) {
            return false;
        }
        int size = CommonKit.getGroupCount(view.document, view.chartIndex);

        int fillMode = view.getFillMode();

        if (fillMode != 13 && fillMode != 14) {
            // The result comes from the first group that has series: type 3 gives false, and a
            // qualifying type/subtype pair gives true. Groups with null or empty series are
            // skipped.
            for (int index = 0; index < size; index++) {
                int[] series = ChartSeriesUtil.getGroupSeries(view.document, view.chartIndex, index);
                if (series != null && series.length != 0) {
                    int tp = view.getSeriesType(series[0]);
                    int st = view.getSeriesSubtype(series[0]);
                    if (tp == 3) {
                        return false;
                    }
                    if (tp != 3 && tp != 6 && (tp != 0 && tp != 1 && tp != 5 || st == 0)
                            && (tp != 2 || st == 0 || st == 3) && tp != 7 && (tp != 9 || st == 0 || st == 1)
                            && !view.hasNoData()) {
                        return true;
                    }
                }
            }
            return false;
        }
        // For fill modes 13 and 14 only one series is checked. Its one-based number sits in the
        // high 16 bits of the handle size.
        int seriesIndex = (view.getHandleSize() >> 16) - 1;
        int newType = CommonKit.getGroupType(view.document, view.chartIndex, seriesIndex);
        // The group type packs the type in the high 16 bits and the subtype in the low 16. For
        // example, 0x00020003 gives type 2, subtype 3.
        int type = newType >> 16 & 0xffff;
        int subtype = newType & 0xffff;
        if (type != 3 && type != 6 && (type != 0 && type != 1 && type != 5 || subtype == 0)
                && (type != 2 || subtype == 0 || subtype == 3)
                && type != 7 && (type != 9 || subtype == 0 || subtype == 1) && !view.hasNoData()) {
            return true;
        }
        return false;
    }

    /**
     * Calculates the size index of the specified style when the chart font is zoomed.
     *
     * @param chartControl the chart view
     * @param fontScale the font ratio
     * @param style style index
     * @param chartType 图表类型
     */
    public static int scaledStyleIndex(ChartControl chartControl, double fontScale, int style,
                                       int chartType) {
        try {
            borderInfo = StyleUtil.createStyledNode(style, chartControl.document.getModel().getStyleSet(),
                    borderInfo);
            // Underline type 3 is cleared for chart types 7 and 9 before measuring.
            if ((chartType == 7 || chartType == 9)
                    && borderInfo.getUnderlineTypeValue() == 3) {
                borderInfo.applyUnderlineType(0);
            }
            float fontSize = borderInfo.getFontSize();
            float complexSize = borderInfo.getComplexFontSize();
            // Font size 10 with fontScale 1.5 gives 15. A zero or negative result falls back to
            // the document's default style.
            float scaledFontSize = (float) (fontSize * fontScale);
            float scaledComplexSize = (float) (complexSize * fontScale);
            if (scaledFontSize > 0.0F) {
                borderInfo.applyFontSize(scaledFontSize * 1.0);
                borderInfo.applyComplexFontSize(scaledComplexSize * 1.0);
                StyleUtil.setAllFlags(borderInfo);
                style = StyleUtil.measureText(borderInfo, chartControl.document.getModel().getStyleSet());
                style = chartControl.document.getModel().getStyleSet()
                        .mergeStyle(-1, -1, -1, 268435470, style, chartControl.document.getDocumentIndex());
            } else {
                style = CommonKit.getDefaultStyle(chartControl.document);
            }
            FontCache.clearFontLists(null);
            return style;
        } catch (Exception ex) {
            // If the failure comes after measureText, the returned index is the measured one
            // rather than the caller's.
            return style;
        }
    }

    /**
     * Returns the style index with the font size divided by the given ratio when the owner is scaled.
     */
    public static int styleIndex(ChartControl chartControl, double fontScale, int style) {
        borderInfo = StyleUtil.createStyledNode(style, chartControl.document.getModel().getStyleSet(), borderInfo);
        float fs = borderInfo.getFontSize();
        // Divides only when the owner's zoom flag is set. For example, 12 / 1.5 gives 8. Unlike
        // scaledStyleIndex, the complex-script size is left as it is and exceptions propagate.
        if (chartControl.getOwner().getZoomFlag() != 0) {
            fs = (float) (fs / fontScale);
        }
        int result;
        if (fs > 0.0F) {
            borderInfo.applyFontSize(fs * 1.0);
            StyleUtil.setAllFlags(borderInfo);
            result = StyleUtil.measureText(borderInfo, chartControl.document.getModel().getStyleSet());
        } else {
            result = CommonKit.getDefaultStyle(chartControl.document);
        }
        return result;
    }

    public static int applyForegroundColor(ChartControl chartControl, int style, Color color) {
        try {
            // 从样式集中查找style对应的字属性
            CharacterStyle charStyle = StyleUtil.createStyledNode(style, chartControl.document.getModel().getStyleSet(),
                    new CharacterStyle());
            // 重置前景色
            if (color != null) {
                // A null colour keeps the existing foreground, but the style is still measured
                // again.
                charStyle.setForeground(color);
            }
            StyleUtil.setAllFlags(charStyle);
            style = StyleUtil.measureText(charStyle, chartControl.document.getModel().getStyleSet());
        } catch (Exception ex) {

        }
        // On an exception the caller's style index is returned unchanged.
        return style;
    }

    public static int toZeroBasedIndex(int coord) {
        // Subtracts one from both packed halves. The shift binds after the minus, so 0x00030005
        // becomes 0x00020004. A low half of 0 borrows from the high half, so 0x00030000 becomes
        // 0x0001FFFF.
        return ((coord >> 16) - 1 << 16) + (coord & 0xFFFF) - 1;
    }

    /**
     * 获取系列名称
     */
    public static String getSeriesName(ChartControl chartControl) {
        String[][] tempArray = chartControl.getTextTable();
        String[][] seriesName = chartControl.getTextTableAux();
        // Returns null when either table is missing.
        if (tempArray == null || seriesName == null) {
            return null;
        }
        String name = null;
        // A non-null first row must not be empty, or the index of its last entry is -1.
        int seriesNum = tempArray[0] != null ? tempArray[0].length : 0;
        int seriesNumu = seriesName[0] != null ? seriesName[0].length : 0;
        // The auxiliary table is used only when the primary flag is set and its first row exists.
        // Otherwise the last entry of the main table's first row is used.
        if (seriesName[0] != null && chartControl.hasPrimaryFlag()) {
            name = seriesName[0][seriesNumu - 1];
        } else if (tempArray[0] != null) {
            name = tempArray[0][seriesNum - 1];
        }

        if (name == null) {
            // A missing name becomes empty and skips the numeric check below.
            name = "";
        } else if (!chartControl.hasPrimaryFlag()) {
            // Without the primary flag, a numeric text is not taken as a name.
            if (emo.chart.dialog.wizard.ChartHelper.isNumeric(name)) {
                return null;
            }
        }
        return name;
    }

    /**
     * 判断系列中各数据点的格式是否与系列本身的格式不一致
     */
    public static boolean hasConflictingValues(ChartControl chartControl, int[] seriesIndices, int chartType,
                                               int chartSubtype) {
        if (seriesIndices == null || chartType == 5 || chartType == 7) {
            return false;
        }
        // Apart from type 6, only a single series is checked. Even for type 6, only the first
        // series is compared.
        if (seriesIndices.length != 1 && chartType != 6) {
            return false;
        }
        if (ChartSeriesUtil.isSeriesVisible(chartControl.document,
                chartControl.chartIndex, true, chartType)) {
            return true;
        }
        boolean conflictingValues = false;
        int count = chartControl.getCategoryCount();
        // 系列本身的格式
        int seriesMarkerForeColor = CommonKit.getChartAttr(chartControl.document, chartControl.chartIndex,
                655360, seriesIndices[0], 66);
        int seriesMarkerBackColor = CommonKit.getChartAttr(chartControl.document, chartControl.chartIndex,
                655360, seriesIndices[0], 72);
        int seriesBubbleAttr = CommonKit.getChartAttr(chartControl.document, chartControl.chartIndex,
                655360, seriesIndices[0], 30);
        int valueMarkerForeColor;
        int valueMarkerBackColor;
        for (int c = 0; c < count; c++) {
            valueMarkerForeColor = CommonKit.getChartAttr(chartControl.document, chartControl.chartIndex,
                    327680, (seriesIndices[0] << 16) + c, 68);
            // A point value of -1 means the point keeps the series setting, so it is not counted
            // as a conflict.
            if (valueMarkerForeColor != -1 && seriesMarkerForeColor != valueMarkerForeColor) {
                conflictingValues = true;
                break;
            }
            valueMarkerBackColor = CommonKit.getChartAttr(chartControl.document, chartControl.chartIndex,
                    327680, (seriesIndices[0] << 16) + c, 74);
            if (valueMarkerBackColor != -1 && seriesMarkerBackColor != valueMarkerBackColor) {
                conflictingValues = true;
                break;
            }
            if (chartType == 2 || chartType == 4
                    || chartType == 7 && (chartSubtype == 0 || chartSubtype == 1)) {
                int pointBubbleAttr = CommonKit.getChartAttr(chartControl.document, chartControl.chartIndex,
                        327680, (seriesIndices[0] << 16) + c, 30);
                if (pointBubbleAttr != -1 && seriesBubbleAttr != pointBubbleAttr) {
                    return true;
                }
            }
        }

        return conflictingValues;
    }
}
