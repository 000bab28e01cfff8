package emo.chart.control;

import game.commonkit.CommonKit;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtils;
import app.attrs.StyleUtil;
import app.text.run.TextPaint;
import app.numfmt.FormatResult;
import app.numfmt.NumberFormatter;
import app.chart.props.CellStyle;
import app.chart.props.FillStyle;
import app.chart.props.LineStyle;
import app.chart.props.TextStyle;
import chart.render.ChartColors;
import chart.render.Range2;
import app.chart.render.TextLabel;
import app.ui.chart.AxisModel;
import app.ui.chart.AxisView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

/**
 * Axis that serves as both model and view. Besides its own range and labels, it places radar
 * spokes, points and labels around the parent axis. unitType, dateUnit and minorUnit use 0 for
 * days, 1 for months and 2 for years.
 */
public class AxisDescriptor implements AxisModel, AxisView {
    private int originX;
    private int originY;
    private int width;
    private int height;
    public int mode;
    public int gap2;
    private boolean dirty;
    private double minorStep;
    private double majorStep;
    private boolean autoMin = true;
    private boolean autoMax = true;
    private boolean autoFit2 = true;
    private boolean enabled2 = true;
    private int defaultFontSize = 14;
    protected boolean reversed;
    public int tickSize = 8;
    public double barWidth = 1.0;
    private double maxValue;
    private double minValue;
    public double currentValue;
    public AxisDescriptor parent;
    public AxisDescriptor linkedAxis;
    public Vector items = new Vector<>();
    private Range2 bounds;
    public ChartControl chart;
    private int fontHandle;
    private String label;
    private int stepCount = 1;
    private FillStyle labelStyle;
    private CellStyle tickStyle;
    private TextStyle gridStyle;
    private LineStyle axisPaint;
    private LineStyle brushB;
    private LineStyle brushC;
    private int modeOverride = 1;
    private int unitType;
    private boolean clipped;
    private boolean autoMinor;
    private int dateUnit;
    private int minorUnit;
    private double limit;
    private double gap;
    private double baseValue2;
    private Calendar calendar;
    private boolean dirty2 = false;

    /**
     * Draws a selection handle at each label's point on the first two spokes.
     */
    private void drawSelectionHandles(Graphics graphics) {
        float scaleX = chart.getScaleX();
        float scaleY = chart.getScaleY();
        int offsetX = chart.getPlotArea().getLeft();
        int offsetY = chart.getPlotArea().getTop();
        int sideCount = chart.getSideCount();
        int centerX = originX + width + offsetX;
        int centerY = originY + height + offsetY;
        int size = items.size();
        int half = 3;
        int handleSize = 6;
        for (int i = 0; i < size; i++) {
            int pixel = toPixel(((TextLabel) items.elementAt(i)).value);
            int x1 = centerX;
            int y1 = centerY - pixel;
            int inner = pixel + getPixelOrigin();
            // The second spoke sits 2π/sideCount clockwise from the top. cos(π − θ) equals −cos θ,
            // which suits y growing downward. With 4 sides it points straight right, with dy 0.
            int dx = (int) (Math.sin(6.283185307179586 / sideCount) * (height - inner));
            int dy = (int) (Math.cos(3.141592653589793 - 6.283185307179586 / sideCount) * (height - inner));
            int x2 = dx + centerX;
            int y2 = dy + centerY;
            // Handles are computed in chart units, then scaled and shifted by half so the 6 by 6
            // square is centered on the point.
            ChartPainter.drawHandle(graphics, (int) (x1 * scaleX) - half, (int) (y1 * scaleY) - half, handleSize, handleSize);
            ChartPainter.drawHandle(graphics, (int) (x2 * scaleX) - half, (int) (y2 * scaleY) - half, handleSize, handleSize);
        }
    }

