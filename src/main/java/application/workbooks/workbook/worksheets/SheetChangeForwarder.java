package application.workbooks.workbook.worksheets;

import application.event.WorksheetEvent;
import application.event.WorksheetListener;

import emo.interfaces.spreadsheet.FilterListener;
import emo.interfaces.spreadsheet.PanelContext;

/**
 * Hands the changes of the program's sheet on to a worksheet listener as worksheet events; a
 * listener that cancels the event stops the change.
 */
class SheetChangeForwarder implements FilterListener {

	private final Worksheet sheet;

	private final WorksheetListener listener;

	SheetChangeForwarder(Worksheet sheet, WorksheetListener listener) {
		this.sheet = sheet;
		this.listener = listener;
	}

	@Override
	public boolean accept(PanelContext change) {
		sheet.writeDebugLog("Worksheet::sheetChanged(" + change.getType() + ")");
		Object data = change.getData();
		WorksheetEvent event = new WorksheetEvent(sheet, change.getType(), sheet.getWorkbook(),
				data instanceof String ? (String) data : null);
		listener.sheetChanged(event);
		return !event.isCancel();
	}
}
