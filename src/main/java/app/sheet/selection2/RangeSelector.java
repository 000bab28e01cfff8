/*
 * Moves the active sheet view's cell selection for one sheet model and reports whether its
 * protection flags are set. The constructor binds only when index equals the view's active sheet;
 * otherwise both fields stay null, and only dispose can be used.
 */
package app.sheet.selection2;

import app.sheet.base.select.FillModel;
import app.sheet.view.SheetView;
import emo.doors.Disposable;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.ss.ma.SelectionControl;

public class RangeSelector implements SelectionControl, Disposable{
	private SheetModel2 sheet;
	private FillModel selectionModel;
	
	public RangeSelector(SheetModel2 sheet, int index){
		SheetView view = (SheetView)sheet.getSheet().getAppContext().getActiveView();
		if(view == null || view.getActiveSheet() != index)
			return;
		selectionModel = view.getLeftRegion();
		this.sheet = sheet;
	}

	@Override
	public void moveTo(int row, int column) {
		selectionModel.select(row, column);
	}

	@Override
	public boolean isActive() {
		// Active when either of the two lowest protection bits is set.
		return (sheet.getProtectionFlags() & 3) != 0;
	}

	@Override
	public void setRow(int row) {
		// setRow selects column 0 of the row, and setColumn selects row 0 of the column.
		selectionModel.select(row, 0);
	}

	@Override
	public void setColumn(int column) {
		selectionModel.select(0, column);
	}

	@Override
	public void refreshIfActive() {
		if(isActive())
			selectionModel.refresh();
	}
	
	@Override
	public void dispose(){
		sheet = null;
		selectionModel = null;
	}

}
