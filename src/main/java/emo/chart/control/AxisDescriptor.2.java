package emo.chart.control;

import app.attrs.StyleUtil;
import app.chart.props.LineStyle;
import chart.render.ChartColors;
import chart.render.Range2;
import app.chart.surface.ChartPreviewModel;
import app.chart.surface.PlotPoint;
import app.chart.surface.SurfaceUtil;
import app.numfmt.DoubleUtil;
import app.ui.chart.AxisView;
import app.ui.chart.ChartElement;
import game.commonkit.CommonKit;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FamilyFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import java.util.Calendar;
import java.util.List;

/**
 * 坐标轴计算
 */

public class AxisDescriptor implements AxisView, ChartElement
{

    public int mode;
    protected int extent = 1;
    private boolean enabled = true;
    private double baseAngle;
    private boolean autoScale = true;
    private double baseValue;
    private double majorStep;
    private boolean autoMin = true;
    private boolean autoMax = true;
    private boolean autoFit2 = true;
    private boolean minorAuto = true;
    private boolean enabled2 = true;
    private boolean maxAutoFlag = true;
    private boolean minAutoFlag = true;
    private boolean enabled3 = true;
    private boolean autoScale2 = true;
    private boolean autoFlag = true;
    public int status = 0;
    private int tickLevel = 3;
    public int labelSpace;
    public double barWidth = 1.0;
    private double maxValue;
    private double minValue;
    public double currentValue; // 交叉点值
    public AxisDescriptor parentDescriptor; // 交叉坐标轴
    private Range2 bounds;
    public ChartControl chart;
    private LineStyle brushC;
    private int nsubTick;
    private int subTickWeight = 1;
    private int unitType;
    private boolean clipped;
    private boolean fixedStep;
    private int dateUnit;
    private int maxUnitLimit;
    private int gridLines;
    private double baseValue2;
    private double limit;
    private Calendar calendar;
    protected byte[][] nbyte2;
    protected int flags;

