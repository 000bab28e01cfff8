package emo.chart.control;

import game.commonkit.CommonKit;
import emo.ebeans.UIConstants;
import chart.render.ChartColors;
import tools.display.screen.ScreenMetrics;
import tools.ui.controls.ChartItem;
import tools.ui.controls.ChartSelectable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Calendar;

/**
 * A chart axis that paints ticks and minor gridlines and hit-tests those gridlines. Settings are
 * read from context.document through CommonKit, with mode selecting the axis.
 */
public class AxisDescriptor implements ChartItem, ChartSelectable {
    private int originX;
    private int originY;
    private int width;
    private int height;
    public int mode;
    protected int gapType = 1;
    private double majorStep;
    private boolean autoMinimum = true;
    private boolean autoMaximum = true;
    private boolean autoMajorUnit = true;
    protected boolean suppressed;
    private int tickMarkType = 1;
    public int tickSize = 8;
    public double barWidth = 1.0D;
    private double maxValue;
    private double minValue;
    private double crossValue;
    public AxisDescriptor parent;
    public AxisDescriptor linkedAxis;
    public ChartContext context;
    private int unitType;
    private boolean autoBaseUnit;
    private int dateUnit;
    private double limit;
    private double gap;
    private Calendar calendar;

    /**
     * Tick kind 1 steps main ticks by getStep2() in dateUnit. Kind 2 steps subdivisions by
     * getSubdivisionCount() in getEffectiveRangeUnit(). Any other kind draws start ticks, then end
     * ticks. Editing draws handles, paint draws by value, and otherwise segments are drawn by
     * pixel.
     */
    private void paintTicks(Graphics g, int flags, int tickKind, int styleIndex, float lineScale, int dashStyle, Color lineStyle, int style, boolean isEditing, boolean paint, boolean fromExport, int dashThickness, float dotted, float r) {
        int c, b;
        if (this.dateUnit == 0) {
            // The cast truncates toward zero: maxValue 9, minValue 0 and barWidth 1 give c = (int)
            // 9.5 = 9 and b = (int) 0.5 = 0.
            c = (int) (this.maxValue + this.barWidth / 2.0D);
            b = (int) (this.minValue + this.barWidth / 2.0D);
        } else if (this.dateUnit == 1) {

            // Date indexes here are taken relative to gap, so b is 0 and c counts the steps from
            // gap to limit.
            int i = ChartColors.toDateIndex(this.gap, this.dateUnit) + 1;
            int i2 = this.calendar.get(1);
            c = ChartColors.toDateIndex(this.limit, this.dateUnit) + 1 + 12 * (this.calendar.get(1) - i2) - i;
            b = 0;
        } else {

            int i = ChartColors.toDateIndex(this.gap, this.dateUnit);
            c = ChartColors.toDateIndex(this.limit, this.dateUnit) - i;
            b = 0;
        }

        Calendar calendar = ChartColors.createCalendar();
        ChartColors.toDateIndex(this.gap, this.unitType);
        int year = calendar.get(1);
        int month = calendar.get(2);

        double limit = this.limit;

        // The main-tick loops advance by interval, so a non-positive one would never end.
        int interval = getStep2();

        if (interval <= 0) {
            return;
        }

        Rectangle rect = context.getAuxHandles().getScaledBounds(dotted, r);
        int handleW = (int) (context.getAuxHandles().getHandleWidth() * dotted);
        int handleH = (int) (context.getAuxHandles().getHandleHeight() * r);
        int startRectX = context.getAuxHandles().getScaledX(dotted);
        int startRectY = context.getAuxHandles().getScaledY(r);
        boolean vertical = isVertical();
        int p = toPixel(getValue());
        if (vertical) {
            p = (int) (p * r);
        } else {
            p = (int) (p * dotted);
        }
        int p1;
        int b1;
        if (tickKind == 1) {
            int style0 = CommonKit.getAxisAttribute(context.document, this.context.chartIndex, 131072, 1, 70);
            int type = CommonKit.getStyleAttribute(context.document, 268435487, style0, -155);
            boolean skip = false;
            // When the parent has a count and the style type exceeds 1, a tick on the crossing
            // pixel p is left out unless isSpecial() holds.
            if (this.parent != null && this.parent.hasCount() && type > 1) {
                skip = true;
            }

            for (b1 = b; b1 <= c; b1 = b1 + interval) {

                double value = dateAt(b1, this.dateUnit, year, month);

                // Moving b1 past c ends the loop at the first date beyond limit plus half a bar,
                // rounded.
                if (value > (this.limit + Math.round(this.barWidth / 2.0D))) {
                    b1 = c + 1;
                    continue;
                }
                value = convertUnitValue(b1, this.dateUnit, year, month, c, value);
                p1 = toPixel(value - this.barWidth / 2.0D);

                if (skip && p1 == p && !isSpecial()) continue;

                if (isEditing) {
                    int p2 = p1;
                    if (vertical) {
                        p2 = (int) (p2 * r);
                    } else {
                        p2 = (int) (p2 * dotted);
                    }
                    drawHandles(g, rect, p2, handleW, handleH, startRectX, startRectY, 11);
                } else if (paint) {
                    drawTick(styleIndex, g, value - this.barWidth / 2.0D, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, dotted, r);
                } else {
                    drawSegment(styleIndex, g, p1, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, dotted, r, 11);
                }
            }
        } else if (tickKind == 2) {
            int subStep = getSubdivisionCount();
            int dateUnit2 = getEffectiveRangeUnit();
            int style0 = CommonKit.getAxisAttribute(context.document, this.context.chartIndex, 131072, 1, 70);
            int type = CommonKit.getStyleAttribute(context.document, 268435487, style0, -155);
            boolean skip = false;
            if (this.parent != null && this.parent.hasCount() && type > 1) {
                skip = true;
            }

            // With bit 1 set, index1 walks the main ticks alongside, so subdivisions that coincide
            // with one are left out.
            if ((flags >> 1 & 0x1) == 1) {
                int index1 = b;
                double value1;
                double value2 = value1 = 0.0D;
                for (b1 = b; b1 <= c; b1 = b1 + subStep) {

                    value2 = dateAt(b1, dateUnit2, year, month);

                    if (value2 > (this.limit + Math.round(this.barWidth / 2.0D))) {
                        b1 = c + 1;
                        continue;
                    }
                    value2 = convertUnitValue(b1, dateUnit2, year, month, c, value2);

                    value1 = dateAt(index1, this.dateUnit, year, month);
                    value1 = convertUnitValue(index1, this.dateUnit, year, month, c, value1);

                    // a subdivision that falls on a main tick is not drawn again
                    if (toPixel(value2 - this.barWidth / 2.0D) == toPixel(value1 - this.barWidth / 2.0D)) {
                        index1 = index1 + interval;

                        continue;
                    }
                    // Once the subdivision passes the current main tick, the main cursor moves to
                    // the next one.
                    if (value2 > value1) {
                        index1 = index1 + interval;
                    }

                    p1 = toPixel(value2 - this.barWidth / 2.0D);
                    if (skip && p1 == p && !isSpecial()) continue;

                    if (isEditing) {
                        int nx = p1;
                        if (vertical) {
                            nx = (int) (nx * r);
                        } else {
                            nx = (int) (nx * dotted);
                        }
                        drawHandles(g, rect, nx, handleW, handleH, startRectX, startRectY, 11);
                    } else if (paint) {
                        drawTick(styleIndex, g, value2 - this.barWidth / 2.0D, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, dotted, r);
                    } else {
                        drawSegment(styleIndex, g, p1, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, dotted, r, 11);
                    }
                }
            } else {
                for (b1 = b; b1 <= c; b1 = b1 + subStep) {

                    double value = dateAt(b1, dateUnit2, year, month);

                    if (value > (this.limit + Math.round(this.barWidth / 2.0D))) {
                        b1 = c + 1;
                        continue;
                    }
                    value = convertUnitValue(b1, dateUnit2, year, month, c, value);
                    p1 = toPixel(value - this.barWidth / 2.0D);
                    if (skip && p1 == p && !isSpecial()) continue;

                    if (isEditing) {
                        int nx = p1;
                        if (vertical) {
                            nx = (int) (nx * r);
                        } else {
                            nx = (int) (nx * dotted);
                        }
                        drawHandles(g, rect, nx, handleW, handleH, startRectX, startRectY, 11);
                    } else if (paint) {
                        drawTick(styleIndex, g, value - this.barWidth / 2.0D, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, dotted, r);
                    } else {
                        drawSegment(styleIndex, g, p1, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, dotted, r, 11);
                    }
                }
            }
        } else {
            int oPos = getOriginPosition();
            // The start-tick loop below consumes b, so index keeps the first value for the
            // end-tick loop.
            int index = b;

            Rectangle rect2 = context.getAuxHandles().getPlotBounds();
            float mPos = (rect2.y + rect2.height) * r;
            float tr = r;

            int length = this.tickSize;
            // When a horizontal axis's origin scales below the plot bottom, ticks start at the
            // plot bottom instead; length is scaled by r here and tr becomes 1 for the draw calls.
            if (!isVertical() && oPos * r > mPos) {
                oPos = (int) mPos;
                length = (int) (length * r);
                tr = 1.0F;
            }

            if ((flags >> 4 & 0x1) != 1) {
                for (; b <= c; b += interval) {

                    double value = dateAt(b, this.dateUnit, year, month);
                    // Start ticks run up to limit + 1, while end ticks below stop at limit.
                    double vt = this.limit + 1.0D;
                    if (value > vt) {
                        b = c + 1;
                        continue;
                    }
                    value = convertUnitValue(b, this.dateUnit, year, month, c, value);
                    p1 = toPixel(value - this.barWidth / 2.0D);
                    int s = (int) mPos;

                    drawStartTick(g, oPos, p1, styleIndex, lineScale, dashStyle, lineStyle, style, flags, s, length, dotted, tr, fromExport, dashThickness);
                }

            }

            if ((flags >> 8 & 0x1) != 1) {
                int subStep = getSubdivisionCount();
                int dateUnit2 = getEffectiveRangeUnit();

                for (b = index; b <= c; b += subStep) {

                    double value = dateAt(b, dateUnit2, year, month);
                    if (value > this.limit) {
                        b = c + 1;
                        continue;
                    }
                    value = convertUnitValue(b, dateUnit2, year, month, c, value);
                    p1 = toPixel(value - this.barWidth / 2.0D);
                    int s = (int) mPos;
                    drawEndTick(g, oPos, p1, styleIndex, lineScale, dashStyle, lineStyle, style, flags, s, length, dotted, tr, fromExport, dashThickness);
                }
            }
        }
    }

