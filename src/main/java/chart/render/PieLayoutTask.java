/*
 * Prepares data for a line-style series. refresh and isAuto both allocate fresh arrays and pass
 * them to accumulateSeries with axis 0 from the auxiliary handles. refresh then lays out the
 * points, while isAuto builds them and returns what adjustAxisRange reports. getSeriesValues reads
 * the rows array that both methods fill.
 */
package chart.render;

import game.commonkit.CommonKit;

/**
 * 渲染执行体，完成模型数据填值，以及布局运算。
 * 
 */
public class PieLayoutTask extends PolyLineSeries {
    double[] values;
    double[] angles;
    double[] sums;
    double[][] rows;

    @Override
    public void refresh() {
        // extent is zeroed before the disabled check, so it is also 0 when the series is disabled.
        extent = 0;
        invalidate();
        if (disabled) {
            clearCache();
            return;
        }

        int length = itemIds.length;
        int totalItemCount = chartControl.getItemCount();
        values = new double[totalItemCount];
        angles = new double[totalItemCount];
        sums = new double[totalItemCount];
        rows = new double[length][];
        accumulateSeries(angles, sums, values, rows, totalItemCount, isInsideAxis(), minDistance, chartControl.getAuxHandles()
                .getAxis(0));
        super.layout(true);

        // Trend flags are updated only when this document option reads 1 and the kind is not 4.
        // Symbol sizes are computed on every enabled refresh.
        if (CommonKit.read(
                this.chartControl.document,
                this.chartControl.chartIndex,
                196608, this.labelMode, -120) == 1
                && getKind() != 4) {
            updateTrendFlags();
        }

        computeSymbolSize();
    }

    @Override
    public boolean isAuto() {
        invalidate();
        if (disabled) {
            clearCache();
            return false;
        }

        int length = itemIds.length;
        int totalItemCount = chartControl.getItemCount();
        values = new double[totalItemCount];
        angles = new double[totalItemCount];
        sums = new double[totalItemCount];
        rows = new double[length][];
        accumulateSeries(angles, sums, values, rows, totalItemCount, isInsideAxis(), minDistance, chartControl.getAuxHandles()
                .getAxis(0));
        super.buildPoints(false, false);
        return adjustAxisRange();
    }

    @Override
    protected double[] getSeriesValues(int i) {
        return rows[i];
    }

    @Override
    public void clear() {
        // Only the four arrays are dropped; refresh or isAuto allocates them again.
        values = null;
        angles = null;
        sums = null;
        rows = null;
    }
}
