package emo.interfaces.spreadsheet;

import app.sheet.view.SheetView;

/**
 * A hook on the editing of one cell: it is told when editing starts and ends, first says
 * whether it takes the cell's new value, and follows the editing state of the view.
 */
public interface CellEditHook {
	void setEditing(boolean editing);
	boolean commitEdit(SheetModel2 sheetModel, int col, int row, Object value);
	void beginEdit(SheetView sheetView, int col, int row);
	void endEdit(SheetModel2 sheetModel, int col, int row);
}
