/*
 * Turns panel change notifications for one worksheet into WorksheetListener calls and, for most
 * change types, a matching workbook-level event through the sheet's fireWorkbookEvent. accept
 * returns true to let the change go ahead and false to block it.
 */
package vba.excel;

import emo.interfaces.spreadsheet.FilterListener;
import emo.interfaces.spreadsheet.PanelContext;
import emo.system.ErrorLog;

import vba.excel.event.WorksheetEvent;
import vba.excel.event.WorksheetListener;

class SheetChangeDispatcher implements FilterListener {
	
    private final WorksheetListener listener;
    final Worksheet sheet;

    SheetChangeDispatcher(Worksheet sheet, WorksheetListener listener) {
        this.sheet = sheet;
        this.listener = listener;
    }

    @Override
    public boolean accept(PanelContext sheetEvent) {

        sheet.writeLog("Worksheet::sheetChanged(" + sheetEvent.getType() + ")");
        // With events disabled nothing is dispatched and the change is allowed, though the log
        // line above is still written.
        if (!((Application) sheet.getApplication()).isEnableEvents()) {
            return true;
        }

        int changedType = sheetEvent.getType();
        WorksheetEvent worksheetEvent = new WorksheetEvent(sheet, sheetEvent.getData(),sheetEvent.getType());
        boolean flag = false;
        try {

            // 根据改变类型分发事件
            if (changedType == 1) {

                listener.activate(worksheetEvent);
                flag = sheet.fireWorkbookEvent(listener, 29);

            } else if (changedType == 16) {

                listener.beforeDoubleClick(worksheetEvent);

                flag = sheet.fireWorkbookEvent(listener, 30);

            } else if (changedType == 32) {

                listener.beforeRightClick(worksheetEvent);

                flag = sheet.fireWorkbookEvent(listener, 31);

            } else if (changedType == 8) {

                listener.calculate(worksheetEvent);

                flag = sheet.fireWorkbookEvent(listener, 38);

            } else if (changedType == 4) {

                listener.change(worksheetEvent);

                flag = sheet.fireWorkbookEvent(listener, 33);

            } else if (changedType == 2) {

                listener.deactivate(worksheetEvent);

                flag = sheet.fireWorkbookEvent(listener, 34);

            } else if (changedType == 64) {

                listener.followHyperlink(worksheetEvent);

                flag = sheet.fireWorkbookEvent(listener, 35);

            } else if (changedType == 128) {

                listener.selectionChange(worksheetEvent);

            }

        } catch (Exception e2) {
            // A handler exception is only logged; the result below still uses whatever cancel and
            // flag hold by then.
            ErrorLog.log(e2);
        }

        // Parses as (cancelled || flag) ? false : true, so a change handler setting cancel, or
        // fireWorkbookEvent returning true, gives false.
        return worksheetEvent.isCancel() || flag?false:true;
    }

    
}
