package emo.chart.control;

import chart.render.ChartColors;
import game.commonkit.CommonKit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * An axis: its bounds, its value range and the linear mapping from values to pixels, plus the
 * painting of its tick marks.
 */
public class AxisDescriptor implements core.ui.chart.ChartComponent, core.ui.chart.ChartPaintable {
    private int originX;
    private int originY;
    private int width;
    private int height;
    public int mode;
    public int gap2;
    protected int extent = 1;
    protected boolean enabled4;
    private double baseValue;
    private boolean inverted = true;
    protected boolean reversed;
    /**
     * The default of 3 places a horizontal axis's origin on the bottom edge of its bounds.
     */
    private int direction = 3;
    public int tickSize = 8;
    public double barWidth = 1.0D;
    private double maxValue;
    private double minValue;
    private double scale = 1.0D;
    private double offset;
    public AxisDescriptor linkedAxis;
    public ChartControl chart;
    private int stepCount = 1;

    private void paintTicks(Graphics graphics, boolean flag, int layer, float scaleX, float scaleY) {
        if(!this.isEditable()) {
            return;
        }

        int maskA = CommonKit.getAxisAttribute(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189);
        int maskB = maskA;
        // maskB holds the same value as maskA. Bit 4 turns off start ticks and bit 8 end ticks, so
        // with both set there is nothing to paint.
        if(CommonKit.hasFlag(maskA, 4) && CommonKit.hasFlag(maskB, 8)) {
            return;
        }

        int styleId = CommonKit.getAxisAttribute(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70);
        int colorIdx = CommonKit.getStyleAttribute(this.chart.document, 268435487, styleId, -155);
        int widthCode = CommonKit.getStyleAttribute(this.chart.document, 268435487, styleId, -154);
        float tickWidth = ChartColors.getLineWidth(this.chart.document, -1, styleId);
        Color color = ChartColors.getLineColor(this.chart.document, -1, styleId, colorIdx);
        int axisMode = this.getMode();
        if(axisMode == 2) {
            // Mode 2 hands all drawing to paintTickMarks and skips the step logic below.
            this.paintTickMarks(graphics, maskA, 3, styleId, tickWidth, widthCode, color, colorIdx, false, false, flag, layer, scaleX, scaleY);
        } else {
            double minStep = ChartColors.getTolerance(this.extent);
            // Mode 0 reads its step from the document; other modes space ticks by the magnitude of
            // baseValue.
            double step = Math.abs(this.baseValue);
            if(axisMode == 0) {
                step = CommonKit.getAxisValue(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -136);
            }

            // A step that is not positive would never advance the loops below. Steps at or below
            // the tolerance are handled the same way and draw nothing.
            if(!(step <= 0.0D) && !(step <= minStep)) {
                // Cap the number of ticks at 500.
                if((this.maxValue - this.minValue) / step > 500.0D) {
                    // For example, a range of 0 to 10000 with step 1 would give 10000 ticks, so
                    // the step becomes 20.
                    step = (this.maxValue - this.minValue) / 500.0D;
                    if(step <= 0.0D) {
                        return;
                    }
                }

                boolean auxFlag = this.chart.getAuxHandles().getEntry(0).isActive();
                int originPos = this.getOriginPosition();
                double value = this.firstTickValue(step);
                // Without the active first aux entry, mode 0 always starts at 0. With it, vertical
                // axes never start below 0.
                if(!auxFlag) {
                    if(axisMode == 0) {
                        value = 0.0D;
                    }
                } else if(this.isVertical() && value < 0.0D) {
                    value = 0.0D;
                }

                // firstValue keeps the start before the half-bar shift, for use by the end-tick
                // and linked-axis loops.
                double firstValue = value;
                if(axisMode == 0) {
                    // Mode 0 start ticks sit half a bar width before each value.
                    value -= this.barWidth / 2.0D;
                }

                Rectangle rectangle = this.chart.getAuxHandles().getPlotBounds();
                // maxPixel is already multiplied by scaleY. The draw helpers pin vertical-axis
                // ticks to it.
                float maxPixel = (float)(rectangle.y + rectangle.height) * scaleY;
                float pixelFactor = scaleY;
                int tickLen = this.tickSize;
                double tickValue;
                if(!CommonKit.hasFlag(maskA, 4)) {
                    // The limit includes the tolerance so that a tick landing on the maximum after
                    // repeated addition is still drawn.
                    for(tickValue = value; tickValue <= this.maxValue + minStep; tickValue += step) {
                        this.drawStartTick(graphics, originPos, this.toPixel(tickValue), styleId, tickWidth, widthCode, color, colorIdx, maskA, (int)maxPixel, tickLen, scaleX, pixelFactor, flag, layer);
                    }
                }

                if(!CommonKit.hasFlag(maskB, 8) && axisMode == 0) {
                    for(tickValue = firstValue - this.barWidth / 2.0D; tickValue <= this.maxValue + minStep; tickValue += step) {
                        // Mode 0 end ticks fall halfway between start ticks, and any at or below
                        // the minimum are skipped.
                        if(tickValue - step / 2.0D > this.minValue) {
                            this.drawEndTick(graphics, originPos, this.toPixel(tickValue - step / 2.0D), styleId, tickWidth, widthCode, color, colorIdx, maskB, (int)maxPixel, tickLen, scaleX, pixelFactor, flag, layer);
                        }
                    }
                }

                if(!CommonKit.hasFlag(maskB, 8) && axisMode == 1) {
                    tickValue = firstValue;
                    double steps;
                    // When bit 3 of this attribute is set, end ticks are placed at one fifth of
                    // the step; otherwise their spacing is read from the document.
                    if((CommonKit.getAxisValue(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140) >> 3 & 1) == 1) {
                        steps = step / 5.0D;
                    } else {
                        steps = CommonKit.getAxisDouble(this.chart.document, this.chart.chartIndex, 131072, this.mode, 138);
                    }

                    // A spacing below the tolerance, including zero or negative, is raised to
                    // twice the tolerance so the loop always advances.
                    step = steps < minStep ? minStep * 2.0D : steps;

                    while(tickValue <= this.maxValue + minStep) {
                        this.drawEndTick(graphics, originPos, this.toPixel(tickValue), styleId, tickWidth, widthCode, color, colorIdx, maskB, (int)maxPixel, tickLen, scaleX, pixelFactor, flag, layer);
                        tickValue += step;
                    }
                }

                // Repeat the ticks at the position of the linked axis.
                if(this.isSpecial() && this.isInverted()) {
                    int linkedPos = this.linkedAxis.toPixel(this.linkedAxis.getMaxValue());
                    float factorD = scaleY;
                    // Only horizontal axes are clamped here. The position is replaced by maxPixel,
                    // which is already scaled, so the factor drops to 1 to avoid scaling twice.
                    if(!this.isVertical() && (float)linkedPos * scaleY > maxPixel) {
                        linkedPos = (int)maxPixel;
                        factorD = 1.0F;
                    }

                    tickValue = firstValue;
                    if(axisMode == 0) {
                        tickValue = firstValue - this.barWidth / 2.0D;
                    }

                    if(!CommonKit.hasFlag(maskA, 4)) {
                        while(tickValue <= this.maxValue + minStep) {
                            this.drawStartTick(graphics, linkedPos, this.toPixel(tickValue), styleId, tickWidth, widthCode, color, colorIdx, maskA, (int)maxPixel, tickLen, scaleX, factorD, flag, layer);
                            tickValue += step;
                        }
                    }

                    if(!CommonKit.hasFlag(maskB, 8) && axisMode == 0) {
                        for(tickValue = firstValue - this.barWidth / 2.0D; tickValue <= this.maxValue + minStep; tickValue += step) {
                            if(tickValue - step / 2.0D > this.minValue) {
                                this.drawEndTick(graphics, linkedPos, this.toPixel(tickValue - step / 2.0D), styleId, tickWidth, widthCode, color, colorIdx, maskB, (int)maxPixel, tickLen, scaleX, factorD, flag, layer);
                            }
                        }
                    }

                    // The remaining linked-axis end ticks exist only in mode 1 with bit 8 clear.
                    if(CommonKit.hasFlag(maskB, 8) || axisMode != 1) {
                        return;
                    }

                    tickValue = firstValue;
                    double steps;
                    if((CommonKit.getAxisValue(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140) >> 3 & 1) == 1) {
                        steps = step / 5.0D;
                    } else {
                        steps = CommonKit.getAxisDouble(this.chart.document, this.chart.chartIndex, 131072, this.mode, 138);
                    }

                    // Same floor as in the first mode 1 pass.
                    double nextStep = steps < minStep ? minStep * 2.0D : steps;

                    while(tickValue <= this.maxValue + minStep) {
                        this.drawEndTick(graphics, linkedPos, this.toPixel(tickValue), styleId, tickWidth, widthCode, color, colorIdx, maskB, (int)maxPixel, tickLen, scaleX, factorD, flag, layer);
                        tickValue += nextStep;
                    }
                }

                return;
            }
        }
    }