    /**
     * Tests whether the point lies on one of the polygon's sides; with action 0 the side is selected.
     */
    private boolean hitTestSides(int action, Point point, int offset, int centerX, int centerY, int radius) {
        int sideCount = chart.getSideCount();
        int start = offset;
        int prevX = centerX;
        int prevY = start;
        int inner = start + getPixelOrigin();
        for (int side = 1; side <= sideCount; side++) {
            // side % sideCount brings the last side back to angle 0, closing the polygon at the
            // top vertex.
            int dx = (int) (Math.sin(6.283185307179586 / sideCount * (side % sideCount)) * (radius - inner));
            int dy = (int) (Math.cos(3.141592653589793 - 6.283185307179586 / sideCount * (side % sideCount)) * (radius - inner));
            int x = dx + centerX;
            int y = dy + centerY;
            if (ChartColors.lineHitArea(prevX, prevY, x, y).contains(point)) {
                if (action == 0) {
                    // Sides are numbered from 0 in the selection, and the first matching side
                    // wins.
                    chart.setSelectedIndex(side - 1);
                }
                return true;
            }
            prevX = x;
            prevY = y;
        }
        return false;
    }

    public int pointX(double axisValue, int index, int pointCount) {
        int centerX = originX + width;
        int offset;
        // An active parent mirrors the angle, so points run the other way round. Index 0 stays at
        // the top in both cases.
        if (parent.isActive()) {
            offset = (int) (Math.sin(6.283185307179586 - 6.283185307179586 / pointCount * index) * (height - toPixel(axisValue) - getPixelOrigin()));
        } else {
            offset = (int) (Math.sin(6.283185307179586 / pointCount * index) * (height - toPixel(axisValue) - getPixelOrigin()));
        }
        return offset + centerX;
    }

    public int pointY(double axisValue, int index, int pointCount) {
        int centerY = originY + height;
        // Index 0 lands straight above the center because cos(π) is −1. The radius shrinks as
        // toPixel grows.
        return (int) (Math.cos(3.141592653589793 - 6.283185307179586 / pointCount * index) * (height - toPixel(axisValue) - getPixelOrigin())) + centerY;
    }

    /**
     * Places the labels around the parent axis, one per side.
     */
    private void layoutLabels() {
        int labelCount = items.size();
        int sideCount = chart.getSideCount();
        // Using at least two sides keeps the angle step finite and at most π.
        if (sideCount < 2) {
            sideCount = 2;
        }

        int centerX = parent.getCenterX() + parent.getWidthSpan();
        int centerY = parent.getCenterY() + parent.getHeightSpan();

        for (int i = 0; i < labelCount; ++i) {
            double angle = 6.283185307179586D / (double) sideCount * (double) i;
            // y is taken before reversal. Cosine is symmetric, so mirroring leaves it unchanged.
            int y = (int) (Math.cos(3.141592653589793D - angle) * (double) parent.getHeightSpan());
            if (reversed) {
                angle = 6.283185307179586D - angle;
            }

            int x = (int) (Math.sin(angle) * (double) parent.getHeightSpan()) + centerX;
            y += centerY;
            TextLabel textLabel = (TextLabel) items.elementAt(i);
            // Labels on the right start at the point and those on the left end at it. The top
            // label is centered 6 pixels above and the bottom one centered below. When reversed,
            // label 0 has angle 2π and still counts as top.
            if (angle > 0.0D && angle < 3.141592653589793D) {
                textLabel.setPosition(x, y - textLabel.getHeight() / 2);
            } else if (angle > 3.141592653589793D && angle < 6.283185307179586D) {
                textLabel.setPosition(x - textLabel.getWidth(), y - textLabel.getHeight() / 2);
            } else if (angle == 0.0D || angle == 6.283185307179586D) {
                textLabel.setPosition(x - textLabel.getWidth() / 2, y - textLabel.getHeight() - 6);
            } else {
                textLabel.setPosition(x - textLabel.getWidth() / 2, y);
            }
        }
    }

    /**
     * 释放数据
     */
    public void dispose() {
        parent = null;
        linkedAxis = null;
        bounds = null;
        chart = null;
        label = null;

        // Each label is cleared before the vector. After dispose, items and chart are null, so no
        // other method here may be called.
        if (items != null) {
            int size = items.size();

            for (int i = 0; i < size; ++i) {
                ((TextLabel) items.get(i)).clear();
            }

            items.clear();
            items = null;
        }

        if (axisPaint != null) {
            axisPaint.clearColor();
            axisPaint = null;
        }

        if (brushB != null) {
            brushB.clearColor();
            brushB = null;
        }

        if (brushC != null) {
            brushC.clearColor();
            brushC = null;
        }
        labelStyle = null;
        tickStyle = null;
        gridStyle = null;
    }

