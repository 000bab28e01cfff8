/*
 * Runnable that repaints the charts of the host's document. By default it uses the document's app
 * context and the binder's active sheet. When the document belongs to a SheetModel2 whose embedded
 * view is active, that view is repainted instead, with the app context stored under the
 * subChartEditor attribute when one is present.
 */
package emo.chart.dialog.wizard;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.chart.control.ChartHelper;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

class RefreshChartTask implements Runnable {

    RefreshChartTask(ChartEditTask task) {
        this.host = task;
    }

    public void run() {
        AppContext2 appContext = host.document.getAppContext();
        SpreadsheetView spreadsheetview = host.document.getBinder().getActiveSheet();
        if (host.document.getOwnerDoor() instanceof SheetModel2) {
            SheetModel2 sheetModel2 = (SheetModel2) host.document.getOwnerDoor();
            SpreadsheetView embeddedView = sheetModel2.getSpreadsheetView();

            // an active embedded view is repainted, through the sub-chart editor if there is one
            if (embeddedView != null && embeddedView.isActive()) {
                spreadsheetview = embeddedView;
                // The stored value is cast to AppContext2, so anything else set under this
                // attribute would fail here.
                Object appContext1 = appContext.getAttribute("subChartEditor");
                if (appContext1 != null) {
                    appContext = (AppContext2) appContext1;
                }
            }
        }

        emo.chart.control.ChartHelper.repaintCharts(appContext, spreadsheetview, true);
    }
    private final ChartEditTask host;
}