    public void resetDefaults() {
        setCrossType(0);
        setAutoFlag(false);
        setBaseUnitType(1);
    }

    /**
     * True when linkedAxis crosses at the same pixel as a reference axis. In mode 2 the reference
     * is bottom when both share their reversal and left otherwise; mode 3 swaps them. Each pair of
     * branches is complementary, so p is always set there; other modes compare with 0.
     */
    private boolean isAligned() {
        AxisDescriptor bottom = context.getAuxHandles().getPrimaryAxis(0);
        if (bottom.isPinned() || bottom.isOppositeLocation() || this.linkedAxis == null) {
            return false;
        }
        AxisDescriptor left = context.getAuxHandles().getSecondaryAxis(0);
        int p = 0;
        if (this.mode == 2) {

            if ((bottom.isReversed() && isReversed()) || (!bottom.isReversed() && !isReversed())) {
                p = bottom.toPixel(bottom.getValue());
            } else if ((!bottom.isReversed() && isReversed()) || (bottom.isReversed() && !isReversed())) {
                p = left.toPixel(left.getValue());
            }
        } else if (this.mode == 3) {

            if ((left.isReversed() && isReversed()) || (!left.isReversed() && !isReversed())) {
                p = left.toPixel(left.getValue());
            } else if ((!left.isReversed() && isReversed()) || (left.isReversed() && !isReversed())) {
                p = bottom.toPixel(bottom.getValue());
            }
        }
        if (this.linkedAxis.toPixel(this.linkedAxis.getValue()) == p) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when both rectangles have positive size and overlap; touching edges count
     * as apart. For a = (0,0,10,10) and b = (10,0,5,5), ax2 = 10 <= bx, so the result is false.
     */
    private boolean isRectClear(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        if (aw <= 0 || ah <= 0 || bw <= 0 || bh <= 0) {
            return false;
        }
        int ax2 = ax + aw;
        int ay2 = ay + ah;
        int bx2 = bx + bw;
        int by2 = by + bh;
        // Each clause tests separation on one side; its ">= start" half fails only if the edge sum
        // overflows int.
        if ((ax2 >= ax && ax2 <= bx) || (ay2 >= ay && ay2 <= by) || (bx2 >= bx && bx2 <= ax) || (by2 >= by && by2 <= ay)) {
            return false;
        }
        return true;
    }

    /**
     * Draws minor gridlines, or when paint is true draws them by value within [from, to]. Nothing
     * is drawn when the axis is locked, bit 6 is clear or the axis is pinned.
     */
    public void paintMinorGridlines(Graphics g, boolean paint, double from, double to, boolean fromExport, int dashThickness, float dotted, float r) {
        if (isLocked()) {
            return;
        }
        int flags = CommonKit.getAxisAttribute(context.document, this.context.chartIndex, 131072, this.mode, -190);
        // bit 6 of the axis flags switches these gridlines on
        if ((flags >> 6 & 0x1) != 0 && !isPinned()) {
            int styleIndex = CommonKit.getAxisAttribute(context.document, this.context.chartIndex, 131072, this.mode, 82);
            int style = CommonKit.getStyleAttribute(context.document, 268435487, styleIndex, -155);
            if (style == 1) {
                return;
            }
            int dashStyle = CommonKit.getStyleAttribute(context.document, 268435487, styleIndex, -154);
            float lineScale = ChartColors.getLineWidth(context.document, -1, styleIndex);
            Color lineStyle = ChartColors.getLineColor(context.document, -1, styleIndex, style);
            Graphics2D g2 = (Graphics2D) g;
            float scale = 1.0F;
            boolean printing = false;
            // Export outside OS 1 works in points: with resolution[0] at 96, scale is 72/96 =
            // 0.75.
            if (fromExport && UIConstants.OS != 1) {
                scale = 72.0F / ScreenMetrics.resolution[0];
                printing = true;
            }
            boolean rescale = ChartColors.isScalable(context.document, styleIndex, printing);
            float sx = dotted;
            float sy = r;
            // The transform is enlarged by 1/scale and sx, sy shrunk by scale, so their product
            // still equals dotted and r.
            if (rescale) {
                g2.scale(1.0F / scale, 1.0F / scale);
                sx = dotted * scale;
                sy = r * scale;
            }
            int p = toPixel(getValue());
            int axisType = getMode();
            if (axisType == 0) {
                double gridUnit = ChartColors.getAxisPadding(this.gapType);
                double majorUnit = CommonKit.getAxisSubAttribute(this.context.document, this.context.chartIndex, 131072, this.mode, 29, -136);
                int style0 = CommonKit.getAxisAttribute(context.document, this.context.chartIndex, 131072, 1, 70);
                int type = CommonKit.getStyleAttribute(context.document, 268435487, style0, -155);
                boolean skip = false;
                if (this.parent != null && this.parent.hasCount() && type > 1) {
                    skip = true;
                }

                double end = gridUnit + this.maxValue;
                double start = -this.barWidth / 2.0D;
                double unit = start;
                if ((flags >> 1 & 0x1) == 1) {
                    int count = 1;
                    // With bit 1 set, lines sit midway between category positions at start +
                    // majorUnit/2 + (count-1)*majorUnit. With barWidth 1 and majorUnit 2 this
                    // gives 0.5, 2.5, 4.5 and so on up to end.
                    for (double bd = start + majorUnit / 2.0D; bd <= end; bd = start + majorUnit / 2.0D + (count - 1) * majorUnit) {
                        int i = toPixel(bd);
                        if (!skip || i != p) {
                            if (paint) {
                                // A from of Double.MAX_VALUE means no range was given and every
                                // line is drawn.
                                if (from == Double.MAX_VALUE || bd >= from && bd <= to) {
                                    drawTick(styleIndex, g, bd, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, sx, sy);
                                }
                            } else {
                                drawSegment(styleIndex, g, i, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, sx, sy, 31);
                            }
                        }
                        count++;
                    }
                } else {
                    int count = 0;
                    // Otherwise a line falls every half majorUnit from start; with barWidth 1 and
                    // majorUnit 2 that is -0.5, 0.5, 1.5 and onward.
                    for (; unit <= end; unit = start + count * majorUnit / 2.0D) {
                        int i = toPixel(unit);
                        if (!skip || i != p) {
                            if (paint) {
                                if (from == Double.MAX_VALUE || unit >= from && unit <= to) {
                                    drawTick(styleIndex, g, unit, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, sx, sy);
                                }
                            } else {
                                drawSegment(styleIndex, g, i, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, sx, sy, 31);
                            }
                        }
                        count++;
                    }
                }
            } else if (axisType == 1) {
                int mode = CommonKit.getAxisSubAttribute(this.context.document, this.context.chartIndex, 131072, this.mode, 29, -140);
                double majorUnit = this.majorStep;
                double minorUnit;
                if ((mode >> 3 & 0x1) == 1) {
                    minorUnit = majorUnit / 5.0D;
                } else {
                    minorUnit = CommonKit.getAxisNumber(this.context.document, this.context.chartIndex, 131072, this.mode, 138);
                }
                // at most 500 minor steps across the axis range
                if ((this.maxValue - this.minValue) / minorUnit > 500.0D) {
                    // For a range of 0 to 1000 with minorUnit 1, the step becomes 2.
                    minorUnit = (this.maxValue - this.minValue) / 500.0D;
                }
                // A zero minorUnit over a positive range was already replaced above, since its
                // ratio is infinite. Over an empty range the ratio is NaN, the cap is skipped and
                // this return is reached, as it is for a negative unit.
                if (minorUnit <= 0.0D) {
                    return;
                }
                // With major gridlines on, equal units would put every minor line on a major one,
                // so nothing is drawn.
                if ((flags >> 1 & 0x1) == 1 && minorUnit == this.majorStep) {
                    return;
                }
                int style0 = CommonKit.getAxisAttribute(context.document, this.context.chartIndex, 131072, 0, 70);
                int type = CommonKit.getStyleAttribute(context.document, 268435487, style0, -155);
                boolean skip = false;
                // Unlike the category branch, this skip reads axis 0's style and applies for any
                // type but 1.
                if (this.parent != null && this.parent.hasCount() && type != 1) {
                    skip = true;
                }
                boolean oppLocation = isOppositeLocation() && !isLocked();
                double mUnit = ChartColors.getAxisPadding(this.gapType);
                // Steps below the axis padding are widened to twice the padding.
                double step = minorUnit < mUnit ? mUnit * 2.0D : minorUnit;
                double startPos = firstTickValue(step);
                double pos = startPos;
                double majorPos = startPos;
                double majorUnit2 = this.majorStep;
                if ((flags >> 1 & 0x1) == 1) {
                    int count = 0;
                    int majorCount = 0;
                    // majorPos is the next major line. A minor line on the same pixel is skipped
                    // and the cursor moves on, and a minor line already past it also moves the
                    // cursor, so it never lags behind.
                    for (; pos <= this.maxValue + mUnit; pos = startPos + count * step) {
                        int i2 = toPixel(pos);
                        // a minor line that falls on a major line is not drawn again
                        if (i2 == toPixel(majorPos)) {
                            majorCount++;
                            majorPos = startPos + majorCount * majorUnit2;
                        } else {
                            if (pos > majorPos) {
                                majorCount++;
                                majorPos = startPos + majorCount * majorUnit2;
                            }
                            if (!skip || i2 != p) {
                                if (paint) {
                                    if (from == Double.MAX_VALUE || pos >= from && pos <= to) {
                                        drawTick(styleIndex, g, pos, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, sx, sy);
                                    }
                                } else if (oppLocation) {
                                    drawOppositeSegment(styleIndex, g, i2, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, sx, sy, 31);
                                } else {
                                    drawSegment(styleIndex, g, i2, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, sx, sy, 31);
                                }
                            }
                        }
                        count++;
                    }
                } else {
                    int count = 0;
                    for (; pos <= this.maxValue + mUnit; pos = startPos + count * step) {
                        int i2 = toPixel(pos);
                        if (!skip || i2 != p) {
                            if (paint) {
                                if (from == Double.MAX_VALUE || pos >= from && pos <= to) {
                                    drawTick(styleIndex, g, pos, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, sx, sy);
                                }
                            } else if (oppLocation) {
                                drawOppositeSegment(styleIndex, g, i2, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, sx, sy, 31);
                            } else {
                                drawSegment(styleIndex, g, i2, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, sx, sy, 31);
                            }
                        }
                        count++;
                    }
                }
            } else {
                // Date axes use the subdivision ticks of paintTicks, never editing handles.
                paintTicks(g, flags, 2, styleIndex, lineScale, dashStyle, lineStyle, style, false, paint, fromExport, dashThickness, sx, sy);
            }
            // This reverses the 1/scale transform applied above.
            if (rescale) {
                g2.scale(scale, scale);
            }
            return;
        }
    }

    /**
     * Reads the same bit 6 that paintMinorGridlines checks; pinned or locked state is not
     * considered here.
     */
    public boolean hasMinorGridlines() {
        if ((CommonKit.getAxisAttribute(context.document, this.context.chartIndex, 131072, this.mode, -190) >> 6 & 0x1) == 1) {
            return true;
        }
        return false;
    }

    /**
     * Walks the same minor line positions as paintMinorGridlines and returns true on the first
     * line near point. The result is false with no parent, a pinned or locked axis, or minor units
     * equal to major ones while major gridlines are on.
     */
    public boolean hitTest2(int s, Point point, float dotted, float r) {
        if (this.parent == null) return false;

        if (isPinned() || isLocked()) return false;

        int flags = CommonKit.getAxisAttribute(context.document, this.context.chartIndex, 131072, this.mode, -190);
        int p = toPixel(getValue());
        boolean result = false;
        Rectangle rect = context.getAuxHandles().getBounds();
        int handleW = (int) (context.getAuxHandles().getHandleWidth() * context.getScale());
        int handleH = (int) (context.getAuxHandles().getHandleHeight() * context.getRotationAngle());
        boolean v = isVertical();
        if (v) {
            p = (int) (p * r);
        } else {
            p = (int) (p * dotted);
        }

        // These are the right edge, bottom edge and height of the axis box, scaled; only
        // opposite-location hit tests use them.
        int px = (int) ((this.originX + this.width) * dotted);
        int py = (int) ((this.originY + this.height) * r);
        int ph = (int) (this.height * r);
        int st = 0;
        int axisType = getMode();

        if (axisType == 0) {
            double gridUnit = ChartColors.getAxisPadding(this.gapType);
            double majorUnit = CommonKit.getAxisSubAttribute(this.context.document, this.context.chartIndex, 131072, this.mode, 29, -136);
            int style0 = CommonKit.getAxisAttribute(context.document, this.context.chartIndex, 131072, 1, 70);
            int type = CommonKit.getStyleAttribute(context.document, 268435487, style0, -155);
            boolean skip = false;
            if (this.parent != null && this.parent.hasCount() && type > 1) {
                skip = true;
            }

            double bd1 = gridUnit + this.maxValue;
            double bd2;
            double unit = bd2 = -this.barWidth / 2.0D;
            if ((flags >> 1 & 0x1) == 1) {
                int count = 1;
                for (double bd = bd2 + majorUnit / 2.0D; bd <= bd1; bd = bd2 + majorUnit / 2.0D + (count - 1) * majorUnit) {
                    int i = toPixel(bd);
                    if (v) {
                        st = (int) (i * r);
                    } else {
                        st = (int) (i * dotted);
                    }

                    // Count must go up before continue, because the loop update recomputes the
                    // position from count; without it the same position would be tested forever.
                    if (skip && st == p) {
                        count++;

                        continue;
                    }

                    result = isPointOnAxis(s, point, st, rect, handleW, handleH);
                    if (result) {
                        return result;
                    }
                    count++;
                }

            } else {
                int count = 0;
                for (; unit <= bd1; unit = bd2 + count * majorUnit / 2.0D) {
                    int i = toPixel(unit);
                    if (v) {
                        st = (int) (i * r);
                    } else {
                        st = (int) (i * dotted);
                    }

                    // Count must go up before continue for the same reason as in the branch above.
                    if (skip && st == p) {
                        count++;

                        continue;
                    }

                    result = isPointOnAxis(s, point, st, rect, handleW, handleH);
                    if (result) {
                        return result;
                    }
                    count++;
                }
            }
        } else if (axisType == 1) {
            int style0 = CommonKit.getAxisAttribute(context.document, this.context.chartIndex, 131072, 0, 70);
            int type = CommonKit.getStyleAttribute(context.document, 268435487, style0, -155);
            boolean skip = false;
            if (this.parent != null && this.parent.hasCount() && type != 1) {
                skip = true;
            }

            boolean oppLocation = isOppositeLocation();
            int mode = CommonKit.getAxisSubAttribute(this.context.document, this.context.chartIndex, 131072, this.mode, 29, -140);
            double minorUnit = this.majorStep;
            if ((mode >> 3 & 0x1) == 1) {
                minorUnit /= 5.0D;
            } else {
                minorUnit = CommonKit.getAxisNumber(this.context.document, this.context.chartIndex, 131072, this.mode, 138);
            }

            if ((flags >> 1 & 0x1) == 1 && minorUnit == this.majorStep) return false;

            double mUnit = ChartColors.getAxisPadding(this.gapType);
            if (minorUnit < mUnit) {
                minorUnit = mUnit * 2.0D;
            }

            double startPos = firstTickValue(minorUnit);
            double pos = startPos;
            double majorPos = startPos;
            double majorUnit2 = this.majorStep;
            if ((flags >> 1 & 0x1) == 1) {
                int count = 0;
                int majorCount = 0;
                for (; pos <= this.maxValue + mUnit; pos = startPos + count * minorUnit) {
                    int i2 = toPixel(pos);
                    if (i2 == toPixel(majorPos)) {
                        majorCount++;
                        majorPos = startPos + majorCount * majorUnit2;
                    } else {
                        if (pos > majorPos) {
                            majorCount++;
                            majorPos = startPos + majorCount * majorUnit2;
                        }

                        if (v) {
                            st = (int) (i2 * r);
                        } else {
                            st = (int) (i2 * dotted);
                        }

                        if (!skip || st != p) {
                            if (oppLocation) {
                                result = hitTestSeries(s, point, (int) (toPixel(pos) * r), px, py, ph);
                            } else {
                                result = isPointOnAxis(s, point, st, rect, handleW, handleH);
                            }
                            if (result) {
                                return result;
                            }
                        }
                    }
                    count++;
                }
            } else {
                int count = 0;
                for (; pos <= this.maxValue + mUnit; pos = startPos + count * minorUnit) {
                    int i2 = toPixel(pos);
                    if (v) {
                        st = (int) (i2 * r);
                    } else {
                        st = (int) (i2 * dotted);
                    }

                    // Count must go up before continue, or the loop update yields the same
                    // position again.
                    if (skip && st == p) {
                        count++;

                        continue;
                    }

                    if (oppLocation) {
                        result = hitTestSeries(s, point, (int) (toPixel(pos) * r), px, py, ph);
                    } else {
                        result = isPointOnAxis(s, point, st, rect, handleW, handleH);
                    }
                    if (result) {
                        return result;
                    }
                    count++;
                }
            }
        } else {
            result = hitTestTicks(point, 2, dotted, r);
        }
        return result;
    }
}