    private void drawStartTick(Graphics graphics, int origin, int pixel, int styleId, float tickWidth, int widthCode, Color color, int colorIdx, int mask, int maxPixel, int tickLen, float factorA, float factorB, boolean flag, int layer) {
        // Start ticks reach tickLen/2 + gap on each side, and end ticks tickLen/2 - gap. With
        // tickSize 8, a centred start tick spans 10 pixels and an end tick 6.
        int gap = 1;
        int attrA = CommonKit.getRenderMode(this.chart.document, this.chart.chartIndex);
        int attrB = CommonKit.getRenderStyle(this.chart.document, this.chart.chartIndex);
        int kind = CommonKit.getStyleAttribute(this.chart.document, 268435487, styleId, -155);
        // For plain lines, render style 211 or 213 is replaced by -1 before drawing.
        if(kind < 1 && (attrB == 211 || attrB == 213)) {
            attrB = -1;
        }

        // A kind below 1 draws a plain line and a kind above 1 a styled one. Exactly 1 draws
        // nothing.
        if(this.isVertical()) {
            // Ticks past the plot bottom are pinned to maxPixel, which is already scaled, so
            // factorB becomes 1.
            if((float)pixel * factorB > (float)maxPixel) {
                pixel = maxPixel;
                factorB = 1.0F;
            }

            if(CommonKit.hasFlag(mask, 4)) {
                return;
            }

            // Bit 5 or 6 draws the tick on one side of the axis only, and canMoveForward swaps
            // that side. With neither bit set, the tick is centred on the axis.
            if(CommonKit.hasFlag(mask, 5)) {
                if(this.canMoveForward()) {
                    if(kind < 1) {
                        ChartColors.drawLine(graphics, origin, pixel, origin + tickLen / 2 + gap, pixel, factorA, factorB, layer, attrA, attrB, 6);
                    } else if(kind > 1) {
                        ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, origin, pixel, origin + tickLen / 2 + gap, pixel, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                    }
                } else if(kind < 1) {
                    ChartColors.drawLine(graphics, origin - tickLen / 2 - gap, pixel, origin, pixel, factorA, factorB, layer, attrA, attrB, 6);
                } else if(kind > 1) {
                    ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, origin - tickLen / 2 - gap, pixel, origin, pixel, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                }
            } else if(CommonKit.hasFlag(mask, 6)) {
                if(this.canMoveForward()) {
                    if(kind < 1) {
                        ChartColors.drawLine(graphics, origin - tickLen / 2 - gap, pixel, origin, pixel, factorA, factorB, layer, attrA, attrB, 6);
                    } else if(kind > 1) {
                        ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, origin - tickLen / 2 - gap, pixel, origin, pixel, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                    }
                } else if(kind < 1) {
                    ChartColors.drawLine(graphics, origin, pixel, origin + tickLen / 2 + gap, pixel, factorA, factorB, layer, attrA, attrB, 6);
                } else if(kind > 1) {
                    ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, origin, pixel, origin + tickLen / 2 + gap, pixel, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                }
            } else if(kind < 1) {
                ChartColors.drawLine(graphics, origin - tickLen / 2 - gap, pixel, origin + tickLen / 2 + gap, pixel, factorA, factorB, layer, attrA, attrB, 6);
            } else if(kind > 1) {
                ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, origin - tickLen / 2 - gap, pixel, origin + tickLen / 2 + gap, pixel, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
            }
        } else {
            if(CommonKit.hasFlag(mask, 4)) {
                return;
            }

            // canCollapse swaps the side for horizontal axes, as canMoveForward does for vertical
            // ones. Here bit 5 with canCollapse draws toward smaller y.
            if(CommonKit.hasFlag(mask, 5)) {
                if(this.canCollapse()) {
                    if(kind < 1) {
                        ChartColors.drawLine(graphics, pixel, origin, pixel, origin - tickLen / 2 - gap, factorA, factorB, layer, attrA, attrB, 6);
                    } else if(kind > 1) {
                        ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, pixel, origin, pixel, origin - tickLen / 2 - gap, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                    }
                } else if(kind < 1) {
                    ChartColors.drawLine(graphics, pixel, origin, pixel, origin + tickLen / 2 + gap, factorA, factorB, layer, attrA, attrB, 6);
                } else if(kind > 1) {
                    ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, pixel, origin, pixel, origin + tickLen / 2 + gap, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                }
            } else if(CommonKit.hasFlag(mask, 6)) {
                if(this.canCollapse()) {
                    if(kind < 1) {
                        ChartColors.drawLine(graphics, pixel, origin + tickLen / 2 + gap, pixel, origin, factorA, factorB, layer, attrA, attrB, 6);
                    } else if(kind > 1) {
                        ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, pixel, origin + tickLen / 2 + gap, pixel, origin, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                    }
                } else if(kind < 1) {
                    ChartColors.drawLine(graphics, pixel, origin - tickLen / 2 - gap, pixel, origin, factorA, factorB, layer, attrA, attrB, 6);
                } else if(kind > 1) {
                    ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, pixel, origin - tickLen / 2 - gap, pixel, origin, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                }
            } else if(kind < 1) {
                ChartColors.drawLine(graphics, pixel, origin - tickLen / 2 - gap, pixel, origin + tickLen / 2 + gap, factorA, factorB, layer, attrA, attrB, 6);
            } else if(kind > 1) {
                ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, pixel, origin - tickLen / 2 - gap, pixel, origin + tickLen / 2 + gap, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
            }
        }

    }