    public int getTickLabelX() {
        // tickSize / 2 truncates, so a tick size of 9 adds 4.
        return width + gap2 + tickSize / 2;
    }

    public int getTickLabelY() {
        return height + gap2 + tickSize / 2;
    }

    private void updateRange() {
        calendar = ChartColors.getCalendar();
        dirty2 = chart.chartView.getDocument().getBook().getOptions().usesAlternateDates(chart.chartView.getDocument());
        // Truncation keeps only whole serial days, rounding toward zero.
        this.minValue = (double) ((int) this.minValue);
        this.maxValue = (double) ((int) this.maxValue);
        if (this.minValue > 0.0D && this.minValue < 1.0D) {
            this.minValue = 0.0D;
        }

        if (this.maxValue > 0.0D && this.maxValue < 1.0D) {
            this.maxValue = 0.0D;
        }

        if (clipped) {
            // With clipped set, the smallest gap between the sorted data values picks the base
            // unit: under 28 days gives days, under 364 gives months, otherwise years. Values 1,
            // 31 and 62 give a gap of 30 and so months. A single value gives gap 0. An empty array
            // leaves Double.MAX_VALUE, which truncates to Integer.MAX_VALUE and gives years.
            double[] extremes = chart.getRange();
            int length = extremes.length;
            double minDistance = Double.MAX_VALUE;
            if (length != 1) {
                double[] sortedExtremes = new double[length];

                for (int i = 0; i < length; ++i) {
                    sortedExtremes[i] = extremes[i];
                }

                Arrays.sort(sortedExtremes);
                double spread = 0.0D;

                for (int i = 0; i < length - 1; ++i) {
                    double distance = Math.abs(sortedExtremes[i] - sortedExtremes[i + 1]);
                    minDistance = distance > minDistance ? minDistance : distance;
                }
            } else {
                minDistance = 0.0D;
            }

            double days = (double) ((int) minDistance);
            if (days < 28.0D) {
                unitType = 0;
                // When all values are equal, the major step is 1.
                if (days == 0.0D && this.minValue == this.maxValue) {
                    this.majorStep = 1.0D;
                }
            } else if (days >= 28.0D && days < 364.0D) {
                unitType = 1;
            } else {
                unitType = 2;
            }
        }

        // A fixed max below the min pulls the min down to it, and a fixed min above the max then
        // pushes the max up. The max check runs first, so when both are fixed the max wins.
        if (!autoMax && this.maxValue < this.minValue) {
            this.minValue = this.maxValue;
        }

        if (!autoMin && this.minValue > this.maxValue) {
            this.maxValue = this.minValue;
        }

        // Snap the range to the first day of its month or year.
        if (unitType == 1) {
            ChartColors.setCalendarDate(this.minValue, unitType);
            // The alternate-date flag adds one more month when snapping. Both bounds go to the
            // first day of their month here, or of their year below.
            this.minValue = ChartColors.toSerialDate(calendar.get(1), calendar.get(2) + (dirty2 ? 2 : 1), 1);
            ChartColors.setCalendarDate(this.maxValue, unitType);
            this.maxValue = ChartColors.toSerialDate(calendar.get(1), calendar.get(2) + (dirty2 ? 2 : 1), 1);
        } else if (unitType == 2) {
            ChartColors.setCalendarDate(this.minValue, unitType);
            this.minValue = ChartColors.toSerialDate(calendar.get(1), 1, 1);
            ChartColors.setCalendarDate(this.maxValue, unitType);
            this.maxValue = ChartColors.toSerialDate(calendar.get(1), 1, 1);
        }

        // limit and gap keep the snapped serial dates of the range. From here on, minValue and
        // maxValue may turn into month or year offsets, and labels are formatted from these two
        // fields.
        limit = this.maxValue;
        gap = this.minValue;
        if (enabled2) {
            this.currentValue = this.minValue;
        }

        // This attribute bit puts the cursor one past the max.
        if (CommonKit.isFlagSet(CommonKit.getAttribute(chart.chartView, chart.chartIndex, 131072, mode, 29, -140), 8)) {
            this.currentValue = this.maxValue + 1.0D;
        }

        // baseValue2 keeps the cursor as a serial date, before any conversion to offsets;
        // getCursorInt returns it truncated.
        baseValue2 = this.currentValue;
        // When autoFit2 or autoMinor is off, the base unit is capped at dateUnit or minorUnit, or
        // at the smaller of the two when both are off. When both are on, both follow the base
        // unit.
        if (clipped) {
            if (!autoFit2 && !autoMinor) {
                int smallest = dateUnit > minorUnit ? minorUnit : dateUnit;
                unitType = unitType > smallest ? smallest : unitType;
            } else if (!autoFit2) {
                unitType = unitType > dateUnit ? dateUnit : unitType;
            } else if (!autoMinor) {
                unitType = unitType > minorUnit ? minorUnit : unitType;
            } else {
                dateUnit = unitType;
                minorUnit = unitType;
            }
        }

        if (autoFit2) {
            dateUnit = unitType;
        }

        if (autoMinor) {
            minorUnit = unitType;
        }

        // Express the range as month or year offsets from its start.
        if (unitType == 1) {
            int startMonth = ChartColors.setCalendarDate(this.minValue, unitType) + 1;
            int startYear = calendar.get(1);
            // The max becomes its month offset from the min: 12 times the year difference plus the
            // month difference. March of one year to June of the next gives 15, and minValue
            // becomes 0.
            this.maxValue = ChartColors.setCalendarDate(this.maxValue, unitType) + 1 + 12 * (calendar.get(1) - startYear) - startMonth;
            this.minValue = 0.0D;
            if (enabled2) {
                this.currentValue = this.minValue;
            } else {
                this.currentValue = ChartColors.setCalendarDate(this.currentValue, unitType) + 1 + 12 * (calendar.get(1) - startYear) - startMonth;
            }
        } else if (unitType == 2) {
            int startYear = ChartColors.setCalendarDate(this.minValue, unitType);
            this.maxValue = ChartColors.setCalendarDate(this.maxValue, unitType) - startYear;
            this.minValue = 0.0D;
            if (enabled2) {
                this.currentValue = this.minValue;
            } else {
                this.currentValue = ChartColors.setCalendarDate(this.currentValue, unitType) - startYear;
            }
        }

        // A cursor beyond the max is placed one bar width past it, after the last category. One
        // below the min is clamped to the min.
        if (this.currentValue > this.maxValue) {
            this.currentValue = this.maxValue + barWidth;
        } else if (this.currentValue < this.minValue) {
            this.currentValue = this.minValue;
        }

        // Widen the range by half a bar on each side so the first and last bar sit fully inside.
        // Offsets 0..15 with barWidth 1 become -0.5..15.5. buildLabels and collectLabels subtract
        // this half bar again.
        this.minValue -= barWidth / 2.0D;
        this.maxValue += barWidth / 2.0D;
        if (this.minValue == this.maxValue) {
            this.maxValue = this.minValue + 1.0D;
        }
    }

