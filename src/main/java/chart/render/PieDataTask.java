/*
 * refresh allocates per-item and per-series arrays, hands them to accumulateSeries with the axis
 * from pickAxis(true), and then runs layout. getSeriesValues serves the rows array to the base
 * class.
 */
package chart.render;

/**
 * 渲染执行体，完成模型数据填值，以及布局运算。
 * 
 */
public class PieDataTask extends PieRenderer {
    double[] innerValues;
    double[] outerValues;
    double[] sums;
    double[][] rows;

    @Override
    public void refresh() {
        invalidate();
        if (disabled) {
            clearCache();
            return;
        }

        int length = itemIds.length;
        int totalItemCount = chartControl.getItemCount();
        innerValues = new double[totalItemCount];
        outerValues = new double[totalItemCount];
        sums = new double[totalItemCount];
        rows = new double[length][]; // 数据行

        accumulateSeries(outerValues, sums, innerValues, rows, totalItemCount, isInsideAxis(), minDistance, pickAxis(true));
        super.layout(true);
    }

    @Override
    protected double[] getSeriesValues(int i) {
        return rows[i];
    }

    @Override
    public void clear() {
        innerValues = null;
        outerValues = null;
        sums = null;
        rows = null;
        super.clear();
    }

}
