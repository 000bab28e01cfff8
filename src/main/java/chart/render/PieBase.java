/*
 * Turns one data column into pie slices. computeSlices looks for a numeric item and checks that
 * the chart has items, then builds sliceData through fillSliceData. fillSliceData stores each
 * slice's non-negative value, the column total, fractional percents, and whole-number percents
 * that are raised to 100 when rounding falls short. The total, percents and roundedPercents fields
 * are shared state that each fill rewrites. setSliceBounds and setSliceArc place the slice
 * geometry, and clear releases sliceData before the superclass clears.
 */
package chart.render;

import app.chart.data.BorderEditor;
import app.chart.data.ChartUtil;
import java.awt.Graphics;
import java.awt.geom.Arc2D;

/**
 * 饼图渲染基类。
 * 
 * 计算每个扇区的值、总和，以及百分比（保证总和为100）。
 */
public abstract class PieBase extends AbstractCellRenderer {

    /**
     * Slices from the last successful computeSlices run; null before that and after
     * releaseSliceData.
     */
    protected ChartSeries sliceData;
    /**
     * First item id that is not a plain label range, or -1 when every item is one.
     */
    protected int firstIndex;
    /**
     * Whole-number percents per slice, in the same order as series.items, raised to 100 when
     * rounding leaves them short.
     */
    protected int[] roundedPercents;
    protected double[] percents;
    protected double total;

    // =====================================================================
    // 初始化设置
    // =====================================================================

    /**
     * 设置扇形的边界。
     * 
     * @param slice   记录扇形信息的对象。
     * @param xStart  扇形外接矩形的左上角X轴坐标。
     * @param yStart  扇形外接矩形的左上角Y轴坐标。
     * @param width   扇形外接矩形的宽度。
     * @param height  扇形外接矩形的高度。
     */
    protected void setSliceBounds(SliceData slice, double xStart, double yStart,
                                   double width, double height) {
        slice.bounds.setRect(xStart, yStart, width, height);
    }

    /**
     * 设置扇形的弧线对象。
     * 
     * @param slice         记录扇形信息的对象。
     * @param rotationAngle 扇形半径。
     * @param startAngle    起始角。
     * @param percent       扫角。
     */
    protected void setSliceArc(SliceData slice, double rotationAngle,
                                double startAngle, double percent) {

        // rotationAngle is used as the radius, so the arc's square is centred on the slice centre
        // with a side of twice the radius; centre (100,100) and radius 40 give the square
        // (60,60,80,80). percent is the Arc2D extent in degrees, and PIE closes the shape through
        // the centre.
        slice.arc.setArc(slice.centerX - rotationAngle, slice.centerY - rotationAngle,
                         rotationAngle * 2.0D, rotationAngle * 2.0D,
                         startAngle, percent, Arc2D.PIE);

    }

    // =====================================================================
    // 数据处理
    // =====================================================================

    /*********************************************************************
     * 是否高亮。
     *********************************************************************/
    @Override
    protected boolean isHighlighted() {
        return ChartUtil.isVaryColorsByPoint(chartControl.document, chartControl.chartIndex, isDefaultMode(), cellType);
    }

    @Override
    public void drawLabels2(Graphics g, boolean relative, int frame, float maxWidth, float maxHeight) {
        // Both limits get the smaller side, so labels are laid out inside a square; 300 by 200
        // passes 200 and 200.
        float axisHeight = maxWidth < maxHeight ? maxWidth : maxHeight;
        super.drawLabels2(g, relative, frame, axisHeight, axisHeight);
    }

    /**
     * 根据数据范围内各行数据，计算每个饼图区间的值、总和，以及百分比（保证总和为100）。
     */
    public void computeSlices() {
        int length = itemIds.length;
        // Reset on every call so that a run with no numeric item leaves -1.
        firstIndex = -1;

        // 找到第一个数值性数据
        for (int h = 0; h < length; h++) {
            if (!BorderEditor.isPlainLabelRange(chartControl.document, chartControl.chartIndex, itemIds[h])) {
                firstIndex = itemIds[h];
                break;
            }
        }

        // With no numeric item, or no chart items, the method returns without touching sliceData,
        // so slices from an earlier run stay in place.
        if (firstIndex == -1) {
            return;
        }

        int totalItemCount = chartControl.getItemCount();

        if (totalItemCount == 0) {
            return;
        }

        sliceData = new ChartSeries();
        // Values are read from itemIds[0], and the label sequence is sized to the chart's full
        // item count.
        fillSliceData(itemIds[0], totalItemCount, sliceData);
    }

