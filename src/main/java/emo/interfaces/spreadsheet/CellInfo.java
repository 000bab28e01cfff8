package emo.interfaces.spreadsheet;

import emo.doors.CellRange;

/**
 * A field of a pivot table as its dialogs see it: the sheet and range of its source, its pivot
 * model, and the unique names of its items.
 */
public interface CellInfo {
	SheetModel2 getSheetModel();
	CellRange getTableRange();
	String quoteName(String s);
	Object getPivotSettings();
	Object getUniqueName(String[] s0, String s1);
	void removeField(int i0, int i1, int i2, int i3);
}