    /**
     * 值轴自动对最小最大值
     */
    private void computeNiceRange() {
        loadAxisSettings();
        int axisMode = getMode();
        if (axisMode == 1) {
            layoutAxisLabels();
            return;
        }
        if (axisMode == 2) {
            updateRange();
            return;
        }
        double minValue = this.minValue;
        double maxValue = this.maxValue;
        if (minValue < 0.0) {
            minValue = 0.0;
        }
        double majorStep = this.majorStep;
        double baseValue = this.baseValue;
        boolean bubble = chart.isBubbleType();
        if (bubble && !isVertical()) {
            this.minValue = 0.0;
            this.maxValue = 360.0;
        }
        do {
            updateExtent();
        } while (updateAutoMax());
        int extent = this.extent;
        // The clamped local minValue is used from here on, so a negative data minimum is rounded
        // as if it were 0; the minValue field keeps its sign.
        double minTick = ChartColors.stepFloor(extent, minValue);
        double maxTick = ChartColors.stepCeil(extent, maxValue);
        // The rounded ends met, so the auto end is pushed away by 10^-exp. exp drops each pass, so
        // the gap grows tenfold each time (extent 2: 0.01, then 0.1, then 1) until the two ends
        // differ.
        if (maxTick <= minTick) {
            int exp = this.extent;
            if (autoMax) {
                do {
                    maxTick = minTick + Math.pow(10.0, -exp);
                    exp--;
                } while (maxTick <= minTick);
            } else {
                do {
                    minTick = maxTick - Math.pow(10.0, -exp);
                    exp--;
                } while (maxTick <= minTick);
            }
        }
        if (bubble) {
            maxTick = this.maxValue;
        }
        double low = autoMin ? minTick : this.minValue;
        double high = autoMax ? maxTick : this.maxValue;
        double computeBaseValue = selectBase(low, high);
        double lowLimit = autoMin ? Math.min(low, computeBaseValue) : low;
        double highLimit = autoMax ? Math.max(high, computeBaseValue) : high;
        int step = 0;
        // The loop runs at most twice. A second pass runs only if the first pass could not trim a
        // step from both ends.
        for (int pass = 0; pass < 2 && step == 0; pass++) {
            // This keeps high away from Double.MAX_VALUE, so the rounding and step additions below
            // stay finite.
            if (high > 1.6E308) {
                high = 1.0;
            }
            double floorLow = ChartColors.stepFloor(this.extent, low);
            double ceilHigh = ChartColors.stepCeil(this.extent, high);
            if (bubble) {
                ceilHigh = this.maxValue;
            }
            double startLow = autoMin ? floorLow : this.minValue;
            double startHigh = autoMax ? ceilHigh : this.maxValue;
            double roundedLow = autoMin ? Math.min(startLow, computeBaseValue) : startLow;
            double roundedHigh = autoMax ? Math.max(startHigh, computeBaseValue) : startHigh;
            low = roundedLow;
            high = roundedHigh;
            // This is half a unit of the digit after extent. For example, extent 2 gives 0.0005.
            double tolerance = 0.5 * Math.pow(10.0, -this.extent - 1);
            majorStep = this.majorStep;
            baseValue = this.baseValue;
            int labelSize = measureLabelSize(low, high);
            if (autoFit2 && minorAuto) {
                // labelSize 0 gives no labels on screen, which leaves majorStep and baseValue at
                // 0.
                int onScreen = labelSize == 0 ? 0 : getPixelLength() / (labelSize + 2);
                double screenRange = Math.abs(roundedHigh - roundedLow);
                if (onScreen <= 0) {
                    majorStep = 0.0;
                    baseValue = 0.0;
                } else if (bubble) {
                    // onScreen is lowered until range / (onScreen * 4) is a whole multiple of 5
                    // that divides the range exactly, or onScreen reaches 1. For example, range
                    // 360 with onScreen 6 gives 15.
                    double majorValue = screenRange / (onScreen * 4);
                    int whole = (int) majorValue;
                    while ((majorValue - whole != 0.0 || screenRange % majorValue != 0.0 || whole % 5 != 0 && whole % 10 != 0)
                            && onScreen > 1) {
                        onScreen--;
                        majorValue = screenRange / (onScreen * 4);
                        whole = (int) majorValue;
                    }
                    baseValue = majorValue;
                    int factor;
                    // The major step is a multiple of the minor step, chosen from the final
                    // onScreen. For example, onScreen 6 is even and not a multiple of 4, so the
                    // factor is 2, and a minor step of 15 gives a major step of 30.
                    if (onScreen < 4) {
                        factor = 1;
                    } else if (onScreen % 2 == 1) {
                        if (onScreen % 3 == 0) {
                            factor = 3;
                        } else {
                            factor = 1;
                        }
                    } else if (onScreen > 4 && onScreen % 4 == 0) {
                        factor = 4;
                    } else {
                        factor = 2;
                    }
                    majorStep = baseValue * factor;
                } else {
                    double newMajor = ChartColors.stepForSpan(screenRange / onScreen, this.extent);
                    baseValue = newMajor;
                    majorStep = newMajor;
                }
            } else if (minorAuto) {
                majorStep = ChartColors.snapStep(this.extent, majorStep);
                baseValue = this.majorStep / 2.0;
            } else if (autoFit2) {
                majorStep = ChartColors.snapStep(this.extent, 2.0 * baseValue);
            }
            if (majorStep != 0.0) {
                // This snaps both ends onto the grid base + k * majorStep. An off-grid low falls
                // one extra step below its floor. An off-grid high goes to its ceiling. For
                // example, base 0, step 10 and range 23..47 gives 10..50.
                double dif = (low - computeBaseValue) / majorStep;
                if (dif != Math.floor(dif)) {
                    low = computeBaseValue + Math.floor(dif - 1.0) * majorStep;
                } else {
                    low = computeBaseValue + Math.floor(dif) * majorStep;
                }
                double dif2 = (high - computeBaseValue) / majorStep;
                if (dif2 != Math.floor(dif2)) {
                    high = computeBaseValue + Math.floor(dif2 + 1.0) * majorStep;
                } else {
                    high = computeBaseValue + Math.floor(dif2) * majorStep;
                }
                // A range that collapsed under snapping is reopened by one major step, or by 1.0
                // when there is no step.
                if (Math.abs(high - low) < tolerance) {
                    high = low + majorStep;
                }
            } else if (Math.abs(high - low) < tolerance) {
                high = low + 1.0;
            }
            // If snapping moved an end, one step is trimmed from each end that would still cover
            // its limit. step becomes 1 only when both ends are trimmed, and that ends the loop.
            if (Math.abs(low - roundedLow) > tolerance || Math.abs(high - roundedHigh) > tolerance) {
                step = 1;
                if (high - majorStep >= highLimit) {
                    high -= majorStep;
                } else {
                    step = 0;
                }
                if (low + majorStep <= lowLimit) {
                    low += majorStep;
                } else {
                    step = 0;
                }
            }
        }
        double min = minValue;
        double max = maxValue;
        if (autoMin) {
            // Each auto end is padded by half of barWidth. For example, data 0..10 with barWidth
            // 1.0 gives -0.5..10.5.
            min = minValue - barWidth / 2.0;
        }
        if (autoMax) {
            double b = barWidth;
            // With a zero barWidth, a full width of 1.0 is used only under the series condition
            // below and when no selected series has type 5. Otherwise the max end gets no padding.
            if (barWidth == 0.0) {
                List axisHandles;
                if (!isLinked()) {
                    axisHandles = chart.getChartView().getSeriesList();
                } else {
                    axisHandles = chart.getChartView().getLinkedSeries();
                }
                boolean hasBarColumn = false;
                for (int chartSeriesIndex : chart.getSelectionIndices()) {
                    if (chart.getSeriesType(chartSeriesIndex) == 5) {
                        hasBarColumn = true;
                        break;
                    }
                }
                if ((mode == 0 && chart.hasUnfinishedItems() && axisHandles.size() == 2
                        && axisHandles.get(1) != null
                        && !((AxisDescriptor) axisHandles.get(1)).isShown()
                        || mode == 2 && !isShown())
                        && (isLinked() && ((AxisDescriptor) axisHandles.get(1)).isLinked()
                        || !isLinked() && !((AxisDescriptor) axisHandles.get(1)).isLinked())
                        && !hasBarColumn) {
                    b = 1.0;
                }
            }
            max = maxValue + b / 2.0;
        }
        // The stored range can only widen, never shrink below the data range.
        double newMin = Math.min(minValue, min);
        double newMax = Math.max(maxValue, max);
        if (enabled) {
            if (autoMin) {
                this.minValue = newMin;
            }
            if (autoMax) {
                this.maxValue = newMax;
            }
        } else {
            if (autoMin) {
                this.minValue = newMin;
            }
            if (autoMax) {
                this.maxValue = newMax;
            }
        }
        // An all-zero range becomes 0..1, so the axis never has zero length.
        if (this.maxValue == this.minValue && this.maxValue == 0.0) {
            this.maxValue = 1.0;
        }
        // The crossing value may not lie past the padded top of the axis.
        if (currentValue > this.maxValue + barWidth / 2.0) {
            currentValue = this.maxValue + barWidth / 2.0;
        }
        // The steps from the passes are stored only where the matching auto flag is set. A fixed
        // step keeps the value that was loaded.
        if (minorAuto) {
            this.baseValue = baseValue;
        }
        if (autoFit2) {
            this.majorStep = majorStep;
        }
        // baseAngle follows majorStep only while autoScale is set.
        if (autoScale) {
            baseAngle = this.majorStep;
        }
    }

