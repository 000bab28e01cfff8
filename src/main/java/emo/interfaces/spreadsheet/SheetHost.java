package emo.interfaces.spreadsheet;

import app.sheet.filter.CellRangeResolver;
import emo.doors.CellRange;
import java.awt.Component;

/**
 * What holds a range of a sheet (a selection, a pivot table, a layout source): the sheet model,
 * the ranges, and the component that edits it.
 */
public interface SheetHost {
	SheetModel2 getSheetModel();
	CellRange getTableRange();
	CellRange getSelection();
	boolean isLocked();
	Component getEditorComponent();
	Object getWorkbook();
	Object getSpanArray();
	CellRangeResolver getDefinition();
	void moveToModel(SheetModel2 sheetModel2);
	void translate(int i0, int i1, boolean b2);
	Object getTable();
	Object getHandler();
	Object getLayoutTarget();
}
