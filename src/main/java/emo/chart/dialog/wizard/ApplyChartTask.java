/*
 * Runnable that applies the host task's second chart control through LineChain.applyChart, then
 * repaints the charts of the host's spreadsheet view in the same app context.
 */
package emo.chart.dialog.wizard;

import emo.chart.control.ChartHelper;

class ApplyChartTask implements Runnable {

    ApplyChartTask(ChartEditTask task) {
        this.host = task;
    }

    public void run() {
        LineChain.applyChart(host.currentObject.getControl().getAppContext(), host.chartControl2);
        emo.chart.control.ChartHelper.repaintCharts(host.currentObject.getControl().getAppContext(), host.currentObject.getControl().getSpreadsheetView(), true);
    }
    private final ChartEditTask host;
}