    public void loadAxisSettings() {
        int axisMode = getMode();
        // Without bounds, the range defaults to 0..1.
        maxValue = bounds == null ? 1.0 : bounds.max;
        // This writes to the bounds object itself before minValue is read from it, so the 0.0 min
        // also stays for later readers of bounds.
        if (chart.getOriginX() == 4 && !isVertical()
                && bounds != null && bounds.min > -0.05 && maxValue == 0.0)
        {
            bounds.min = 0.0;
        }
        minValue = bounds == null ? 0.0 : bounds.min;
        // In mode 1, an all-zero range becomes 0..1. An unmarked axis with equal ends starts at 0.
        // For example, 5..5 becomes 0..5.
        if (axisMode == 1) {
            if (isMarked()) {
                if (maxValue == 0.0 && minValue == 0.0) {
                    maxValue = 1.0;
                }
            } else if (maxValue == 0.0 && minValue == 0.0) {
                maxValue = 1.0;
            } else if (maxValue == minValue) {
                minValue = 0.0;
            }
            // Each set bit means the value is automatic. A cleared bit means the fixed value is
            // read from the document instead.
            int value = CommonKit.readInt(chart.document, chart.chartIndex, 131072, mode, 29, -140);
            maxAutoFlag = CommonKit.readFlag(value, 1);
            minAutoFlag = CommonKit.readFlag(value, 0);
            enabled3 = CommonKit.readFlag(value, 2);
            autoScale2 = CommonKit.readFlag(value, 4);
            maxValue = maxAutoFlag ? maxValue
                    : CommonKit.readDouble(chart.document, chart.chartIndex, 131072, mode, 136);
            minValue = minAutoFlag ? minValue
                    : CommonKit.readDouble(chart.document, chart.chartIndex, 131072, mode, 135);
            currentValue = autoScale2 ? minValue
                    : CommonKit.readDouble(chart.document, chart.chartIndex, 131072, mode, 139);
            majorStep = enabled3 ? 0.0
                    : CommonKit.readDouble(chart.document, chart.chartIndex, 131072, mode, 137);

            // One flag drives minorAuto, autoFit2 and autoScale together, so the step is either
            // fully automatic or fully fixed.
            autoMin = minAutoFlag;
            autoMax = maxAutoFlag;
            minorAuto = enabled3;
            autoFit2 = enabled3;
            enabled2 = autoScale2;
            autoScale = enabled3;
        } else if (axisMode != 0 && axisMode != 3) {
            int value = CommonKit.readInt(chart.document, chart.chartIndex, 131072, mode, 29, -140);
            autoMin = CommonKit.readFlag(value, 10);
            autoMax = CommonKit.readFlag(value, 11);
            clipped = CommonKit.readFlag(value, 12);
            autoFit2 = CommonKit.readFlag(value, 13);
            minorAuto = autoFit2;
            fixedStep = CommonKit.readFlag(value, 14);
            enabled2 = CommonKit.readFlag(value, 15);
            // These defaults stand for every setting whose auto bit is set. The reads below
            // override only the fixed ones.
            currentValue = minValue;
            unitType = 0;
            dateUnit = 0;
            maxUnitLimit = 0;
            majorStep = 1.0;
            gridLines = 1;

            if (!autoMin) {
                // A negative stored min or max falls back to bounds. Without bounds, the defaults
                // here are 0 and 100, not the 0..1 used above.
                minValue = CommonKit.readInt(chart.document, chart.chartIndex, 131072, mode, 29, -468);
                if (minValue < 0.0) {
                    minValue = bounds == null ? 0.0 : bounds.min;
                }
            }
            if (!autoMax) {
                maxValue = CommonKit.readInt(chart.document, chart.chartIndex, 131072, mode, 29, -469);
                if (maxValue < 0.0) {
                    maxValue = bounds == null ? 100.0 : bounds.max;
                }
            }
            if (!clipped) {
                unitType = CommonKit.readInt(chart.document, chart.chartIndex, 131072, mode, 29, -470);
                if (unitType < 0) {
                    unitType = 0;
                }
            }
            if (!autoFit2) {
                majorStep = CommonKit.readInt(chart.document, chart.chartIndex, 131072, mode, 29, -472);
                // A non-positive stored step is replaced by 1, which keeps the step usable as a
                // divisor.
                if (majorStep <= 0.0) {
                    majorStep = 1.0;
                }
                baseValue = majorStep;
                dateUnit = CommonKit.readInt(chart.document, chart.chartIndex, 131072, mode, 29, -471);
                if (dateUnit < 0) {
                    dateUnit = 0;
                }
            }
            if (!fixedStep) {
                gridLines = CommonKit.readInt(chart.document, chart.chartIndex, 131072, mode, 29, -474);
                maxUnitLimit = CommonKit.readInt(chart.document, chart.chartIndex, 131072, mode, 29, -473);
                if (gridLines <= 0) {
                    gridLines = 1;
                }
                if (maxUnitLimit < 0) {
                    maxUnitLimit = 0;
                }
            }
            if (!enabled2) {
                currentValue = CommonKit.readInt(chart.document, chart.chartIndex, 131072, mode, 29, -475);
            }
        } else {
            // Modes 0 and 3 always take automatic ends and no fitted step. Only the crossing value
            // is read.
            currentValue = CommonKit.readFloatValue(chart.document, chart.chartIndex, 131072, mode, 29, -137) - 1.0F;
            enabled2 = false;
            autoMin = true;
            autoMax = true;
            autoFit2 = false;
            minorAuto = false;
        }
    }

