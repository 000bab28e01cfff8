package emo.chart.control;

import app.chart.attr.axis.AxisConstants;
import app.chart.props.CellStyle;
import app.chart.props.FillStyle;
import app.chart.props.LineStyle;
import chart.render.ChartColors;
import chart.render.TextLabel;
import app.ui.control.ChartPart;
import app.ui.control.HitTestable;
import game.commonkit.CommonKit;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Calendar;
import java.util.Vector;

public class AxisDescriptor implements ChartPart, HitTestable {

    public ChartControl chart;
    private int alignment = 1;
    private int direction = 3;

    public Vector items = new Vector();

    private String label;

    protected boolean enabled4;

    private boolean autoMin = true;
    private boolean autoMax = true;
    private int defaultFontSize = 14;
    private boolean autoScale2 = true;

    public int mode;
    protected boolean reversed;

    protected int extent = 1;
    public int tickSize = 8;
    public AxisDescriptor parent;
    public int count3;
    public int gap2;
    private int originX;
    private int originY;
    private int width;
    private int height;
    private double majorStep;

    private double maxValue;
    private double minValue;
    private int stepCount = 1;
    public double barWidth = 1.0d;
    public double currentValue;
    public AxisDescriptor linkedAxis;

    private FillStyle labelStyle;
    private CellStyle tickStyle;

    private LineStyle axisPaint;

    private int unitType;
    private int dateUnit;
    private double limit;
    private double gap;
    private Calendar calendar;