    private void buildLabels(boolean keepStep) {
        loadNumberFormat();
        stepCount = 1;
        int pixelSize = getPixelSize(true);
        CompositeFont compositeFont = FontCache.getFont(pixelSize, chart.chartView.getDocument());
        TextPaint textPaint = ChartColors.createTextPaint(StyleUtil.getColor(pixelSize, chart.chartView.getDocument().getStyleTable(), ChartPainter.textColorAttr));
        CompositeFontMetrics fontMetrics = ChartColors.getFontMetrics(pixelSize, chart.chartView);
        items = new Vector<>();
        // A range of one date yields at most one label. Its value is the date for day units and
        // offset 0 for month and year units. Text starting with "#" is never added, here or below,
        // so items can stay empty.
        if (this.limit == gap) {
            FormatResult result = NumberFormatter.format(fontHandle, gap, label, compositeFont, textPaint, 5000, dirty2);
            String text = result.getText();
            if (text != null && !text.startsWith("#")) {
                text.concat("\n");
                TextLabel tickLabel;
                if (unitType == 0) {
                    tickLabel = new TextLabel(gap, text, this);
                } else {
                    tickLabel = new TextLabel(0.0D, text, this);
                }

                tickLabel.setHighlighted(result.getColor() != null && result.getColor().equals(Color.RED));
                items.addElement(tickLabel);
                return;
            }
            return;
        }

        // This is the span without the half-bar padding from updateRange. It is at least 1 so the
        // divisions below never divide by zero.
        int span = (int) (maxValue - barWidth / 2.0D - (minValue + barWidth / 2.0D));
        if (span <= 0) {
            span = 1;
        }

        int step = 1;
        int labelStep;
        if (keepStep) {
            labelStep = (int) majorStep;
        } else if (autoFit2) {
            int axisLength = isVertical() ? getHeightSpan() : getWidthSpan();
            int labelSize = fontMetrics.getHeight();
            Vector labels = collectLabels();
            // On a horizontal axis, labelSize becomes font height plus the width of every label at
            // step 1, divided by span: an average width per unit.
            if (!isVertical() && labels != null && labels.size() > 0) {
                CompositeFont metricsFont = (CompositeFont) fontMetrics.getFont();
                int count = labels.size();

                for (int i = 0; i < count; ++i) {
                    String content = ((TextLabel) labels.get(i)).getText();
                    if (content != null && content.length() > 0) {
                        char[] slotChars = content.toCharArray();
                        FontUtils.normalizeChars(slotChars, 0, slotChars.length, 0);
                        labelSize += (int) ChartColors.measureText(slotChars, textPaint, fontMetrics, false, metricsFont.styleFlags);
                    }
                }

                labelSize /= span;
            }

            // When one unit of axis is shorter than a label, step becomes span divided by the
            // number of labels that fit. Take an axis of 300 px, a span of 60 and a 20 px label:
            // 300/60 = 5 < 20, so 15 labels fit and step is 4, which adjustStep turns into 7 for
            // days.
            if (axisLength / span < labelSize) {
                int fitting = axisLength / labelSize;
                int perLabel = span / (fitting == 0 ? 1 : fitting);
                step = perLabel == 0 ? 1 : perLabel;
            }

            labelStep = adjustStep(step);
            majorStep = labelStep;
        } else {
            if (CommonKit.getAttribute(chart.chartView, chart.chartIndex, 131072, mode, 29, -471) == -1) {
                int axisLength = isVertical() ? getHeightSpan() : getWidthSpan();
                int labelSize = fontMetrics.getHeight();
                if (axisLength / span < labelSize) {
                    int fitting = axisLength / labelSize;
                    int perLabel = span / (fitting == 0 ? 1 : fitting);
                    step = perLabel == 0 ? 1 : perLabel;
                }

                // The returned step is dropped. The call runs for its effect on dateUnit, and the
                // step itself stays majorStep.
                adjustStep(step);
            }

            labelStep = (int) majorStep;
        }

        // Keep the number of labels at 500 or fewer.
        if (dateUnit == 1) {
            if ((maxValue - minValue) / (double) labelStep / 30.0D > 500.0D) {
                labelStep = (int) ((maxValue - minValue) / 500.0D / 30.0D);
                if (labelStep <= 0) {
                    return;
                }

                majorStep = labelStep;
            }
        } else if (dateUnit == 2) {
            if ((maxValue - minValue) / (double) labelStep / 365.0D > 500.0D) {
                labelStep = (int) ((maxValue - minValue) / 500.0D / 365.0D);
                if (labelStep <= 0) {
                    return;
                }

                majorStep = labelStep;
            }
        } else if ((maxValue - minValue) / (double) labelStep > 500.0D) {
            labelStep = (int) ((maxValue - minValue) / 500.0D);
            if (labelStep <= 0) {
                return;
            }

            majorStep = labelStep;
        }

        int end;
        int index;
        if (dateUnit == 0) {
            end = (int) (maxValue - barWidth / 2.0D);
            index = (int) (minValue + barWidth / 2.0D);
        } else if (dateUnit == 1) {
            int startMonth = ChartColors.setCalendarDate(gap, dateUnit) + 1;
            int startYear = calendar.get(1);
            end = ChartColors.setCalendarDate(this.limit, dateUnit) + 1 + 12 * (calendar.get(1) - startYear) - startMonth;
            index = 0;
        } else {
            int startYear = ChartColors.setCalendarDate(gap, dateUnit);
            end = ChartColors.setCalendarDate(this.limit, dateUnit) - startYear;
            index = 0;
        }

        Calendar dateCursor = ChartColors.getCalendar();
        ChartColors.setCalendarDate(gap, unitType);
        int baseYear = dateCursor.get(1);
        int baseMonth = dateCursor.get(2);
        double limitCopy = this.limit;
        for (; index <= end; index += labelStep) {
            if (dateUnit == 0) {
                // For day labels, the cursor starts from the date of serial 2 and moves to day of
                // year index − 1.
                ChartColors.setCalendarDate(2.0D, dateUnit);
                dateCursor.set(6, index - 1);
            } else if (dateUnit == 1) {
                ChartColors.setCalendarDate(gap, unitType);
                dateCursor.set(2, baseMonth + index);
                // For month ticks whose start lies before serial date 2, crossing into a later
                // year resets the day of month to 1.
                if (unitType == 1 && gap < 2.0D && baseMonth + index > 11) {
                    dateCursor.set(5, 1);
                }
            } else {
                dateCursor.set(1, baseYear + index);
                if (unitType == 2 && gap < 2.0D && baseYear + index > 1899) {
                    dateCursor.set(6, 1);
                }
            }

            double date = ChartColors.toSerialDate(dateCursor.get(1), dateCursor.get(2) + 1, dateCursor.get(5));
            // A date past limit ends the walk by pushing index past end.
            if (date > this.limit) {
                index = end + 1;
            } else {
                double tickValue;
                // When the label unit differs from the base unit, the tick value is moved into the
                // base unit's scale: the serial date for days, or a month offset from the start
                // for months. With equal units, the index already is that position.
                if (dateUnit != unitType) {
                    if (unitType == 0) {
                        tickValue = date;
                    } else {
                        tickValue = ChartColors.setCalendarDate(date, unitType) + 1 + 12 * (dateCursor.get(1) - baseYear) - baseMonth - 1;
                    }
                } else {
                    tickValue = index;
                }

                FormatResult result = NumberFormatter.format(fontHandle, date, label, compositeFont, textPaint, 5000, dirty2);
                String content = result.getText();
                if (content != null && !content.startsWith("#")) {
                    content.concat("\n");
                    TextLabel tickLabel = new TextLabel(tickValue, content, this);
                    tickLabel.setHighlighted(result.getColor() != null && result.getColor().equals(Color.RED));
                    items.addElement(tickLabel);
                }
            }
        }
    }