    private void drawEndTick(Graphics graphics, int origin, int pixel, int styleId, float tickWidth, int widthCode, Color color, int colorIdx, int mask, int maxPixel, int tickLen, float factorA, float factorB, boolean flag, int layer) {
        // This gap shortens end ticks instead of lengthening them. The side rules match
        // drawStartTick, with bits 8, 9 and 10 in place of 4, 5 and 6.
        int gap = 1;
        int attrA = CommonKit.getRenderMode(this.chart.document, this.chart.chartIndex);
        int attrB = CommonKit.getRenderStyle(this.chart.document, this.chart.chartIndex);
        int kind = CommonKit.getStyleAttribute(this.chart.document, 268435487, styleId, -155);
        if(kind < 1 && (attrB == 211 || attrB == 213)) {
            attrB = -1;
        }

        if(this.isVertical()) {
            if((float)pixel * factorB > (float)maxPixel) {
                pixel = maxPixel;
                factorB = 1.0F;
            }

            if(CommonKit.hasFlag(mask, 8)) {
                return;
            }

            if(CommonKit.hasFlag(mask, 9)) {
                if(this.canMoveForward()) {
                    if(kind < 1) {
                        ChartColors.drawLine(graphics, origin, pixel, origin + tickLen / 2 - gap, pixel, factorA, factorB, layer, attrA, attrB, 6);
                    } else if(kind > 1) {
                        ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, origin, pixel, origin + tickLen / 2 - gap, pixel, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                    }
                } else if(kind < 1) {
                    ChartColors.drawLine(graphics, origin - tickLen / 2 + gap, pixel, origin, pixel, factorA, factorB, layer, attrA, attrB, 6);
                } else if(kind > 1) {
                    ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, origin - tickLen / 2 + gap, pixel, origin, pixel, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                }
            } else if(CommonKit.hasFlag(mask, 10)) {
                if(this.canMoveForward()) {
                    if(kind < 1) {
                        ChartColors.drawLine(graphics, origin - tickLen / 2 + gap, pixel, origin, pixel, factorA, factorB, layer, attrA, attrB, 6);
                    } else if(kind > 1) {
                        ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, origin - tickLen / 2 + gap, pixel, origin, pixel, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                    }
                } else if(kind < 1) {
                    ChartColors.drawLine(graphics, origin, pixel, origin + tickLen / 2 - gap, pixel, factorA, factorB, layer, attrA, attrB, 6);
                } else if(kind > 1) {
                    ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, origin, pixel, origin + tickLen / 2 - gap, pixel, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                }
            } else if(kind < 1) {
                ChartColors.drawLine(graphics, origin - tickLen / 2 + gap, pixel, origin + tickLen / 2 - gap, pixel, factorA, factorB, layer, attrA, attrB, 6);
            } else if(kind > 1) {
                ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, origin - tickLen / 2 + gap, pixel, origin + tickLen / 2 - gap, pixel, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
            }
        } else {
            if(CommonKit.hasFlag(mask, 8)) {
                return;
            }

            if(CommonKit.hasFlag(mask, 9)) {
                if(this.canCollapse()) {
                    if(kind < 1) {
                        ChartColors.drawLine(graphics, pixel, origin, pixel, origin - tickLen / 2 + gap, factorA, factorB, layer, attrA, attrB, 6);
                    } else if(kind > 1) {
                        ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, pixel, origin, pixel, origin - tickLen / 2 + gap, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                    }
                } else if(kind < 1) {
                    ChartColors.drawLine(graphics, pixel, origin, pixel, origin + tickLen / 2 - gap, factorA, factorB, layer, attrA, attrB, 6);
                } else if(kind > 1) {
                    ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, pixel, origin, pixel, origin + tickLen / 2 - gap, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                }
            } else if(CommonKit.hasFlag(mask, 10)) {
                if(this.canCollapse()) {
                    if(kind < 1) {
                        ChartColors.drawLine(graphics, pixel, origin + tickLen / 2 - gap, pixel, origin, factorA, factorB, layer, attrA, attrB, 6);
                    } else if(kind > 1) {
                        ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, pixel, origin + tickLen / 2 - gap, pixel, origin, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                    }
                } else if(kind < 1) {
                    ChartColors.drawLine(graphics, pixel, origin - tickLen / 2 + gap, pixel, origin, factorA, factorB, layer, attrA, attrB, 6);
                } else if(kind > 1) {
                    ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, pixel, origin - tickLen / 2 + gap, pixel, origin, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                }
            } else if(kind < 1) {
                ChartColors.drawLine(graphics, pixel, origin - tickLen / 2 + gap, pixel, origin + tickLen / 2 - gap, factorA, factorB, layer, attrA, attrB, 6);
            } else if(kind > 1) {
                ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, pixel, origin - tickLen / 2 + gap, pixel, origin + tickLen / 2 - gap, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
            }
        }

    }