    /**
     * Hit-tests the date-axis tick marks against point and returns on the first tick that matches.
     * Positions are counted in axis units from fromMag to toMag.
     */
    private boolean hitTestTicks(Point point, int targetAxisIdx, float sx, float sy) {
        int toMag;
        int fromMag;
        // A dateUnit of 0 shifts the range by half a bar, so ticks sit on bar edges. For example,
        // minValue 0.5, maxValue 10.5 and barWidth 1 give fromMag 1 and toMag 11.
        if (this.dateUnit == 0) {
            toMag = ((int) (this.maxValue - (this.barWidth / 2.0d))) + 1;
            fromMag = (int) (this.minValue + (this.barWidth / 2.0d));
        } else if (this.dateUnit == 1) {
            int fromYear = ChartColors.toUnitIndex(this.gap, this.dateUnit) + 1;
            int startYear = this.calendar.get(1);
            fromMag = 0;
            toMag = (ChartColors.toUnitIndex(this.limit, this.dateUnit) + 1) + (12 * (this.calendar.get(1) - startYear)) + (-fromYear);
        } else {
            int startUnit = ChartColors.toUnitIndex(this.gap, this.dateUnit);
            toMag = ChartColors.toUnitIndex(this.limit, this.dateUnit) - startUnit;
            fromMag = 0;
        }
        Calendar c = ChartColors.currentCalendar();
        ChartColors.toUnitIndex(this.gap, this.unitType);
        int calYear = c.get(1);
        int calMonth = c.get(2);
        double d = this.limit;
        int majStep = getStep2();
        // Both loops below advance by this step, so a zero or negative step would never end. It is
        // treated as "no hit" instead.
        if (majStep <= 0) {
            return false;
        }
        boolean hit = false;
        int tickX = toPixel(getValue());
        Rectangle plot = this.chart.getAuxHandles().getPlotBounds();
        int plotLeft = (int) (((float) this.chart.getAuxHandles().getInsetLeft()) * this.chart.getScale());
        int plotTop = (int) (((float) this.chart.getAuxHandles().getInsetTop()) * this.chart.getRotationAngle());
        boolean vert = isVertical();
        // Tick pixels are scaled the same way as this value, by sy when vertical and sx otherwise.
        // That lets the equality tests against primaryX compare like with like.
        int primaryX = vert ? (int) (((float) tickX) * sy) : (int) (((float) tickX) * sx);
        if (targetAxisIdx == 1) {
            int lock = CommonKit.readFlags(this.chart.document, this.chart.chartIndex, 131072, 1, 70);
            int auxW = CommonKit.readValue(this.chart.document, 268435487, lock, -155);
            // When locked, a tick that lands on the crossing position is skipped, so that pixel is
            // not tested twice.
            boolean isLocked = this.parent != null && this.parent.isAttached() && auxW > 1;
            while (fromMag <= toMag) {
                double dateAt = dateAt(fromMag, this.dateUnit, calYear, calMonth);
                // A date past limit ends the loop by pushing fromMag past toMag, and later
                // positions are not tested.
                if (dateAt > this.limit) {
                    fromMag = toMag + 1;
                } else {
                    int mx = toPixel(convertUnitValue(fromMag, this.dateUnit, calYear, calMonth, toMag, dateAt) - (this.barWidth / 2.0d));
                    int mx2 = vert ? (int) (((float) mx) * sy) : (int) (((float) mx) * sx);
                    if (!isLocked || mx2 != primaryX) {
                        hit = isPointOnAxis(-1, point, mx2, plot, plotLeft, plotTop);
                        if (hit) {
                            return hit;
                        }
                    }
                    fromMag += majStep;
                }
            }
        } else if (targetAxisIdx == 2) {
            // The minor loops advance by this count, so they end only when it is positive.
            int zoomLvl = getSubdivisionCount();
            int subUnit = getEffectiveRangeUnit();
            int scale = CommonKit.readFlags(this.chart.document, this.chart.chartIndex, 131072, this.mode, -190);
            int secFlags = CommonKit.readFlags(this.chart.document, this.chart.chartIndex, 131072, 1, 70);
            int auxW2 = CommonKit.readValue(this.chart.document, 268435487, secFlags, -155);
            boolean isLocked2 = this.parent != null && this.parent.isAttached() && auxW2 > 1;
            // Bit 1 of the flags chooses between ticks between categories (clear) and ticks on
            // categories (set).
            if (((scale >> 1) & 1) != 1) {
                if (zoomLvl == 1 && majStep == 1) {
                    // With one subdivision and a major step of 1, ticks go every half unit,
                    // shifted back by half. For example, fromMag 1 tests 0.5, 1.0, 1.5 and so on.
                    for (double kc = (double) fromMag; kc <= ((double) toMag); kc += 0.5d) {
                        int mx3 = toPixel(kc - 0.5d);
                        if (vert) {
                            mx3 = (int) (((float) mx3) * sy);
                        } else {
                            mx3 = (int) (((float) mx3) * sx);
                        }
                        if (!isLocked2 || mx3 != primaryX) {
                            hit = isPointOnAxis(-1, point, mx3, plot, plotLeft, plotTop);
                            if (hit) {
                                return hit;
                            }
                        }
                    }
                } else {
                    while (fromMag <= toMag) {
                        double dateAt2 = dateAt(fromMag, subUnit, calYear, calMonth);
                        if (dateAt2 > this.limit) {
                            fromMag = toMag + 1;
                        } else {
                            int mx4 = toPixel(convertUnitValue(fromMag, subUnit, calYear, calMonth, toMag, dateAt2) - (this.barWidth / 2.0d));
                            if (vert) {
                                mx4 = (int) (((float) mx4) * sy);
                            } else {
                                mx4 = (int) (((float) mx4) * sx);
                            }
                            if (!isLocked2 || mx4 != primaryX) {
                                hit = isPointOnAxis(-1, point, mx4, plot, plotLeft, plotTop);
                                if (hit) {
                                    return hit;
                                }
                            }
                            fromMag += zoomLvl;
                        }
                    }
                }
            } else if (zoomLvl == 1 && majStep == 1) {
                // Same case with bit 1 set: ticks fall on whole positions with no half-unit shift.
                for (double kc2 = (double) fromMag; kc2 <= ((double) toMag); kc2 += 1.0d) {
                    int mx5 = toPixel(kc2);
                    if (vert) {
                        mx5 = (int) (((float) mx5) * sy);
                    } else {
                        mx5 = (int) (((float) mx5) * sx);
                    }
                    if (!isLocked2 || mx5 != primaryX) {
                        hit = isPointOnAxis(-1, point, mx5, plot, plotLeft, plotTop);
                        if (hit) {
                            return hit;
                        }
                    }
                }
            } else {
                // s tracks the index of the next major tick, so minor ticks can be compared with
                // it.
                int s = fromMag;
                double dx = 0.0d;
                double dy = 0.0d;
                while (fromMag <= toMag) {
                    double dateAt3 = dateAt(fromMag, subUnit, calYear, calMonth);
                    if (dateAt3 > this.limit) {
                        fromMag = toMag + 1;
                    } else {
                        double unitValue = convertUnitValue(fromMag, subUnit, calYear, calMonth, toMag, dateAt3);
                        double majorDate = dateAt(s, this.dateUnit, calYear, calMonth);
                        double majorValue = convertUnitValue(s, this.dateUnit, calYear, calMonth, toMag, majorDate);
                        // Minor ticks that fall on a major tick are skipped.
                        if (toPixel(unitValue - (this.barWidth / 2.0d)) == toPixel(majorValue - (this.barWidth / 2.0d))) {
                            s += majStep;
                        } else {
                            // Once a minor tick has passed the current major tick, the next major
                            // tick becomes the reference.
                            if (unitValue > majorValue) {
                                s += majStep;
                            }
                            int mx6 = toPixel(unitValue - (this.barWidth / 2.0d));
                            if (vert) {
                                mx6 = (int) (((float) mx6) * sy);
                            } else {
                                mx6 = (int) (((float) mx6) * sx);
                            }
                            if (!isLocked2 || mx6 != primaryX) {
                                hit = isPointOnAxis(-1, point, mx6, plot, plotLeft, plotTop);
                                if (hit) {
                                    return hit;
                                }
                            }
                        }
                        fromMag += zoomLvl;
                    }
                }
            }
        }
        return hit;
    }

