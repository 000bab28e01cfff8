/*
 * Builds chart groups of one chart frame on demand, by number.
 */
package vba.excel;

import app.api.chart.ChartFrame;

import vba.office.OfficeBaseImpl;

/**
 * 图表组集合：图表中按同一图表类型绘制的各组系列。
 */
public class ChartGroups extends OfficeBaseImpl {

    private final ChartFrame mChart;

    public ChartGroups(Object application, Object parent, ChartFrame chart) {
        super(application, parent);
        this.mChart = chart;
    }

    /**
     * @param index the group's number, from 1
     * @return the chart group
     */
    public ChartGroup item(int index) {
        writeLog("ChartGroups::item(" + index + ")");
        // Each call builds a new group whose parent is this collection's parent, not the
        // collection; the number passes through unchecked, so item(2) yields getIndex 2.
        return new ChartGroup(getApplication(), getParent(), mChart, index);
    }
}