    public int toPixel(double value) {
        return this.toPixelOriented(value, false, false);
    }

    // Maps a data value to a pixel coordinate; vertical axes are measured from the bottom.
    public int toPixelOriented(double value, boolean useOverride, boolean overrideValue) {
        // NaN or infinite values are mapped as 0, so the int conversion below always gets a finite
        // number.
        if(Double.isNaN(value) || Double.isInfinite(value)) {
            value = 0.0D;
        }
        // This rounding step is what keeps negative and positive coordinates consistent.
        double pixel = this.scale * value + this.offset + 0.5D;

        int result;
        if(pixel >= 0.0D) {
            result = (int)pixel;
        } else {
            result = (int)Math.floor(pixel);
        }

        // The override only replaces the orientation used for this flip. Scale and offset stay
        // this axis's own.
        return (useOverride ? overrideValue : this.isVertical()) ? this.height - result : result;
    }

    public int toPixelOffset(double value, boolean noInvert) {
        return this.toPixelWithOffset(value, noInvert, false, false);
    }

    public int toPixelWithOffset(double value, boolean noInvert, boolean useOverride, boolean overrideValue) {
        // The aux offset is added for an inverted axis unless noInvert is set, and subtracted for
        // a non-inverted axis when noInvert is set. In the other two cases it is left out.
        if(this.inverted && !noInvert) {
            boolean vertical = useOverride ? overrideValue : this.isVertical();
            return this.toPixelOriented(value, useOverride, overrideValue) + (vertical ? this.chart.getAuxHandles().getVerticalOffset() : this.chart.getAuxHandles().getHorizontalOffset());
        } else if(!this.inverted && noInvert) {
            boolean vertical = useOverride ? overrideValue : this.isVertical();
            return this.toPixelOriented(value, useOverride, overrideValue) - (vertical ? this.chart.getAuxHandles().getVerticalOffset() : this.chart.getAuxHandles().getHorizontalOffset());
        } else {
            return this.toPixelOriented(value, useOverride, overrideValue);
        }
    }