    /**
     * Draws the selection handles for this axis's tick marks. The mode picks category spacing (0),
     * value spacing (1) or delegation to paintTickLines.
     */
    public void paintTicks(Graphics g) {
        float sx = this.chart.getScale();
        float sy = this.chart.getRotationAngle();
        Rectangle plot = this.chart.getAuxHandles().getPlotBounds();
        int plotLeft = (int) (((float) this.chart.getAuxHandles().getInsetLeft()) * sx);
        int plotTop = (int) (((float) this.chart.getAuxHandles().getInsetTop()) * sy);
        int marginLeft = this.chart.getAuxHandles().getMarginX();
        int marginTop = this.chart.getAuxHandles().getMarginY();
        boolean vert = isVertical();
        int x1 = toPixel(getValue());
        int primaryX = vert ? (int) (((float) x1) * sy) : (int) (((float) x1) * sx);
        int w2 = CommonKit.readFlags(this.chart.document, this.chart.chartIndex, 131072, this.mode, -190);
        int intervalUnit = getMode();
        if (intervalUnit == 0) {
            double tenPow = ChartColors.scaleOf(this.extent);
            double dx = CommonKit.readDouble(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -136);
            int lock = CommonKit.readFlags(this.chart.document, this.chart.chartIndex, 131072, 1, 70);
            int auxW = CommonKit.readValue(this.chart.document, 268435487, lock, -155);
            boolean isLocked = this.parent != null && this.parent.isAttached() && auxW > 1;
            // Adding one scale step to maxValue keeps the last tick from being dropped by
            // floating-point rounding.
            double limit = tenPow + this.maxValue;
            double v3 = (-this.barWidth) / 2.0d;
            double v5 = v3;
            // Bit 1 set places handles at category centres. For example, barWidth 1 and spacing 1
            // give 0, 1, 2 and so on.
            if (((w2 >> 1) & 1) == 1) {
                int b = 1;
                double m = v3 + (dx / 2.0d);
                while (m <= limit) {
                    int x2 = toPixel(m);
                    if (vert) {
                        x2 = (int) (((float) x2) * sy);
                    } else {
                        x2 = (int) (((float) x2) * sx);
                    }
                    if (!isLocked || x2 != primaryX) {
                        drawHandles(g, plot, x2, plotLeft, plotTop, marginLeft, marginTop, 31);
                    }
                    b++;
                    // Each position is recomputed from the index rather than summed step by step,
                    // so rounding error does not build up.
                    m = v5 + (dx / 2.0d) + (((double) (b - 1)) * dx);
                }
                return;
            }
            // Bit 1 clear places handles every half spacing from the first bar edge. For example,
            // barWidth 1 and spacing 1 give -0.5, 0, 0.5 and so on.
            int b2 = 0;
            while (v5 <= limit) {
                int x3 = toPixel(v5);
                if (vert) {
                    x3 = (int) (((float) x3) * sy);
                } else {
                    x3 = (int) (((float) x3) * sx);
                }
                if (!isLocked || x3 != primaryX) {
                    drawHandles(g, plot, x3, plotLeft, plotTop, marginLeft, marginTop, 31);
                }
                b2++;
                v5 = v3 + ((((double) b2) * dx) / 2.0d);
            }
        } else if (intervalUnit == 1) {
            int stepFlags = CommonKit.readDouble(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140);
            double stepVal;
            // Flag bit 3 means an automatic minor step, one fifth of the major step. For example,
            // a major step of 10 gives 2.
            if (((stepFlags >> 3) & 1) == 1) {
                stepVal = this.majorStep / 5.0d;
            } else {
                stepVal = CommonKit.readRaw(this.chart.document, this.chart.chartIndex, 131072, this.mode, 138);
            }
            // When ticks sit on categories and the minor step equals the major step, every minor
            // tick would coincide with a major one, so nothing is drawn.
            if (((w2 >> 1) & 1) != 1 || stepVal != this.majorStep) {
                int lock2 = CommonKit.readFlags(this.chart.document, this.chart.chartIndex, 131072, 0, 70);
                int auxW2 = CommonKit.readValue(this.chart.document, 268435487, lock2, -155);
                boolean isLocked2 = this.parent != null && this.parent.isAttached() && auxW2 != 1;
                boolean useMajor = isMultiLine() && !isLocked();
                double tenPow2 = ChartColors.scaleOf(this.extent);
                // A step below one scale unit is raised to two units. For example, scale 0.01 and
                // step 0.001 become 0.02. This also keeps the loops below moving forward.
                if (stepVal < tenPow2) {
                    stepVal = (double) (tenPow2 * 2.0d);
                }
                double m2 = firstTickValue(stepVal);
                double v6 = m2;
                double v7 = m2;
                double majStep = this.majorStep;
                // With bit 1 set, a minor handle whose pixel equals the current major tick's pixel
                // is skipped. v7 follows the next major value.
                if (((w2 >> 1) & 1) == 1) {
                    int b3 = 0;
                    int i = 0;
                    while (v6 <= this.maxValue + tenPow2) {
                        int x4 = toPixel(v6);
                        if (x4 == toPixel(v7)) {
                            i++;
                            v7 = m2 + (((double) i) * majStep);
                        } else {
                            if (v6 > v7) {
                                i++;
                                v7 = m2 + (((double) i) * majStep);
                            }
                            // paintMarkers scales its own coordinates, so the pixel is passed to
                            // it unscaled.
                            if (!useMajor) {
                                if (vert) {
                                    x4 = (int) (((float) x4) * sy);
                                } else {
                                    x4 = (int) (((float) x4) * sx);
                                }
                            }
                            if (!isLocked2 || x4 != primaryX) {
                                if (useMajor) {
                                    paintMarkers(g, x4);
                                } else {
                                    drawHandles(g, plot, x4, plotLeft, plotTop, marginLeft, marginTop, 31);
                                }
                            }
                        }
                        b3++;
                        v6 = m2 + (((double) b3) * stepVal);
                    }
                    return;
                }
                int b4 = 0;
                while (v6 <= this.maxValue + tenPow2) {
                    int x5 = toPixel(v6);
                    if (!useMajor) {
                        if (vert) {
                            x5 = (int) (((float) x5) * sy);
                        } else {
                            x5 = (int) (((float) x5) * sx);
                        }
                    }
                    if (!isLocked2 || x5 != primaryX) {
                        if (useMajor) {
                            paintMarkers(g, x5);
                        } else {
                            drawHandles(g, plot, x5, plotLeft, plotTop, marginLeft, marginTop, 31);
                        }
                    }
                    b4++;
                    v6 = m2 + (((double) b4) * stepVal);
                }
            }
        } else {
            // Other modes are fully handled by paintTickLines.
            paintTickLines(g, w2, 2, -1, -1.0f, -1, null, -1, true, false, false, 0, sx, sy);
        }
    }