    private void layoutAxisLabels() {
        // This holds four tick levels of five slots each: [0] step, [1] count, [2] max, [3] min,
        // [4] length needed. Slot n * 5 + 4 holds the length for level n - 1.
        double[] steps = new double[20];
        boolean reversed = isReversed();
        // Without bounds, a special axis defaults to a max of 1.2, except when the origin is 13.
        double max = bounds == null ? isSpecial() && chart.getOriginX() != 13 ? 1.2 : 1.0 : bounds.max;
        double min = bounds == null ? 0.0 : bounds.min;
        updateExtent();
        if (autoMax && (autoMin || minValue == 0.0 || !isSpecial()) && autoFit2 && (autoMin || isSpecial())) {
            if (isMarked() && max <= 100.0) {
                computeSpanTicks(new int[2], steps);
            } else {
                computeTickSteps(max, min, reversed || isSpecial(), steps);
            }
        } else {
            computeLayout(max, min, reversed, steps);
        }
        CompositeFont font = FontCache.lookupFont(getLabelAttr(true), chart.document.getModel());
        TextFontMetrics metrics = FontCache.getMetrics((FamilyFont) font.getFont());
        metrics.getHeight();
        int lineHeight = metrics.getHeight();
        float textHeight = ChartColors.measureLineHeight(metrics, font,
                StyleUtil.resolveTextAttrs(getLabelAttr(true), chart.document.getModel().getStyleTable(),
                        ChartDefaults.textContext), lineHeight);
        int fontSize = ((FamilyFont) font.getFont()).getSize();
        // fontSize / 3 and rounded / 6 are integer divisions, so their fractions are dropped
        // before ceilTo and roundTo see them.
        int rounded = (int) DoubleUtil.ceilTo(fontSize / 3, 0) * 3;
        int adjusted = (int) (rounded - DoubleUtil.roundTo(rounded / 6, 0));
        int charWidth = rounded - fontSize == 2 ? adjusted - 1 : adjusted;
        // With fitting on, level 3 stays selected when no level fits the available length.
        int level = autoFit2 ? 3 : 0;
        int rotation = getLabelRotation();
        boolean useAxisAngle = CommonKit.readInt(chart.document, chart.chartIndex, 131072, mode, 26, -149) == 1;
        if (isSpecial() && useAxisAngle) {
            rotation = SurfaceUtil.getLabelAngles(chart, mode)[1];
        }
        int wrapMode = CommonKit.readInt(chart.document, chart.chartIndex, 131072, mode, 26, -256);
        boolean subTypeAxis = chart.getOriginX() == 13 && (chart.getSubType() == 2 || chart.getSubType() == 3) && mode == 1;
        if (autoFit2) {
            // 每个刻度级别所需的标签长度
            for (int n = 1; n < 4; n++) {
                if (reversed) {
                    if (wrapMode == 1) {
                        steps[n * 5 + 4] = ((charWidth + 1) * steps[(n - 1) * 5 + 1]
                                + Math.round(steps[(n - 1) * 5 + 1] * charWidth / 8.0 - charWidth * 2 / 3)) * 5.0;
                    } else {
                        steps[n * 5 + 4] = ((lineHeight + 1) * steps[(n - 1) * 5 + 1]
                                + Math.round(steps[(n - 1) * 5 + 1] * lineHeight / 8.0 - lineHeight * 2 / 3)) * 2.0;
                    }
                } else if (wrapMode == 1 && !subTypeAxis || Math.abs(rotation) == 90 && !isSpecial() || isLinked()
                        || isHidden() && !isVertical()) {
                    if (chart.getChartView().isCompact()) {
                        steps[n * 5 + 4] = (charWidth - 0.9) * steps[(n - 1) * 5 + 1] * 5.0;
                    } else {
                        steps[n * 5 + 4] = charWidth * steps[(n - 1) * 5 + 1] * 5.0;
                    }
                } else if (isSpecial()) {
                    if (chart.getChartView().isCompact()) {
                        steps[n * 5 + 4] = lineHeight * (steps[(n - 1) * 5 + 1] * 1.4);
                    } else {
                        steps[n * 5 + 4] = lineHeight * ((steps[(n - 1) * 5 + 1] + 1.0) * 1.4);
                    }
                } else {
                    steps[n * 5 + 4] = textHeight * (steps[(n - 1) * 5 + 1] + 1.0);
                }
            }
            // A stored value of -1 marks automatic sizing.
            boolean autoSize = CommonKit.readFloat(chart.document, chart.chartIndex, 262144, 16664) == -1.0F;
            int available;
            if (!isLinked() && (!isHidden() || isVertical())) {
                if (isSpecial()) {
                    PlotPoint[] points = SurfaceUtil.getAxisEndpoints(chart)[1];
                    available = (int) ChartColors.distance((float) points[0].getX(), (float) points[0].getY(),
                            (float) points[1].getX(), (float) points[1].getY());
                    // If the axis endpoints coincide, 85% of the view height, less one line and
                    // the crossing axis's labels, is used instead.
                    if (available == 0 && parentDescriptor != null) {
                        available = (int) ((chart.getChartView().getBounds().height - lineHeight
                                - parentDescriptor.labelSpace) * 0.85);
                    }
                } else {
                    int length;
                    if (chart.getChartView().isCompact()) {
                        length = chart.getChartView().getAxisLength(this, autoSize);
                    } else {
                        length = chart.getChartView().getBounds().height;
                    }
                    if (autoSize) {
                        int offset = parentDescriptor.isShown() && parentDescriptor.isLabelShown()
                                ? parentDescriptor.labelSpace : 0;
                        available = reversed ? length : length - offset;
                    } else {
                        available = reversed ? length : mode != 1 && mode != 3 ? length : length + lineHeight;
                    }
                }
            } else {
                int legendWidth = chart.getLegend() == null ? 0 : chart.getLegend().getWidth();
                if (autoSize) {
                    int offset = parentDescriptor == null ? 0 : parentDescriptor.labelSpace;
                    available = chart.getChartView().getBounds().width;
                    if (isSpecial() && isLinked()) {
                        ChartPreviewModel range = chart.getChartView().getPlotRange();
                        if (range != null && !range.isEmpty()) {
                            // getLength is a percentage of getTotalLength. For example, total 800
                            // at 50 gives 400, less the offset.
                            available = range.getTotalLength() * range.getLength() / 100 - offset;
                        }
                    }
                } else {
                    available = chart.getChartView().getWidth() - legendWidth;
                    if (isSpecial() && isLinked()) {
                        ChartPreviewModel range = chart.getChartView().getPlotRange();
                        if (range != null && !range.isEmpty()) {
                            available = range.getTotalLength() * range.getLength() / 100 - legendWidth;
                        }
                    }
                }
            }
            // The first level whose needed length fits is taken. Setting n to 4 ends the search.
            for (int n = 1; n < 4; n++) {
                if (available > steps[n * 5 + 4]) {
                    level = n - 1;
                    n = 4;
                }
            }
        }
        majorStep = steps[level * 5];
        baseValue = steps[level * 5];
        maxValue = steps[level * 5 + 2];
        minValue = steps[level * 5 + 3];
        // An automatic crossing value is placed on the chosen base. A fixed one is clamped into
        // minValue..maxValue.
        if (enabled2) {
            currentValue = selectBase(minValue, maxValue);
        } else {
            currentValue = currentValue > maxValue ? maxValue : currentValue < minValue ? minValue : currentValue;
        }
        refreshLayout();
    }
}