    /**
     * For vertical axes, direction 5 selects the right edge and 4 the left. For horizontal axes, 3
     * selects the bottom and 1 the top. Any other value selects the middle.
     */
    public int getOriginPosition() {
        int pos;
        if(this.isVertical()) {
            if(this.direction == 5) {
                pos = this.originX + this.width;
            } else if(this.direction == 4) {
                pos = this.originX;
            } else {
                pos = this.originX + this.width / 2;
            }
        } else if(this.direction == 3) {
            pos = this.originY + this.height;
        } else if(this.direction == 1) {
            pos = this.originY;
        } else {
            pos = this.originY + this.height / 2;
        }

        return pos;
    }

    // First tick value at or above the minimum, falling back to the rounded minimum.
    private double firstTickValue(double step) {
        double min = this.minValue;
        // A zero step would divide by zero below.
        if(step == 0.0D) {
            return min;
        } else {
            double lo = ChartColors.roundValue(this.extent, min);
            // steps is negative only when lo lies a whole step or more above the minimum, and then
            // lo is used directly. A smaller shortfall rounds up to 0 or more. For example,
            // minimum 3.2, lo 3 and step 0.5 give steps 1, so the candidate is 3.5 before
            // rounding.
            int steps = (int)Math.ceil((this.minValue - lo) / step);
            if(steps < 0) {
                return lo;
            } else {
                double hi = ChartColors.roundValue(this.extent, lo + step * (double)steps);
                // A candidate past the maximum would put the first tick outside the range, so lo
                // is used instead.
                return hi > this.maxValue ? lo : hi;
            }
        }
    }