    // Marks the tick on this axis and on the adjacent spoke.
    private void paintMarkers(Graphics g, int chartPixel) {
        float sx = this.chart.getScale();
        float sy = this.chart.getRotationAngle();
        int rightX = this.chart.getAuxHandles().getInsetRight();
        int rightY = this.chart.getAuxHandles().getInsetBottom();
        int roundness = this.chart.getSideCount();
        int x = this.originX + this.width + rightX;
        int y = this.originY + this.height + rightY;
        // markOffset is half of markSize, so each 4-pixel handle is centred on its point.
        int markOffset = 2;
        int markSize = 4;
        // With a side count of 0 the angle is infinite, so sin and cos give NaN and the casts give
        // 0. The second mark then lands on (x, y).
        double angle = (2.0d * Math.PI) / roundness;
        int fixX = x;
        int markY = y - chartPixel;
        // dist is the tick's distance from the axis origin, measured along the spoke.
        int dist = this.height - (chartPixel + getPixelOrigin());
        int x2 = (int) (Math.sin(angle) * ((double) dist));
        int y2 = (int) (Math.cos(Math.PI - angle) * ((double) dist));
        int dashX = x2 + x;
        int dashY = y2 + y;
        ChartAccess.drawRoundHandle(g, (int) (((float) fixX) * sx) - markOffset, (int) (((float) markY) * sy) - markOffset, markSize, markSize);
        ChartAccess.drawRoundHandle(g, (int) (((float) dashX) * sx) - markOffset, (int) (((float) dashY) * sy) - markOffset, markSize, markSize);
    }

