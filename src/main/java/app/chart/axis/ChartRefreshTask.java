/*
 * Repaints charts for the owner's context when run, normally through the control's active
 * spreadsheet view and app context.
 */
package app.chart.axis;

import emo.chart.control.ChartHelper;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CellEditor2;
import emo.system.AppContext2;

class ChartRefreshTask implements Runnable {

    final AxisSettings owner;

    ChartRefreshTask(AxisSettings owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AppContext2 ac = owner.context.getControl().getAppContext();
        SpreadsheetView sv = owner.context.getControl().getActiveView();
        // a chart edited inside a cell editor is repainted through that editor and its own context
        if (owner.context.getModel() instanceof SheetModel2) {
            // An editor that exists but is not editing leaves the default view and context.
            CellEditor2 cellEditorObj = (CellEditor2) ((SheetModel2) owner.context.getModel()).getCellEditor();
            if (cellEditorObj != null) {
                if (cellEditorObj.isEditing()) {
                    sv = cellEditorObj;
                    // When the attribute is missing, the editor is still the view but the
                    // control's own app context is used.
                    Object o = ac.getAttribute("subChartEditor");
                    if (o != null) {
                        ac = (AppContext2) o;
                    }
                }
            }
        }
        ChartHelper.repaintCharts(ac, sv, true);
    }
}