    private double nextTickValue(double step) {
        double value = this.firstTickValue(step);
        double diff = value - this.minValue;
        if(diff >= step) {
            // Pulls the value back by whole steps so it lies less than one step above the minimum.
            // For example, first value 7, minimum 2 and step 2 give diff 5; going back 2 steps
            // gives 3.
            value -= step * Math.floor(diff / step);
        }

        return value;
    }

    public void updateScale() {
        // At least one pixel, so a collapsed axis still gets a nonzero scale.
        int count = Math.max(this.getPixelLength(), 1);
        int pixelOrigin = this.getPixelOrigin();
        double min = this.minValue;
        double max = this.maxValue;
        double minStep = ChartColors.getTolerance(this.extent);
        if(this.reversed) {
            count = -count;
        }

        // A range narrower than both 1e-8 and the tolerance would blow up the scale, so the
        // mapping falls back to scale 1 and offset 0.
        if(Math.abs(max - min) < Math.min(1.0E-8D, minStep)) {
            this.scale = 1.0D;
            this.offset = 0.0D;
        } else {
            // Scale is pixels per data unit. For example, length 200, pixel origin 10 and range 0
            // to 50 give scale 4 and offset 10, so 0 maps to 10 and 50 to 210.
            this.scale = (double)count / (max - min);
            // A reversed axis has a negative scale and anchors the maximum at the pixel origin
            // instead. In the same example the scale is -4 and the offset 210, so 50 maps to 10
            // and 0 to 210.
            if(count < 0) {
                this.offset = (double)pixelOrigin - max * this.scale;
            } else {
                this.offset = (double)pixelOrigin - min * this.scale;
            }
        }

    }

    private int getPixelLength() {
        return this.isVertical() ? this.getVerticalLength() : this.getHorizontalLength();
    }

    private int getPixelOrigin() {
        // Vertical origins enter negated, and toPixelOriented later subtracts its result from the
        // height.
        return this.isVertical() ? -this.getVerticalOrigin() : this.getHorizontalOrigin();
    }
}
