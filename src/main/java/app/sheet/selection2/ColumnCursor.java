/*
 * Wraps one row of an AutoFilter table, picked by index, and turns it into a row span across the
 * table's columns that can be deleted or read as a CellSelection. Each call rereads the filter's
 * current range, so the cursor follows later changes to the table.
 */
package app.sheet.selection2;

import app.sheet.subtotal.AutoFilter;

import java.util.Vector;

public class ColumnCursor {
	private AutoFilter view;
	private int index;
	public ColumnCursor(AutoFilter view, int index) {
		this.view = view;
		this.index = index;
	}
	
	public boolean delete() {								
		emo.doors.CellRange r = view.getRange();
		if(index > r.getRowCount()) {
			return false;
		}
		// With a header row, index 1 maps to the row just below it (start row 10 gives row 11).
		// Without one, index 1 is the start row itself.
		int z = r.getStartRow() + (view.isTitleRow() ? index : index - 1);
		if(view.applyEdit(5, z, r.getStartColumn(), z, r.getEndColumn(), null)) {
			return true;
		}
		return false;
	}
	
	public int getIndex() {
		return index;
	}
	
	public emo.interfaces.ss.ma.MRange getRange() {
		emo.doors.CellRange r = view.getRange();
		if(index > r.getRowCount()) {
			return null;
		}
		int z = r.getStartRow() + (view.isTitleRow() ? index : index - 1);
		emo.interfaces.spreadsheet.SheetModel2 ws = view.getView();
		WorksheetImpl wsm = (WorksheetImpl)ws.getBookModel().getRowStore().getCellById(ws.getIndex());
		Vector vt = new Vector();
		vt.add(new emo.doors.CellRange(z, r.getStartColumn(), z, r.getEndColumn()));
		return new CellSelection(wsm, vt);				
	}
	
}
