package emo.chart.control;

import game.commonkit.ColorUtil;
import game.commonkit.CommonKit;

import app.chart.data.ChartUtil;
import app.chart.props.CellStyle;
import chart.render.BitFields;
import chart.render.ChartColors;
import chart.render.TextLabel;
import app.doc.util.EditorHelper;
import app.util.common.ChartComponent;
import app.util.common.ChartElement;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Lays out and paints a single chart axis: its line, grid lines, range ticks and labels. The mode
 * field selects which axis attributes are read from the chart document. Items hold TextLabel
 * entries, one for each category label.
 */
public class AxisDescriptor implements ChartElement, ChartComponent {
    private int originX;
    private int originY;
    private int width;
    private int height;
    public int mode;
    protected int extent = 1;
    protected boolean enabled4;
    private boolean enabled = true;
    private double baseAngle;

    private boolean autoScale = true;
    private int defaultFontSize = 14;
    private boolean autoScale2 = true;
    private boolean inverted = true;
    protected boolean reversed;
    private int alignment = 1;
    private int anchorFlag;

    public double barWidth = 1;

    private double maxValue;
    private double minValue;
    public double currentValue;
    public AxisDescriptor parent;
    public AxisDescriptor linkedAxis;
    private int count2;

    public Vector items = new Vector();

    public ChartControl chart;

    private CellStyle tickStyle;

