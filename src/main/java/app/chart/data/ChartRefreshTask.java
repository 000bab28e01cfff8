/*
 * A task that opens the chart editor through the handler in slot 11 of the owner's controller
 * mediators, passing the chart data for the owner's sheet row and an empty string.
 */
package app.chart.data;

import app.shape.menu.FormatCommandHandler;
import emo.chart.control.ChartAccess;

class ChartRefreshTask implements Runnable {

    final ChartObject owner;

    ChartRefreshTask(ChartObject owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ((FormatCommandHandler) owner.controller.getMediators().getMethods(
                11)).openChartEditor(owner.controller, ChartAccess.getChartData(owner.doorObject, owner.getSheetRow()), owner.chartEditor.getChartEditor(), "");
    }

}