    public boolean isShowGrid() {
        return this.autoMax;
    }

    public boolean isShowLabels() {
        return this.autoMin;
    }

    /**
     * Returns 1.0 unless canMoveForward() is false. In that case the stored display-unit index is
     * used.
     */
    public double scaleFactor() {
        double base = 1.0d;
        if (!canMoveForward()) {
            int intDois = CommonKit.readDouble(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -138);
            // The index is clamped to 0..9, so the DISPLAY_UNITS lookup always uses an index in
            // that range.
            if (intDois > 9) {
                intDois = 9;
            } else if (intDois < 0) {
                intDois = 0;
            }
            base = AxisConstants.DISPLAY_UNITS[intDois];
        }
        return base;
    }

    /**
     * True when the axis sits on the near side for its alignment and the currentState() value. A
     * special axis in mode 1 always counts as near side.
     */
    public boolean isNearSide() {
        if (isSpecial() && this.mode == 1) {
            return true;
        }
        int state = currentState();
        if ((isPinned() && ((this.alignment == 2 && (state == 1 || state == 3)) || ((this.alignment == 1 && (state == 2 || state == 3)) || state == 0))) || (isMarked() && ((this.alignment == 2 && state == 2) || ((this.alignment == 1 && state == 1) || state == 0)))) {
            return true;
        }
        return false;
    }

    /**
     * Mirror of isNearSide for horizontal placement. An inverted axis with alignment 2 is treated
     * like alignment 1.
     */
    public boolean isFarSide() {
        int state = currentState();
        if ((isAutoLayoutOff() && ((this.alignment == 2 && !isInverted() && (state == 1 || state == 3)) || ((this.alignment == 1 || (this.alignment == 2 && isInverted())) && (state == 2 || state == 3)) || state == 0)) || (isLockedFlag() && ((this.alignment == 2 && !isInverted() && state == 2) || ((this.alignment == 1 || (this.alignment == 2 && isInverted())) && state == 1) || state == 0))) {
            return true;
        }
        return false;
    }