    public void paintGrid(Graphics graphics, boolean fullSize, int lineStretchWidth, float scaleX, float scaleY) {
        if (this.enabled && graphics != null && !isPinned()) {
            Graphics2D g2d = (Graphics2D) graphics;

            float adjustValue = 1.0f;
            boolean needAdjust = false;
            // On full-size output outside OS 1, the graphics is scaled by 1/adjustValue and
            // scaleX/scaleY are multiplied by adjustValue, so drawn coordinates end up the same
            // size while line strokes are rescaled. With a defaultSize[0] of 96, adjustValue is
            // 0.75, the graphics scale is about 1.333 and scaleX 1 becomes 0.75.
            if (fullSize && (UIConstants.OS != 1)) {
                adjustValue = 72.0f / EditorHelper.defaultSize[0];
                needAdjust = true;
            }
            int axisIndex = CommonKit.getAxisAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70);
            needAdjust = ChartColors.needsScale(this.chart.document, axisIndex, needAdjust);
            if (needAdjust) {
                g2d.scale(1 / adjustValue, 1 / adjustValue);
                scaleX = scaleX * adjustValue;
                scaleY = scaleY * adjustValue;
            }
            // paintMarks reads enabled4 to decide whether labels are drawn, so paintGrid must run
            // before paintMarks in each paint pass. Each branch below sets enabled4 again.
            this.enabled4 = false;
            if (isReversed()) {
                this.enabled4 = true;
                if (!isLocked()) {
                    this.drawRadialMarkers(graphics, fullSize, lineStretchWidth, scaleX, scaleY);
                } else if (CommonKit.getSeriesCount(this.chart.document, this.chart.chartIndex) <= 1) {
                    return;
                } else {
                    boolean drawBoundary = false;
                    boolean isPie = false;
                    int[] seriesIndexs = ChartUtil.getFilteredIndices(this.chart.document, this.chart.chartIndex, false);
                    // The chart type is kept in the high 16 bits of the attribute, so it is
                    // shifted down before comparing.
                    int seriesType = CommonKit.getChartAttr(this.chart.document, this.chart.chartIndex, 196608, 16209) >> 16;
                    if (seriesIndexs != null && seriesIndexs.length > 0) {
                        // 这里肯定是判断第一个系列的类型所以取第零项
                        int seriesType2 = CommonKit.getSeriesAttr(this.chart.document, this.chart.chartIndex, 655360, seriesIndexs[0], 16243, false);
                        // Integer.MAX_VALUE means the first filtered series has no type of its
                        // own, so the chart-level type is used instead.
                        if (seriesType2 == Integer.MAX_VALUE) {
                            seriesType2 = seriesType;
                        } else {
                            seriesType2 = seriesType2 >> 16;
                        }
                        drawBoundary = (seriesType2 == 0 || seriesType2 == 1 || seriesType2 == 5);
                        isPie = (seriesType2 == 7);
                    }
                    int chartStyle = CommonKit.getChartFlags(this.chart.document, this.chart.chartIndex, 196608, -197);
                    // These type, flag and mode combinations turn off the labels of a locked
                    // reversed axis without drawing anything.
                    if ((this.chart.getOriginX() == 7 && drawBoundary && !CommonKit.hasFlag(chartStyle, 4) && this.mode == 0) ||
                            (this.chart.getOriginX() != 7 && isPie && !CommonKit.hasFlag(chartStyle, 6) && this.mode == 2)) {
                        this.enabled4 = false;
                    }
                }
                return;
            }
            // A vertical axis is drawn by drawHorizontal and a horizontal one by drawVertical.
            // Their result becomes enabled4, so an axis whose origin falls outside the plot also
            // loses its labels.
            if (this.isVertical()) {
                this.enabled4 = this.drawHorizontal(graphics, fullSize, lineStretchWidth, scaleX, scaleY);
            } else {
                this.enabled4 = this.drawVertical(graphics, fullSize, lineStretchWidth, scaleX, scaleY);
            }
            if (needAdjust) {
                g2d.scale(adjustValue, adjustValue);
            }
        }
    }


    public void paintMarks(Graphics graphics, boolean fullSize, int lineStretchWidth, float scaleX, float scaleY) {
        // Labels need at least one item, and getMode() must not be 0.
        if (this.enabled && !this.isPinned() && this.items != null && this.items.size() >= 1 && this.isEditable() && this.getMode() != 0) {
            // For a locked axis, modes 0 and 1 read sub-attribute 58 and the other modes read 59.
            // A value of 0 there suppresses all labels.
            if (this.isLocked() && CommonKit.getChartSubAttr(this.chart.document, this.chart.chartIndex, 196608, (this.mode == 0 || this.mode == 1) ? 58 : 59, -460) == 0) {
                return;

            }

            if (this.enabled4) {
                if (isMultiLine() && !isReversed()) {
                    paintTicks2(graphics, fullSize, lineStretchWidth, scaleX, scaleY);
                }
                //画坐标系数.
                int seriesType = CommonKit.getAxisSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -256);
                int orientation = 0;
                // An orientation is only computed for seriesType 0. Flag -149 equal to 1 selects
                // the stored count2, otherwise the document's value is used.
                if (seriesType == 0) {
                    if (CommonKit.getAxisSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -149) == 1) {
                        orientation = this.count2;
                    } else {
                        orientation = CommonKit.getAxisSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -255);
                    }
                }
                this.drawSeries(graphics, seriesType, orientation, fullSize, lineStretchWidth, scaleX, scaleY);
            }
        }
    }

    private void drawGridLines(Graphics graphics, boolean rangeOnly, double startValue, double endValue, boolean fullSize, int lineStretchWidth, float scaleX, float scaleY) {
        double value;
        int axisTypeStyle, seriesStyle, axisLineStyle, gridLineStyle, lineStyle;
        float style;
        Color gridLineColor;
        axisTypeStyle = CommonKit.getAxisAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 71);
        gridLineStyle = CommonKit.getStyleAttr(this.chart.document, 268435487, axisTypeStyle, -155);
        // A grid style of 1 means no grid lines. Below 1 a clipped default line is drawn, and
        // above 1 the document's styled line is drawn. drawSegment and drawTick follow the same
        // three-way split.
        if (gridLineStyle == 1) return;
        seriesStyle = CommonKit.getSeriesStyle(this.chart.document, this.chart.chartIndex);
        axisLineStyle = CommonKit.getAxisLineStyle(this.chart.document, this.chart.chartIndex);

        lineStyle = CommonKit.getStyleAttr(this.chart.document, 268435487, axisTypeStyle, -154);
        style = ChartColors.getLineWidth(this.chart.document, -1, axisTypeStyle);
        gridLineColor = ChartColors.getLineColor(this.chart.document, -1, axisTypeStyle, gridLineStyle);

        // Default-style lines take their colour from field 6 of the axis line style when that
        // style is positive. Otherwise, with a non-negative series style, they use a fixed mid
        // grey.
        if (gridLineStyle < 1) {
            if (axisLineStyle > 0) {
                gridLineColor = BitFields.getColor(axisLineStyle, 6);
            } else if (seriesStyle >= 0) {
                gridLineColor = ColorUtil.rgb(0x9E, 0x9E, 0x9E);
            }
        }

        double currentValue = this.getValue();

        int count = this.items.size();
        TextLabel textLabel;
        int scaleType = this.getScaleType();
        if (scaleType == 0) {
            value = ChartColors.getExtentValue(this.extent);
            double lineSpacing = CommonKit.getAxisSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -136);
            int style11 = CommonKit.getAxisAttr(this.chart.document, this.chart.chartIndex, 131072, 1, 70);
            int gridLineStyle1 = CommonKit.getStyleAttr(this.chart.document, 268435487, style11, -155);
            boolean drawY = (this.parent != null && this.parent.isDisplayed() && gridLineStyle1 > 1);
            // Lines start half a bar before the first category and continue up to maxValue plus
            // the extent value. For example, barWidth 1, maxValue 4 and spacing 1 give lines at
            // -0.5, 0.5, … while the value stays within 4 plus the extent value.
            double i = -this.barWidth / 2.0, end = this.maxValue + value;
            int xPos;

            for (; i <= end; i += lineSpacing) {
                xPos = this.toPixel(i);
                // Where the crossing axis draws its own line at the current value, the grid line
                // at that pixel is skipped so the two are not drawn over each other. Special axes
                // always keep it.
                if (drawY && xPos == this.toPixel(currentValue) && !isSpecial()) {
                    continue;
                }
                if (rangeOnly) {
                    // A startValue of Double.MAX_VALUE means the range is unrestricted and every
                    // tick is drawn.
                    if (startValue == Double.MAX_VALUE || (i >= startValue && i <= endValue)) {
                        this.drawTick(axisTypeStyle, graphics, i, style, lineStyle, gridLineColor, gridLineStyle, fullSize, lineStretchWidth, scaleX, scaleY);
                    }
                } else {
                    this.drawSegment(axisTypeStyle, graphics, xPos, style, lineStyle, gridLineColor, gridLineStyle, fullSize, lineStretchWidth, scaleX, scaleY, 11);
                }
            }
        } else if (scaleType == 1) {
            // Category scaling checks the grid style of axis 0, while value scaling checks axis 1.
            int style11 = CommonKit.getAxisAttr(this.chart.document, this.chart.chartIndex, 131072, 0, 70);
            int gridLineStyle1 = CommonKit.getStyleAttr(this.chart.document, 268435487, style11, -155);
            boolean drawY = (this.parent != null && this.parent.isDisplayed() && gridLineStyle1 != 1);
            // With a positive axis line style that has no colour in field 6, a parent in mode 0
            // does not suppress the coinciding line.
            if (drawY && gridLineStyle1 != 1 && axisLineStyle > 0
                    && this.parent != null && this.parent.mode == 0 && BitFields.getColor(axisLineStyle, 6) == null) {
                drawY = false;
            }
            if (drawY && this.isReversed() && this.reversed) {
                drawY = false;
            }

            for (int i = 0; i < count; i++) {
                textLabel = (TextLabel) this.items.elementAt(i);
                int xPos = this.toPixel(textLabel.angle);
                if (drawY && xPos == this.toPixel(currentValue) && !isSpecial()) {
                    continue;
                }
                if (rangeOnly) {
                    if (startValue == Double.MAX_VALUE || (textLabel.angle >= startValue && textLabel.angle <= endValue)) {
                        this.drawTick(axisTypeStyle, graphics, textLabel.angle, style, lineStyle, gridLineColor, gridLineStyle, fullSize, lineStretchWidth, scaleX, scaleY);
                    }
                } else if (!this.isReversed()) {
                    this.drawSegment(axisTypeStyle, graphics, xPos, style, lineStyle, gridLineColor, gridLineStyle, fullSize, lineStretchWidth, scaleX, scaleY, 11);
                } else if (!this.isLocked()) {
                    this.drawPolygonEdges(axisTypeStyle, graphics, xPos, style, lineStyle, gridLineColor, gridLineStyle, fullSize, lineStretchWidth, scaleX, scaleY, 11);
                }
            }
        } else {
            this.drawCustomGridLines(graphics, -1, 1, axisTypeStyle, style, lineStyle, gridLineColor, gridLineStyle, false, rangeOnly, fullSize, lineStretchWidth, scaleX, scaleY);
        }

    }

    /**
     * Draws one full-length grid line at a pixel position, clipped to the plot bounds scaled into
     * device units. The line ends at width-1 or height-1, which is the last pixel inside the
     * bounds.
     */
    private void drawSegment(int axisTypeStyle, Graphics graphics, int position, float style, int gridLineStyle, Color gridLineColor, int styleSeries, boolean fullSize, int lineStretchWidth, float scaleX, float scaleY, int type) {
        Rectangle pos = this.chart.getAuxHandles().getBounds();
        int width = this.chart.getAuxHandles().getOffsetX();
        int height = this.chart.getAuxHandles().getOffsetY();
        int seriesStyle = CommonKit.getSeriesStyle(this.chart.document, this.chart.chartIndex);
        int axisLineStyle = CommonKit.getAxisLineStyle(this.chart.document, this.chart.chartIndex);
        int gridLineStyle1 = CommonKit.getStyleAttr(this.chart.document, 268435487, axisTypeStyle, -155);
        Rectangle pos1 = this.chart.getAuxHandles().getBounds();
        Rectangle graphicsRect = new Rectangle((int) (pos1.x * scaleX), (int) (pos1.y * scaleY), (int) (pos1.width * scaleX), (int) (pos1.height * scaleY));

        if (this.isVertical()) {                        //竖向坐标轴.
            // Special axes shift the line by the aux-handle offsets. A negative offset keeps the
            // start and shortens the far end by the offset. A positive one moves the start
            // instead. When the axis is not inverted, the offset across the line is zeroed first.
            if (this.isSpecial()) {
                if (!this.inverted) height = 0;
                if (width < 0) {
                    if (gridLineStyle1 < 1) {
                        ChartColors.drawClippedLine(graphics, pos.x, position + height, pos.x + pos.width - 1 + width, position + height, scaleX, scaleY, lineStretchWidth, seriesStyle, axisLineStyle, type, graphicsRect);
                    } else if (gridLineStyle1 > 1) {
                        ChartColors.drawStyledLine(this.chart.document, axisTypeStyle, graphics, pos.x, position + height, pos.x + pos.width - 1 + width, position + height, fullSize, lineStretchWidth, scaleX, scaleY);
                    }
                } else {
                    if (gridLineStyle1 < 1) {
                        ChartColors.drawClippedLine(graphics, pos.x + width, position + height, pos.x + pos.width - 1, position + height, scaleX, scaleY, lineStretchWidth, seriesStyle, axisLineStyle, type, graphicsRect);
                    } else if (gridLineStyle1 > 1) {
                        ChartColors.drawStyledLine(this.chart.document, axisTypeStyle, graphics, pos.x + width, position + height, pos.x + pos.width - 1, position + height, fullSize, lineStretchWidth, scaleX, scaleY);
                    }
                }
            } else {
                if (gridLineStyle1 < 1) {
                    ChartColors.drawClippedLine(graphics, pos.x, position, pos.x + pos.width - 1, position, scaleX, scaleY, lineStretchWidth, seriesStyle, axisLineStyle, type, graphicsRect);
                } else if (gridLineStyle1 > 1) {
                    ChartColors.drawStyledLine(this.chart.document, axisTypeStyle, graphics, pos.x, position, pos.x + pos.width - 1, position, fullSize, lineStretchWidth, scaleX, scaleY);
                }
            }
        } else {
            if (this.isSpecial()) {
                if (!this.inverted) width = 0;
                if (height < 0) {
                    if (gridLineStyle1 < 1) {
                        ChartColors.drawClippedLine(graphics, width + position, pos.y, width + position, pos.y + pos.height - 1 + height, scaleX, scaleY, lineStretchWidth, seriesStyle, axisLineStyle, type, graphicsRect);
                    } else if (gridLineStyle1 > 1) {
                        ChartColors.drawStyledLine(this.chart.document, axisTypeStyle, graphics, width + position, pos.y, width + position, pos.y + pos.height - 1 + height, fullSize, lineStretchWidth, scaleX, scaleY);
                    }
                } else {
                    if (gridLineStyle1 < 1) {
                        ChartColors.drawClippedLine(graphics, width + position, pos.y + height, width + position, pos.y + pos.height - 1, scaleX, scaleY, lineStretchWidth, seriesStyle, axisLineStyle, type, graphicsRect);
                    } else if (gridLineStyle1 > 1) {
                        ChartColors.drawStyledLine(this.chart.document, axisTypeStyle, graphics, width + position, pos.y + height, width + position, pos.y + pos.height - 1, fullSize, lineStretchWidth, scaleX, scaleY);
                    }
                }
            } else {
                if (gridLineStyle1 < 1) {
                    ChartColors.drawClippedLine(graphics, position, pos.y, position, pos.y + pos.height - 1, scaleX, scaleY, lineStretchWidth, seriesStyle, axisLineStyle, type, graphicsRect);
                } else if (gridLineStyle1 > 1) {
                    ChartColors.drawStyledLine(this.chart.document, axisTypeStyle, graphics, position, pos.y, position, pos.y + pos.height - 1, fullSize, lineStretchWidth, scaleX, scaleY);
                }
            }
        }
    }

    /**
     * Draws nothing unless the axis is special, isEditable2() holds and the offset across the axis
     * is non-zero. In that case it draws a diagonal from the origin position out by the aux-handle
     * offsets.
     */
    private void drawTick(int axisTypeStyle, Graphics graphics, double value, float style, int gridLineStyle, Color gridLineColor, int styleSeries, boolean fullSize, int lineStretchWidth, float scaleX, float scaleY) {
        int position = this.toPixel(value);
        int width = this.chart.getAuxHandles().getOffsetX();
        int height = this.chart.getAuxHandles().getOffsetY();
        int seriesStyle = CommonKit.getSeriesStyle(this.chart.document, this.chart.chartIndex);
        int axisLineStyle = CommonKit.getAxisLineStyle(this.chart.document, this.chart.chartIndex);
        int gridLineStyle1 = CommonKit.getStyleAttr(this.chart.document, 268435487, axisTypeStyle, -155);

        Rectangle pos1 = this.chart.getAuxHandles().getBounds();
        Rectangle graphicsRect = new Rectangle((int) (pos1.x * scaleX), (int) (pos1.y * scaleY), (int) (pos1.width * scaleX), (int) (pos1.height * scaleY));

        if (this.isVertical()) {
            if (this.isSpecial() && this.isEditable2() && width != 0) {
                int xPos = this.getOriginPosition();
                if (gridLineStyle1 < 1) {
                    ChartColors.drawClippedLine(graphics, xPos, position, xPos + width, position + height, scaleX, scaleY, lineStretchWidth, seriesStyle, axisLineStyle, 11, graphicsRect);
                } else if (gridLineStyle1 > 1) {
                    ChartColors.drawStyledLine(this.chart.document, axisTypeStyle, graphics, xPos, position, xPos + width, position + height, fullSize, lineStretchWidth, scaleX, scaleY);
                }
            }
        } else {
            if (this.isSpecial() && this.isEditable2() && height != 0) {
                int yPos = this.getOriginPosition();
                if (gridLineStyle1 < 1) {
                    ChartColors.drawClippedLine(graphics, position, yPos, position + width, yPos + height, scaleX, scaleY, lineStretchWidth, seriesStyle, axisLineStyle, 11, graphicsRect);
                } else if (gridLineStyle1 > 1) {
                    ChartColors.drawStyledLine(this.chart.document, axisTypeStyle, graphics, position, yPos, position + width, yPos + height, fullSize, lineStretchWidth, scaleX, scaleY);
                }
            }
        }
    }

    private void drawSteppedLines(Graphics graphics, boolean rangeOnly, double startValue, double endValue, boolean fullSize, int lineStretchWidth, float scaleX, float scaleY) {
        int axisTypeStyle, gridLineStyle, gridLineStyle1;
        double width = this.autoScale ? this.baseAngle : CommonKit.getAxisDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 137);
        double currentValue = width / 2;

        if (currentValue < 0) {
            currentValue = -currentValue;
        }
        // A zero or negative step would never advance, so nothing is drawn.
        if (width <= 0) {
            return;
        }
        // Caps the number of stepped lines at 500. A range of 0 to 10000 with step 1 would need
        // 10000 lines, so the step becomes 20.
        int maxLines = 500;
        if ((this.maxValue - this.minValue) / width > maxLines) {
            width = (this.maxValue - this.minValue) / maxLines;
            if (width <= 0) {
                return;
            }
        }

        axisTypeStyle = CommonKit.getAxisAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 71);
        gridLineStyle = CommonKit.getStyleAttr(this.chart.document, 268435487, axisTypeStyle, -155);
        if (gridLineStyle == 1) return;
        gridLineStyle1 = CommonKit.getStyleAttr(this.chart.document, 268435487, axisTypeStyle, -154);
        float style = ChartColors.getLineWidth(this.chart.document, -1, axisTypeStyle);
        Color gridLineColor = ChartColors.getLineColor(this.chart.document, -1, axisTypeStyle, gridLineStyle);

        // The loop runs floor(index)+1 times, counting with i rather than testing value. For a
        // range of 0 to 100 with step 20, index is 5 and 6 lines are drawn, starting from
        // nextTickValue(width).
        double index = (this.maxValue - this.minValue) / width;
        double value = nextTickValue(width);
        for (double i = 0; i <= index; i += 1.0) {
            if (rangeOnly) {
                if (startValue == Double.MAX_VALUE || (value >= startValue && value <= endValue)) {
                    this.drawTick(axisTypeStyle, graphics, value, style, gridLineStyle1, gridLineColor, gridLineStyle, fullSize, lineStretchWidth, scaleX, scaleY);
                }
            } else {
                int _v = this.toPixel(value);
                if (!this.isReversed()) {
                    this.drawSegment(axisTypeStyle, graphics, _v, style, gridLineStyle1, gridLineColor, gridLineStyle, fullSize, lineStretchWidth, scaleX, scaleY, 11);
                } else if (!this.isLocked()) {
                    this.drawPolygonEdges(axisTypeStyle, graphics, _v, style, gridLineStyle1, gridLineColor, gridLineStyle, fullSize, lineStretchWidth, scaleX, scaleY, 11);
                }
            }
            value += width;
        }
    }

    public void paintRange(Graphics graphics, double start, double end, boolean fullSize, int lineStretchWidth, float scaleX, float scaleY) {
        int styleAttr = CommonKit.getAxisAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, -190);

        // Range ticks are only drawn when bit 1 of attribute -190 is set.
        if ((styleAttr >> 1 & 1) == 0) return;
        // Auto-scaled axes place range ticks at grid positions, and other axes place them at
        // stepped values.
        if (this.autoScale) {
            this.drawGridLines(graphics, true, start, end, fullSize, lineStretchWidth, scaleX, scaleY);
        } else {
            this.drawSteppedLines(graphics, true, start, end, fullSize, lineStretchWidth, scaleX, scaleY);
        }
    }

    private boolean drawHorizontal(Graphics graphics, boolean fullSize, int lineStretchWidth, float scaleX, float scaleY) {
        int width = this.height;
        int height = this.originY;
        int originX = this.getOriginPosition();
        // With alignment 4 or 5, the axis line and its labels are skipped when the origin lies
        // outside the plot's horizontal extent.
        if (this.alignment == 5 || this.alignment == 4) {
            if (!(originX <= this.chart.getAuxHandles().getBounds().x + this.chart.getAuxHandles().getBounds().width && originX >= this.chart.getAuxHandles().getBounds().x)) {
                return false;
            }
        }
        int axisTypeStyle = CommonKit.getAxisAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70);
        float style = scaleY;
        int seriesStyle = CommonKit.getSeriesStyle(this.chart.document, this.chart.chartIndex);
        int axisLineStyle = CommonKit.getAxisLineStyle(this.chart.document, this.chart.chartIndex);
        int gridLineStyle1 = CommonKit.getStyleAttr(this.chart.document, 268435487, axisTypeStyle, -155);
        if (gridLineStyle1 < 1) {
            int gridLineStyle = CommonKit.getAxisAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189);
            boolean drawY = (this.isEditable() && (!CommonKit.hasFlag(gridLineStyle, 4) || !CommonKit.hasFlag(gridLineStyle, 8)));
            if (drawY) {
                // Axis line styles 211 and 213 are passed as -1 for this line.
                if (axisLineStyle == 211 || axisLineStyle == 213) {
                    ChartColors.drawLine(graphics, originX, height, originX, height + width, scaleX, style, lineStretchWidth, seriesStyle, -1, 6);
                } else {
                    ChartColors.drawLine(graphics, originX, height, originX, height + width, scaleX, style, lineStretchWidth, seriesStyle, axisLineStyle, 6);
                }
            } else {
                // Modes 1 and 3 use line kind 5 and the other modes use 6.
                ChartColors.drawLine(graphics, originX, height, originX, height + width, scaleX, style, lineStretchWidth, seriesStyle, axisLineStyle, (this.mode == 1 || this.mode == 3) ? 5 : 6);
            }
        } else if (gridLineStyle1 > 1) {
            ChartColors.drawStyledLine(this.chart.document, axisTypeStyle, graphics, originX, height, originX, height + width, fullSize, lineStretchWidth, scaleX, style);
        }

        // A special inverted axis also draws a second parallel line at the linked axis's maximum
        // value.
        if (this.isSpecial() && this.isInverted()) {
            int _xx = this.linkedAxis.toPixel(this.linkedAxis.getMaxValue());
            if (gridLineStyle1 < 1) {
                ChartColors.drawLine(graphics, _xx, height, _xx, height + width, scaleX, style, lineStretchWidth, seriesStyle, axisLineStyle, 6);
            } else if (gridLineStyle1 > 1) {
                ChartColors.drawStyledLine(this.chart.document, axisTypeStyle, graphics, _xx, height, _xx, height + width, fullSize, lineStretchWidth, scaleX, style);
            }
        }
        // Ticks are painted after the axis line so they lie on top of it.
        this.paintTicks(graphics, fullSize, lineStretchWidth, scaleX, style);
        return true;
    }

    private boolean drawVertical(Graphics graphics, boolean fullSize, int lineStretchWidth, float scaleX, float scaleY) {
        int width = this.width;
        int height = this.originX;
        int originY = this.getOriginPosition();

        Rectangle auxHandleRect = this.chart.getAuxHandles().getBounds();
        if (this.alignment == 5 || this.alignment == 4) {
            if (!(originY <= auxHandleRect.y + auxHandleRect.height && originY >= auxHandleRect.y)) {
                return false;
            }
        }

        int axisTypeStyle = CommonKit.getAxisAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70);
        float style = scaleY;
        float upperLimit = (auxHandleRect.y + auxHandleRect.height) * scaleY;
        int seriesStyle = CommonKit.getSeriesStyle(this.chart.document, this.chart.chartIndex);
        int axisLineStyle = CommonKit.getAxisLineStyle(this.chart.document, this.chart.chartIndex);
        int gridLineStyle1 = CommonKit.getStyleAttr(this.chart.document, 268435487, axisTypeStyle, -155);

        if (gridLineStyle1 < 1) {
            ChartColors.drawLine(graphics, height, originY, height + width, originY, scaleX, style, lineStretchWidth, seriesStyle, axisLineStyle, (this.mode == 1 || this.mode == 3) ? 5 : 6);
        } else if (gridLineStyle1 > 1) {
            ChartColors.drawStyledLine(this.chart.document, axisTypeStyle, graphics, height, originY, height + width, originY, fullSize, lineStretchWidth, scaleX, style);
        }
        if (this.isSpecial() && this.isInverted()) {
            int _yy = this.linkedAxis.toPixel(this.linkedAxis.getMaxValue());
            float styleTemp = scaleY;
            // The second line is clamped to the bottom of the plot in device units. Because _yy is
            // then already scaled, its scale factor becomes 1 so it is not scaled twice.
            if (_yy * scaleY > upperLimit) {
                _yy = (int) upperLimit;
                styleTemp = 1;
            }
            if (gridLineStyle1 < 1) {
                ChartColors.drawLine(graphics, height, _yy, height + width, _yy, scaleX, styleTemp, lineStretchWidth, seriesStyle, axisLineStyle, 6);
            } else if (gridLineStyle1 > 1) {
                ChartColors.drawStyledLine(this.chart.document, axisTypeStyle, graphics, height, _yy, height + width, _yy, fullSize, lineStretchWidth, scaleX, styleTemp);
            }
        }
        this.paintTicks(graphics, fullSize, lineStretchWidth, scaleX, style);
        return true;
    }

}
