/*
 * Pairs a chart frame with a group number; nothing here checks the number against the chart's
 * groups.
 */
package vba.excel;

import app.api.chart.ChartFrame;

import vba.office.OfficeBaseImpl;

/**
 * 图表组：图表中按同一图表类型绘制的一组系列，由其在图表中的序号（从 1 起）给出。
 */
public class ChartGroup extends OfficeBaseImpl {

    private final ChartFrame mChart;

    private final int index;

    public ChartGroup(Object application, Object parent, ChartFrame chart, int index) {
        super(application, parent);
        this.mChart = chart;
        this.index = index;
    }

    public int getIndex() {
        writeLog("ChartGroup::getIndex");
        return index;
    }

    /**
     * Gives other code the chart frame the group was built over.
     */
    public ChartFrame getMChart() {
        return mChart;
    }
}