    /**
     * Same walk as buildLabels, but with step 1 and no 500 cap. The result only feeds label widths
     * to the automatic step and is never stored in items.
     */
    private Vector collectLabels() {
        int pixelSize = getPixelSize(true);
        CompositeFont compositeFont = FontCache.getFont(pixelSize, chart.chartView.getDocument());
        TextPaint textPaint = ChartColors.createTextPaint(StyleUtil.getColor(pixelSize, chart.chartView.getDocument().getStyleTable(), ChartPainter.textColorAttr));
        Vector vector = new Vector<>();
        if (this.limit == gap) {
            FormatResult result = NumberFormatter.format(fontHandle, gap, label, compositeFont, textPaint, 5000, dirty2);
            String text = result.getText();
            if (text != null && !text.startsWith("#")) {
                text.concat("\n");
                TextLabel tickLabel;
                if (unitType == 0) {
                    tickLabel = new TextLabel(gap, text, this);
                } else {
                    tickLabel = new TextLabel(0.0D, text, this);
                }

                tickLabel.setHighlighted(result.getColor() != null && result.getColor().equals(Color.RED));
                vector.addElement(tickLabel);
                return vector;
            }
            return vector;
        }

        int end;
        int start;
        if (dateUnit == 0) {
            end = (int) (maxValue - barWidth / 2.0D);
            start = (int) (minValue + barWidth / 2.0D);
        } else if (dateUnit == 1) {
            int startMonth = ChartColors.setCalendarDate(gap, dateUnit) + 1;
            int startYear = calendar.get(1);
            end = ChartColors.setCalendarDate(this.limit, dateUnit) + 1 + 12 * (calendar.get(1) - startYear) - startMonth;
            start = 0;
        } else {
            int startYear = ChartColors.setCalendarDate(gap, dateUnit);
            end = ChartColors.setCalendarDate(this.limit, dateUnit) - startYear;
            start = 0;
        }

        Calendar dateCursor = ChartColors.getCalendar();
        ChartColors.setCalendarDate(gap, unitType);
        int yearBase = dateCursor.get(1);
        int monthBase = dateCursor.get(2);
        double limitCopy = this.limit;
        for (int i = start; i <= end; i++) {
            if (dateUnit == 0) {
                ChartColors.setCalendarDate(2.0D, dateUnit);
                dateCursor.set(6, i - 1);
            } else if (dateUnit == 1) {
                ChartColors.setCalendarDate(gap, unitType);
                dateCursor.set(2, monthBase + i);
                if (unitType == 1 && gap < 2.0D && monthBase + i > 11) {
                    dateCursor.set(5, 1);
                }
            } else {
                dateCursor.set(1, yearBase + i);
                if (unitType == 2 && gap < 2.0D && yearBase + i > 1899) {
                    dateCursor.set(6, 1);
                }
            }

            double date = ChartColors.toSerialDate(dateCursor.get(1), dateCursor.get(2) + 1, dateCursor.get(5));
            if (date > this.limit) {
                i = end + 1;
            } else {
                double tickValue;
                if (dateUnit != unitType) {
                    if (unitType == 0) {
                        tickValue = date;
                    } else {
                        tickValue = ChartColors.setCalendarDate(date, unitType) + 1 + 12 * (dateCursor.get(1) - yearBase) - monthBase - 1;
                    }
                } else {
                    tickValue = i;
                }

                FormatResult result = NumberFormatter.format(fontHandle, date, label, compositeFont, textPaint, 5000, dirty2);
                String content = result.getText();
                if (content != null && !content.startsWith("#")) {
                    content.concat("\n");
                    TextLabel tickLabel = new TextLabel(tickValue, content, this);
                    tickLabel.setHighlighted(result.getColor() != null && result.getColor().equals(Color.RED));
                    vector.addElement(tickLabel);
                }
            }
        }

        return vector;
    }