    private boolean isInverted() {
        if (isSpecial() && this.mode == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when there are no items or no linked axis.
     */
    private Rectangle getHighlightBounds() {
        if (this.items != null && this.items.size() >= 1 && this.linkedAxis != null) {
            // The result is the shared ChartColors.scratchBounds object. The next call here or in
            // getLabelBounds overwrites it, so callers must copy it before keeping it.
            Rectangle tempRect = ChartColors.scratchBounds;
            // A state of 3 places the axis at the linked axis's crossing value, 2 at its maximum,
            // and anything else at its minimum.
            int tLocate = currentState();
            int useValue2nd = 0;
            int tTextLength = 0;
            int w2 = 0;
            int w3 = 0;
            float sx = this.chart.getScale();
            float sy = this.chart.getRotationAngle();
            int doh = 0;
            int dov = 0;
            int dx1 = this.chart.getX() + this.chart.getWidthPixels();
            int dy2 = this.chart.getY() + this.chart.getHeightPixels();
            int arrowHeight = this.chart.getAuxHandles().getInsetRight();
            int arrowWidth = this.chart.getAuxHandles().getInsetBottom();
            int offset3 = 10;
            // While active, the band covers the whole clip area along the axis. Across the axis it
            // is count3 wide on the label side of the crossing.
            if (isActive()) {
                Rectangle clipBounds = this.chart.getAuxHandles().getClipBounds();
                if (isVertical()) {
                    int right;
                    int left;
                    if (isNearSide()) {
                        if (tLocate == 3) {
                            right = this.linkedAxis.toPixel(this.linkedAxis.getValue()) - this.gap2 - (this.tickSize / 2);
                        } else if (tLocate == 2) {
                            right = this.linkedAxis.toPixel(this.linkedAxis.getMaxValue()) - this.gap2 - (this.tickSize / 2);
                        } else {
                            right = this.linkedAxis.toPixel(this.linkedAxis.getMinValue()) - this.gap2 - (this.tickSize / 2);
                        }
                        left = right - this.count3;
                        // doh is 0 here, so the band is pulled back inside the chart's left edge,
                        // with a margin of offset3.
                        if (left + arrowHeight < doh) {
                            left = (doh - arrowHeight) + offset3;
                        }
                    } else {
                        if (tLocate == 3) {
                            left = this.linkedAxis.toPixel(this.linkedAxis.getValue()) + (this.tickSize / 2) + this.gap2;
                        } else if (tLocate == 2) {
                            left = this.linkedAxis.toPixel(this.linkedAxis.getMaxValue()) + (this.tickSize / 2) + this.gap2;
                        } else {
                            left = this.linkedAxis.toPixel(this.linkedAxis.getMinValue()) + (this.tickSize / 2) + this.gap2;
                        }
                        right = left + this.count3;
                        // The band is pulled in so the arrow inset stays inside the chart's right
                        // edge.
                        if (right + arrowHeight > dx1) {
                            right = (dx1 - offset3) - arrowHeight;
                        }
                    }
                    int top = clipBounds.y;
                    tempRect.setBounds((int) (left * sx), (int) (top * sy), (int) ((right - left) * sx), (int) ((clipBounds.y + clipBounds.height - top) * sy));
                } else {
                    int top;
                    int bottom;
                    if (isFarSide()) {
                        if (tLocate == 3) {
                            top = this.linkedAxis.toPixel(this.linkedAxis.getValue()) + (this.tickSize / 2) + this.gap2;
                        } else if (tLocate == 2) {
                            top = this.linkedAxis.toPixel(this.linkedAxis.getMaxValue()) + (this.tickSize / 2) + this.gap2;
                        } else {
                            top = this.linkedAxis.toPixel(this.linkedAxis.getMinValue()) + (this.tickSize / 2) + this.gap2;
                        }
                        bottom = top + this.count3;
                        // The same clamp applies to the chart's bottom edge.
                        if (bottom + arrowWidth > dy2) {
                            bottom = (dy2 - offset3) - arrowWidth;
                        }
                    } else {
                        if (tLocate == 3) {
                            bottom = this.linkedAxis.toPixel(this.linkedAxis.getValue()) - this.gap2;
                        } else if (tLocate == 2) {
                            bottom = this.linkedAxis.toPixel(this.linkedAxis.getMaxValue()) - this.gap2;
                        } else {
                            bottom = this.linkedAxis.toPixel(this.linkedAxis.getMinValue()) - this.gap2;
                        }
                        top = bottom - this.count3;
                        if (top + arrowWidth < dov) {
                            top = dov + offset3;
                        }
                    }
                    int left = clipBounds.x;
                    tempRect.setBounds((int) (left * sx), (int) (top * sy), (int) ((clipBounds.x + clipBounds.width - left) * sx), (int) ((bottom - top) * sy));
                }
                return tempRect;
            }
            // While not active, the band's length follows the first and last labels. This assumes
            // every entry in items is a TextLabel.
            if (isVertical()) {
                int left;
                if (isNearSide()) {
                    if (tLocate == 3) {
                        left = this.linkedAxis.toPixel(this.linkedAxis.getValue()) - this.gap2 - this.count3;
                    } else if (tLocate == 2) {
                        left = this.linkedAxis.toPixel(this.linkedAxis.getMaxValue()) - this.gap2 - this.count3;
                    } else {
                        left = this.linkedAxis.toPixel(this.linkedAxis.getMinValue()) - this.gap2 - this.count3;
                    }
                } else if (tLocate == 3) {
                    left = this.linkedAxis.toPixel(this.linkedAxis.getValue()) + (this.tickSize / 2) + this.gap2;
                } else if (tLocate == 2) {
                    left = this.linkedAxis.toPixel(this.linkedAxis.getMaxValue()) + (this.tickSize / 2) + this.gap2;
                } else {
                    left = this.linkedAxis.toPixel(this.linkedAxis.getMinValue()) + (this.tickSize / 2) + this.gap2;
                }
                int items2 = this.items.size();
                int top;
                int bottom;
                // Reversal swaps which label is at the top. Either way, top comes from one end
                // label and bottom from the other end label's lower edge.
                if (isReversed()) {
                    top = ((TextLabel) this.items.get(0)).getY();
                    TextLabel tl2 = (TextLabel) this.items.get(items2 - 1);
                    bottom = tl2.getY() + tl2.getHeight();
                } else {
                    top = ((TextLabel) this.items.get(items2 - 1)).getY();
                    TextLabel tl4 = (TextLabel) this.items.get(0);
                    bottom = tl4.getY() + tl4.getHeight();
                }
                // The band is widened to at least the axis span, so short label runs still cover
                // the whole axis.
                if (top > this.originY) {
                    top = this.originY;
                }
                if (bottom < this.originY + this.height) {
                    bottom = this.originY + this.height;
                }
                // The thickness is count3 less half a tick, matching the offset used for the
                // far-side start.
                tempRect.setBounds((int) (left * sx), (int) (top * sy), (int) ((this.count3 - (this.tickSize / 2)) * sx), (int) ((bottom - top) * sy));
            } else {
                int top;
                if (isFarSide()) {
                    if (tLocate == 3) {
                        top = this.linkedAxis.toPixel(this.linkedAxis.getValue()) + (this.tickSize / 2) + this.gap2;
                    } else if (tLocate == 2) {
                        top = this.linkedAxis.toPixel(this.linkedAxis.getMaxValue()) + (this.tickSize / 2) + this.gap2;
                    } else {
                        top = this.linkedAxis.toPixel(this.linkedAxis.getMinValue()) + (this.tickSize / 2) + this.gap2;
                    }
                } else if (tLocate == 3) {
                    top = this.linkedAxis.toPixel(this.linkedAxis.getValue()) - this.gap2 - this.count3;
                } else if (tLocate == 2) {
                    top = this.linkedAxis.toPixel(this.linkedAxis.getMaxValue()) - this.gap2 - this.count3;
                } else {
                    top = this.linkedAxis.toPixel(this.linkedAxis.getMinValue()) - this.gap2 - this.count3;
                }
                int items3 = this.items.size();
                int left;
                int right;
                if (!isReversed()) {
                    left = ((TextLabel) this.items.get(0)).getX();
                    TextLabel tl6 = (TextLabel) this.items.get(items3 - 1);
                    right = tl6.getX() + tl6.getWidth();
                } else {
                    left = ((TextLabel) this.items.get(items3 - 1)).getX();
                    TextLabel tl8 = (TextLabel) this.items.get(0);
                    right = tl8.getX() + tl8.getWidth();
                }
                if (left > this.originX) {
                    left = this.originX;
                }
                if (right < this.originX + this.width) {
                    right = this.originX + this.width;
                }
                tempRect.setBounds((int) (left * sx), (int) (top * sy), (int) ((right - left) * sx), (int) ((this.count3 - (this.tickSize / 2)) * sy));
            }
            return tempRect;
        }
        return null;
    }

    /**
     * Bounds of the thin band around where this axis crosses the linked axis. It uses the linked
     * axis's maximum when isPrimary is true and its crossing value otherwise.
     */
    private Rectangle getLabelBounds(boolean isPrimary, float sx, float sy) {
        if (this.linkedAxis == null) {
            return null;
        }
        Rectangle tempRect = ChartColors.scratchBounds;
        int useValue2nd = 2;
        double pointValue = isPrimary ? this.linkedAxis.getMaxValue() : this.linkedAxis.getValue();
        // A combined value of 0 or 3 gives a band centred on the crossing. Any other value gives a
        // half band on one side only.
        int tickW = primaryBits() | secondaryBits();

        if (tickW == 0 || tickW == 3) {
            int doy = 0;
            int dby = 0;
            if (isVertical()) {
                // For example, with tickSize 8 the band starts 4 pixels before the crossing and is
                // 10 pixels thick.
                tempRect.setBounds((int) (((float) (this.linkedAxis.toPixel(pointValue) - (this.tickSize / 2))) * sx), (int) (((float) this.originY) * sy), (int) (((float) (this.tickSize + useValue2nd)) * sx), (int) (((float) this.height) * sy));
            } else {
                tempRect.setBounds((int) (((float) this.originX) * sx), (int) (((float) (this.linkedAxis.toPixel(pointValue) - (this.tickSize / 2))) * sy), (int) (((float) this.width) * sx), (int) (((float) (this.tickSize + useValue2nd)) * sy));
            }
        } else if (isVertical()) {
            int doy2 = 0;
            int dby2 = 0;
            // The band is moved back half a tick only when the tick side matches the pinned or
            // marked placement. Otherwise it starts at the crossing pixel.
            if ((isPinned() && tickW == 1) || (isMarked() && tickW == 2)) {
                doy2 = this.linkedAxis.toPixel(pointValue) - (this.tickSize / 2);
            } else {
                doy2 = this.linkedAxis.toPixel(pointValue);
            }
            tempRect.setBounds((int) (((float) doy2) * sx), (int) (((float) this.originY) * sy), (int) (((float) ((this.tickSize / 2) + useValue2nd)) * sx), (int) (((float) this.height) * sy));
        } else {
            int doy3 = 0;
            int dby3 = 0;
            if ((isAutoLayoutOff() && tickW == 2) || (isLockedFlag() && tickW == 1)) {
                doy3 = this.linkedAxis.toPixel(pointValue) - (this.tickSize / 2);
            } else {
                doy3 = this.linkedAxis.toPixel(pointValue);
            }
            tempRect.setBounds((int) (((float) this.originX) * sx), (int) (((float) doy3) * sy), (int) (((float) this.width) * sx), (int) (((float) ((this.tickSize / 2) + useValue2nd)) * sy));
        }
        return tempRect;
    }

}