    /**
     * 将读取的饼图原始数据进行处理，以便绘制饼图。
     * <p>
     * 处理顺序：
     * <ol>
     * <li>为每个数据创建扇形对象</li>
     * <li>无效值记为0，负值取绝对值，累加得到总和</li>
     * <li>总和为0时标记为空</li>
     * <li>计算各扇形占总和的比例</li>
     * <li>设置饼图各扇形的百分比，使总和为100</li>
     * </ol>
     * 
     * @param columnIndex 饼图数据所在的项目
     * @param totalItemCount 饼图数据源的总个数，包括无效值
     * @param series 存放处理结果的系列
     */
    protected void fillSliceData(int columnIndex, int totalItemCount, ChartSeries series) {
        // total is a shared field, so it is reset before the sums start.
        total = 0.0D;

        // 标签序列
        double[] labels = BorderEditor.createSequence(totalItemCount);
        double[] values = chartControl.getValues(columnIndex);
        double totalAbsSum = 0;
        int maxIndex = 0;
        double maxValue = 0.0D;

        // 处理值，获得总和
        int length = values.length;
        series.items = new SliceData[length];

        for (int h = 0; h < length; h++) {
            series.items[h] = new SliceData();
        }

        for (int h = 0; h < length; h++) {
            double label = labels[h];
            double v = values[h];
            series.items[h].index = h;

            // NaN, infinite values, and entries whose value or label equals minDistance count as 0
            // and add nothing to total.
            if (Double.isNaN(v) || Double.isInfinite(v) || v == minDistance || label == minDistance) {
                v = 0.0;
            } else {
                // Negative values are stored as their absolute value, so -2 and 3 give slices of 2
                // and 3 and a total of 5.
                if (v < 0.0D) {
                    v = -v;
                    total += v;
                } else {
                    total += v;
                }
            }

            series.items[h].value = v;
            double absValue = Math.abs(v);

            // The strict comparison keeps the first of several equal largest values; when all
            // values are zero, maxIndex stays 0.
            if (absValue > maxValue) {
                maxIndex = h;
                maxValue = absValue;
            }

            totalAbsSum += absValue;
        }

        // 全部值之和为0时标记为空
        series.visible = total == 0.0D;
        series.value = total;

        // 计算各部分占总量的比例与百分比
        roundedPercents = new int[length];
        percents = new double[length];

        int roundSum = 0;

        for (int h = 0; h < length; h++) {
            if (series.items[h].value > 0.0D) {
                // A positive slice stores its share of the total as a fraction, such as 0.4 for 2
                // of 5, in both startAngle and sweep; non-positive slices leave sweep unchanged.
                series.items[h].startAngle = series.visible ? 0.0D : series.items[h].value / total;
                series.items[h].sweep = series.items[h].startAngle;
            } else {
                series.items[h].startAngle = 0.0D;
            }

            // When every value is 0, totalAbsSum is 0 and the division yields NaN, which
            // Math.round turns into 0.
            roundedPercents[h] = (int) Math.round(Math.abs(series.items[h].value) / totalAbsSum * 100.0D);
            percents[h] = Math.abs(series.items[h].value) / totalAbsSum * 100;
            roundSum += roundedPercents[h];
        }

        // 舍入误差补到最大的扇区上
        if (roundSum < 100) {
            roundedPercents[maxIndex] += 100 - roundSum;
        }

    }

    // =====================================================================
    // 基本操作
    // =====================================================================

    @Override
    public void clear() {
        // Slice data is dropped before the superclass clears its own state.
        releaseSliceData();
        super.clear();
    }

    protected void releaseSliceData() {
        if (sliceData != null) {
            sliceData.clear();
            sliceData = null;
        }
    }
}