    private double dateAt(int index, int unit, int baseYear, int baseMonth) {
        if (unit == 0) {
            ChartColors.setCalendarDate(2.0D, unit);
            calendar.set(6, index - 1);
        } else if (unit == 1) {
            ChartColors.setCalendarDate(gap, unitType);
            calendar.set(2, baseMonth + index);
        } else {
            calendar.set(1, baseYear + index);
        }

        return ChartColors.toSerialDate(calendar.get(1), calendar.get(2) + 1, calendar.get(5));
    }

    private double tickValueAt(int index, int unit, int baseYear, int baseMonth, int unused, double date) {
        double result;
        if (unit != unitType) {
            if (unitType == 0) {
                result = date;
            } else {
                result = ChartColors.setCalendarDate(date, unitType) + 1 + 12 * (calendar.get(1) - baseYear) - baseMonth - 1;
            }
        } else {
            result = index;
        }

        return result;
    }

    /**
     * Rounds a raw step to a tidy one and may switch to a coarser unit. Days round to 1, 2, 7 or
     * 14, and 8 to 17 all give 14. From 18 to 363 days the unit switches to months, and at 364 or
     * more to years, both with step 1. Month steps up to 6 stay as they are. Above 6 they switch
     * to years: 7 to 12 give 1, multiples of 12 divide exactly and others round up, so 18 gives 2.
     * Year steps pass through unchanged.
     */
    private int adjustStep(int baseStep) {
        int result = baseStep;
        switch (dateUnit) {
            case 0:
                if (baseStep >= 18 && baseStep < 364) {
                    dateUnit = 1;
                    result = 1;
                } else if (baseStep >= 364) {
                    dateUnit = 2;
                    result = 1;
                } else if (baseStep > 7) {
                    result = 14;
                } else if (baseStep > 2 && baseStep <= 7) {
                    result = 7;
                } else if (baseStep > 1) {
                    result = 2;
                } else {
                    result = 1;
                }

                return result;
            // The month case falls through to default to return result.
            case 1:
                if (baseStep > 6) {
                    dateUnit = 2;
                    if (baseStep > 12) {
                        if (baseStep % 12 == 0) {
                            result = baseStep / 12;
                        } else {
                            result = (int) Math.round((double) baseStep / 12.0D + 0.5D);
                        }
                    } else {
                        result = 1;
                    }
                }
            default:
                return result;
        }
    }

    public String getDateFormat() {
        // The patterns match the unit: year and month, year only, or the full date.
        if (unitType == 1) {
            return "yyyy\"年\"m\"月\"";
        } else if (unitType == 2) {
            return "yyyy\"年\"";
        } else {
            return "yyyy\"年\"m\"月\"d\"日\"";
        }
    }

    /**
     * Any number of 2 or less counts as prime, even 0, 1 and negatives. Even numbers above 2 never
     * do.
     */
    private boolean isPrime(int number) {
        if (number <= 2 || number % 2 != 0) {
            if (number <= 2) {
                return true;
            } else {
                int sqrt = (int) Math.ceil(Math.sqrt((double) number));

                for (int i = 2; i <= sqrt; ++i) {
                    if (number % i == 0) {
                        return false;
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns 1 when no divisor up to value / 2 exists, that is for primes and for values below 4.
     */
    private int smallestDivisor(int value) {
        int half = value / 2;

        for (int i = 2; i <= half; ++i) {
            if (value % i == 0) {
                return i;
            }
        }

        return 1;
    }

    public void setSubdivisions(int value) {
        modeOverride = value;
    }

    /**
     * These are the snapped serial dates of the range, truncated, not the offsets held in minValue
     * and maxValue.
     */
    public int getMinInt() {
        return (int) gap;
    }

    public int getMaxInt() {
        return (int) limit;
    }

    @Override
    public int getUnitType() {
        return unitType;
    }

    public int getRangeUnit() {
        return dateUnit;
    }

    public int getEffectiveRangeUnit() {
        if ((CommonKit.getAttribute(chart.chartView, chart.chartIndex, 131072, mode, 29, -140) >> 14 & 1) == 1) {
            // With bit 14 of the attribute set, a one-year major step is reported as unit 1,
            // months. Otherwise the unit is read from the stored attribute.
            return dateUnit == 2 && getStep2() == 1 ? 1 : dateUnit;
        } else {
            return CommonKit.getAttribute(chart.chartView, chart.chartIndex, 131072, mode, 29, -473);
        }
    }

    public int getStep2() {
        return (int) majorStep;
    }

    public int getSubdivisionCount() {
        if ((CommonKit.getAttribute(chart.chartView, chart.chartIndex, 131072, mode, 29, -140) >> 14 & 1) == 1) {
            // A one-year step in the bit-14 case reports 6 subdivisions. Otherwise a prime step
            // gives 1, and a composite step is divided by its smallest divisor: 12 gives 6, 9
            // gives 3, 7 gives 1.
            return dateUnit == 2 && getStep2() == 1 ? 6 : (isPrime((int) majorStep) ? 1 : (int) majorStep / smallestDivisor((int) majorStep));
        } else {
            return CommonKit.getAttribute(chart.chartView, chart.chartIndex, 131072, mode, 29, -474);
        }
    }

    public int getCursorInt() {
        return (int) baseValue2;
    }
}
